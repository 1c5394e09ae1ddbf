// Stands in for the Snda WOA sign-in SDK's PwdLoginCallBack (com.snda.woa.android, not served).
package com.snda.woa.android.callback;

public interface PwdLoginCallBack {
    void callBack(int code, String msg, String sessionId);

    void verifyCodeCallBack(int code, String msg, String guid, String url);

    void eCardCallBack(int code, String msg, String guid, String[] data);

    void eKeyCallBack(int code, String msg, String guid, String data);
}
