/*
 * Stores a login token's five fields in one named SharedPreferences file and reads them back.
 * writeAccessToken saves them, readAccessToken rebuilds a token from whatever is stored, and clear
 * empties the file. The three methods share the file name and key constants, so changing a key
 * leaves values written under the old key unread. A null context makes each method do nothing, and
 * readAccessToken returns null in that case.
 */
package com.ku6.client.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ku6.client.entity.Ku6Oauth2AccessToken;

public class Ku6AccessTokenKeeper {
    /**
     * Name of the preferences file that all three methods open.
     */
    private static final String KU6_PREFERENCES_NAME = "com_ku6_sdk_android";
    
    private static final String KEY_PARTNERID         = "partnerid";
    private static final String KEY_ACCESS_TOKEN      = "access_token";
    private static final String KEY_MOBILE            = "mobile";
    private static final String KEY_NICK              = "nick";
    /**
     * Holds the value from getExpiresTime as a long. It is written with putLong and read with
     * getLong.
     */
    private static final String KEY_EXPIRES_IN        = "expires_in";
    
    /**
     * 保存 Token 对象到 SharedPreferences。
     * @param context：应用程序上下文环境
     * @param ku6AccessToken：Ku6Oauth2AccessToken对象
     */
    public static void writeAccessToken(Context context, Ku6Oauth2AccessToken ku6AccessToken) {
        if (null == context || null == ku6AccessToken) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(KU6_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_PARTNERID,     ku6AccessToken.getPartnerid());
        editor.putString(KEY_ACCESS_TOKEN,  ku6AccessToken.getToken());
        editor.putString(KEY_MOBILE,        ku6AccessToken.getMobile());
        editor.putString(KEY_NICK,          ku6AccessToken.getNick());
        editor.putLong(KEY_EXPIRES_IN,      ku6AccessToken.getExpiresTime());
        // All five values go into one edit, and commit writes them synchronously before returning.
        editor.commit();
    }
    
    /**
     * 从 SharedPreferences 读取 Token 信息。
     * @param context 应用程序上下文环境
     * @return 返回 Token 对象
     */
    public static Ku6Oauth2AccessToken readAccessToken(Context context){
        if (null == context) {
            return null;
        }
        
        // Never null for a non-null context. Absent keys come back as "" and an expiry of 0, so a
        // token that was never saved looks empty rather than missing.
        Ku6Oauth2AccessToken ku6AccessToken = new Ku6Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences(KU6_PREFERENCES_NAME, Context.MODE_APPEND);
        ku6AccessToken.setPartnerid(pref.getString(KEY_PARTNERID, ""));
        ku6AccessToken.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
        ku6AccessToken.setMobile(pref.getString(KEY_MOBILE, ""));
        ku6AccessToken.setNick(pref.getString(KEY_NICK, ""));
        ku6AccessToken.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
        return ku6AccessToken;
    }
    
    /**
     * 清空 SharedPreferences 中 Token信息。
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }
        
        SharedPreferences pref = context.getSharedPreferences(KU6_PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        // Removes every key in this file, not just the five token keys.
        editor.clear();
        editor.commit();
    }
}
