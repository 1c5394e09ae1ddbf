/*
 * QQ authorization token. parseAccessToken turns the login reply into an absolute expiry, and
 * getCurExpiresTime measures what is left of that expiry against the current clock.
 */
package com.ku6.client.entity;

import org.json.JSONObject;

/**
 * QQ登录得到的授权信息，由QQAccessTokenKeeper保存
 */
public class QQOauth2AccessToken {

	private String openid;
	private String token;
	/**
	 * 到期时刻(毫秒)
	 */
	private long expiresTime;

	/**
	 * 从QQ登录的返回里读出openid、access_token和expires_in(有效秒数)
	 */
	public static QQOauth2AccessToken parseAccessToken(JSONObject json) {
		QQOauth2AccessToken token = new QQOauth2AccessToken();
		token.setOpenid(json.optString("openid"));
		token.setToken(json.optString("access_token"));
		// A missing expires_in reads as 0 through optLong, so the token is already expired when
		// built.
		token.setExpiresTime(System.currentTimeMillis() + json.optLong("expires_in") * 1000);
		return token;
	}

	/**
	 * 剩余有效时间(毫秒)，过期后不大于0
	 */
	public long getCurExpiresTime() {
		// Example: with expiresTime at t+5000 and a call at t+2000, this returns 3000.
		return expiresTime - System.currentTimeMillis();
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
