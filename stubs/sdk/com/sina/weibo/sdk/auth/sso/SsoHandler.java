// Stands in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk 2.x, not served). No Weibo app is
// installed here, so SSO falls back to the web authorize, as the SDK does then; no activity result is
// ever pending.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final WeiboAuth mWeiboAuth;

    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        mWeiboAuth = weiboAuth;
    }

    public void authorize(WeiboAuthListener listener) {
        mWeiboAuth.anthorize(listener);
    }

    /**
     * Empty here, where the SDK hands the Weibo app's result on to the listener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
