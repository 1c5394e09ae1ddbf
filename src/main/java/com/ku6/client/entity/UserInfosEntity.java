/*
 * Serializable wrapper for a result string, a current-time string and a list of UserInfoEntity
 * items.
 */
package com.ku6.client.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfosEntity implements Serializable {

	private String result;
	private String currenttime;
	/**
	 * Starts as an empty list, so getUserInfos returns non-null unless setUserInfos(null) is
	 * called; the setter keeps the given list itself rather than a copy.
	 */
	private ArrayList<UserInfoEntity> userInfos = new ArrayList<UserInfoEntity>();

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getCurrenttime() {
		return currenttime;
	}

	public void setCurrenttime(String currenttime) {
		this.currenttime = currenttime;
	}

	public ArrayList<UserInfoEntity> getUserInfos() {
		return userInfos;
	}

	public void setUserInfos(ArrayList<UserInfoEntity> userInfos) {
		this.userInfos = userInfos;
	}

}
