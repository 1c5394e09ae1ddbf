// Stands in for the Snda WOA sign-in SDK's CustomMobileLoginCallBack (com.snda.woa.android, not served).
package com.snda.woa.android.callback;

public interface CustomMobileLoginCallBack {
    void callBack(int code, String msg, String uuid, String sessionId);
}
