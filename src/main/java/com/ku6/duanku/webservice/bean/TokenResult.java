package com.ku6.duanku.webservice.bean;

/**
 * 获取token接口的返回 {"status":1,"token":...}
 */
public class TokenResult {

	private int status;
	private String token;

	public int getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}
}
