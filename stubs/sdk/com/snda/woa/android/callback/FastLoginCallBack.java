// Stands in for the Snda WOA sign-in SDK's FastLoginCallBack (com.snda.woa.android, not served).
package com.snda.woa.android.callback;

public interface FastLoginCallBack {
    void callBack(int code, String msg, String uuid, String sessionId);
}
