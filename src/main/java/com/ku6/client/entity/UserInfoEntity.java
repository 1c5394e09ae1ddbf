package com.ku6.client.entity;

import java.io.Serializable;

/**
 * loginforwoa 返回的用户信息，登录部分(uid、nick、gender、icon、token、result)即 LoginEntity
 */
public class UserInfoEntity extends LoginEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgText;
	private String currenttime;
	private String birthday;
	private String channelviewed;
	private String followings;
	private String followers;
	private String uploads;
	private String resultcode;

	public String getMsgText() {
		return msgText;
	}

	public void setMsgText(String msgText) {
		this.msgText = msgText;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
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
}
