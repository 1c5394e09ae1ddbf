/*
 * Persists a QQ OAuth2 token (openid, access token and expiry) in one private preferences file and
 * reads it back. writeAccessToken and readAccessToken share the same three keys, so a key change
 * must be made in both. clear removes every entry in that file, not just these keys. All three
 * methods return quietly when given a null context.
 */
package com.ku6.client.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ku6.client.entity.QQOauth2AccessToken;

/**
 * The QQ token in its own preferences file; clear() wipes that whole file.
 */
public class QQAccessTokenKeeper {
    /**
     * Every method opens this same file name, so changing it strands tokens already saved.
     */
    private static final String QQ_PREFERENCES_NAME = "com_qq_sdk_android";

    private static final String KEY_OPENID            = "openid";
    private static final String KEY_ACCESS_TOKEN      = "access_token";
    private static final String KEY_EXPIRES_IN        = "expires_in";

    /**
     * 保存 Token 对象到 SharedPreferences。
     * @param context：应用程序上下文环境
     * @param qqAccessToken：QQOauth2AccessToken对象
     */
    public static void writeAccessToken(Context context, QQOauth2AccessToken qqAccessToken) {
        // A null argument writes nothing, so an older saved token stays in place.
        if (null == context || null == qqAccessToken) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_OPENID,        qqAccessToken.getOpenid());
        editor.putString(KEY_ACCESS_TOKEN,  qqAccessToken.getToken());
        editor.putLong(KEY_EXPIRES_IN,      qqAccessToken.getExpiresTime());
        // commit writes synchronously and blocks the calling thread until the file is saved.
        editor.commit();
    }

    /**
     * 从 SharedPreferences 读取 Token 信息。
     * @param context 应用程序上下文环境
     * @return 返回 Token 对象; with nothing saved the strings are "" and the expiry is 0
     */
    public static QQOauth2AccessToken readAccessToken(Context context) {
        // Only this case yields null; otherwise a token object is always returned, even when
        // nothing was saved.
        if (null == context) {
            return null;
        }

        QQOauth2AccessToken qqAccessToken = new QQOauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, Context.MODE_APPEND);
        qqAccessToken.setOpenid(pref.getString(KEY_OPENID, ""));
        qqAccessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        qqAccessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return qqAccessToken;
    }

    /**
     * 清空 SharedPreferences 中 Token信息。
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(QQ_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
