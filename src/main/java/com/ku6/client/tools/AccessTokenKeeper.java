/*
 * Stores the Weibo token as uid, token and expiry in one preferences file, rebuilds a token from
 * that file, and wipes it. All three methods open the same file by name, and each does nothing, or
 * returns null, for a null context.
 */
package com.ku6.client.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The Weibo token in its own preferences file; clear() wipes that whole file.
 */
public class AccessTokenKeeper {
    private static final String WEIBO_PREFERENCES_NAME = "com_weibo_sdk_android";

    private static final String KEY_UID               = "uid";
    private static final String KEY_ACCESS_TOKEN      = "access_token";
    private static final String KEY_EXPIRES_IN        = "expires_in";

    /**
     * 保存 Token 对象到 SharedPreferences。
     * @param context：应用程序上下文环境
     * @param accessToken：Oauth2AccessToken对象
     */
    public static void writeAccessToken(Context context, Oauth2AccessToken accessToken) {
        if (null == context || null == accessToken) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(WEIBO_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID,           accessToken.getUid());
        editor.putString(KEY_ACCESS_TOKEN,  accessToken.getToken());
        // The key is named expires_in but holds whatever getExpiresTime returns. readAccessToken
        // feeds that value back through setExpiresTime, so the write and the read stay symmetric.
        editor.putLong(KEY_EXPIRES_IN,      accessToken.getExpiresTime());
        // commit writes synchronously and returns only once the values are stored.
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     * @param context 应用程序上下文环境
     * @return 返回 Token 对象; with nothing saved the strings are "" and the expiry is 0
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }

        // A new token is returned even when nothing is saved, so callers must judge its validity
        // themselves.
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(WEIBO_PREFERENCES_NAME, Context.MODE_APPEND);
        accessToken.setUid(pref.getString(KEY_UID, ""));
        accessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        accessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return accessToken;
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(WEIBO_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // The removal is recorded in the editor and takes effect only at commit.
        editor.clear();
        editor.commit();
    }
}
