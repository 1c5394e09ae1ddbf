/*
 * Serializable bean for a user-profile reply. It carries the reply's status fields (result,
 * msgText, resultcode), the profile values and a token, and every one of them is stored as a
 * String, so any number or date inside must be parsed by the reader. It has no logic: setters
 * store a reference and getters return it, null until set.
 */
package com.ku6.client.entity;

import java.io.Serializable;

public class UserInfoEntity implements Serializable {

	/**
	 * The fixed id keeps serialized copies loadable across changes that leave the field types
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String result;
	private String msgText;
	private String currenttime;
	private String uid;
	private String nick;
	private String gender;
	private String birthday;
	private String icon;
	private String channelviewed;
	private String followings;
	private String followers;
	private String uploads;
	private String resultcode;
	/**
	 * token sits beside the profile data, so one object carries both the user's details and the
	 * credential.
	 */
	private String token;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setChannelviewed(String channelviewed) {
		this.channelviewed = channelviewed;
	}

	public void setFollowings(String followings) {
		this.followings = followings;
	}

	public void setFollowers(String followers) {
		this.followers = followers;
	}

	public void setUploads(String uploads) {
		this.uploads = uploads;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
