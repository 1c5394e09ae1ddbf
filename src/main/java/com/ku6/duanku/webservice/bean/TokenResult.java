/*
 * Gson writes token straight into the private field; with no setter, callers can only read it.
 */
package com.ku6.duanku.webservice.bean;

import com.ku6.client.entity.MobileEntity;

/**
 * 获取token接口的返回 {"status":1,"token":...}
 */
public class TokenResult extends MobileEntity {

	private String token;

	public String getToken() {
		return token;
	}
}
