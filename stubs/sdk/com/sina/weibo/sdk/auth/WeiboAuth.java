// Stands in for the Weibo SDK's WeiboAuth (com.sina.weibo.sdk 2.x, not served; `anthorize` is the
// SDK's own spelling). Authorizing signs in the test account: uid 1000000001, a fresh token
// "wb-<uid>-<16 hex>" valid for 30 days.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

/**
 * The SDK's anthorize shows a web sign-in dialog; this one opens nothing and ignores the
 * constructor's arguments.
 */
public class WeiboAuth {
    private static final String TEST_UID = "1000000001";

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }

    public void anthorize(WeiboAuthListener listener) {
        Bundle values = new Bundle();
        values.putString("uid", TEST_UID);
        values.putString("access_token", "wb-" + TEST_UID + "-"
                + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        values.putString("expires_in", String.valueOf(30 * 24 * 3600));
        listener.onComplete(values);
    }
}
