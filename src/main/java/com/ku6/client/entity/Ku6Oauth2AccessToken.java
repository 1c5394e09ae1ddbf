/*
 * Holds the phone-login authorization fields. parseAccessToken is the usual way to build one: it
 * reads the login JSON and turns the relative lifetime into an absolute expiry, while the setters
 * let a saved token be rebuilt field by field.
 */
package com.ku6.client.entity;

import org.json.JSONObject;

/**
 * 手机账号登录得到的授权信息，由Ku6AccessTokenKeeper保存
 */
public class Ku6Oauth2AccessToken {

	private String partnerid;
	private String token;
	private String mobile;
	private String nick;
	/**
	 * 到期时刻(毫秒)
	 */
	private long expiresTime;

	/**
	 * 从登录返回的msgInfo里读出授权信息，expires_in为有效秒数
	 */
	public static Ku6Oauth2AccessToken parseAccessToken(JSONObject json) {
		Ku6Oauth2AccessToken token = new Ku6Oauth2AccessToken();
		// optString yields an empty string for a missing key, so absent fields become "" rather
		// than null.
		token.setPartnerid(json.optString("partnerid"));
		token.setToken(json.optString("access_token"));
		token.setMobile(json.optString("mobile"));
		token.setNick(json.optString("nick"));
		// optLong returns a long, so the product stays in long arithmetic. expires_in 7200 gives
		// now plus 7,200,000 ms, and a missing expires_in reads as 0, so the token expires at
		// once.
		token.setExpiresTime(System.currentTimeMillis() + json.optLong("expires_in") * 1000);
		return token;
	}

	public String getPartnerid() {
		return partnerid;
	}

	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
