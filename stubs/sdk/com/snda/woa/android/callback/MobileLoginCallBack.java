// Stands in for the Snda WOA sign-in SDK's MobileLoginCallBack (com.snda.woa.android, not served).
package com.snda.woa.android.callback;

public interface MobileLoginCallBack {
    void callBack(int code, String msg, String sessionId);
}
