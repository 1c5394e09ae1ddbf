// Stands in for the Tencent QQ open SDK's Tencent (com.tencent.tauth, not served). login signs the
// test account in at once and answers onComplete with openid, access_token and expires_in (seconds),
// as QQ does. The token is "qq-<openid>-<16 hex>", so graph.qq.com/oauth2.0/me can tell the openid
// from the token alone.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {
    private static final String TEST_OPENID = "7D3C1A0B9E8F4A2B6C5D4E3F2A1B0C9D";
    private static final long EXPIRES_IN = 90 * 24 * 3600;
    private String mToken;
    private long mExpiresTime;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return mToken != null && mExpiresTime > System.currentTimeMillis();
    }

    /**
     * The QQ SDK opens QQ or a web page and answers later; here no UI opens and onComplete runs
     * before login returns.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        mToken = "qq-" + TEST_OPENID + "-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        mExpiresTime = System.currentTimeMillis() + EXPIRES_IN * 1000;
        Map<String, Object> response = new HashMap<>();
        response.put("ret", 0);
        response.put("openid", TEST_OPENID);
        response.put("access_token", mToken);
        response.put("expires_in", EXPIRES_IN);
        listener.onComplete(new JSONObject(response));
        return 0;
    }

    public void logout(Context context) {
        mToken = null;
    }
}
