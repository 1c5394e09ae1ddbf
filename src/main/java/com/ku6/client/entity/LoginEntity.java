/*
 * Login reply and logged-in user details, set field by field through setters with no checks. Every
 * field declared here is a String. The status that decides success is not declared in this class,
 * so it comes from the MobileEntity superclass.
 */
package com.ku6.client.entity;

/**
 * 登录结果和已登录用户信息，status为1表示成功
 */
public class LoginEntity extends MobileEntity {

	private String icon;
	private String systemPPCLoginUser;
	private String nick;
	private String uid;
	private String gender;
	private String systemPPCLoginUserSecure;
	private String token;
	/**
	 * result is kept as its own String beside the inherited status; nothing in this class relates
	 * the two.
	 */
	private String result;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setSystemPPCLoginUser(String systemPPCLoginUser) {
		this.systemPPCLoginUser = systemPPCLoginUser;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setSystemPPCLoginUserSecure(String systemPPCLoginUserSecure) {
		this.systemPPCLoginUserSecure = systemPPCLoginUserSecure;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
