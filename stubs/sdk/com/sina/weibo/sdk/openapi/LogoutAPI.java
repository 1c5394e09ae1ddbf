// Stands in for the Weibo SDK's LogoutAPI (com.sina.weibo.sdk 2.x, not served): revoking the token
// always succeeds and answers as Weibo's revoke does, {"result":"true"}.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

    public LogoutAPI(Oauth2AccessToken accessToken) {
    }

    public void logout(RequestListener listener) {
        listener.onComplete("{\"result\":\"true\"}");
    }
}
