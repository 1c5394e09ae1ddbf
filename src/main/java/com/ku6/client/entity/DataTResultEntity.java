/*
 * Generic reply wrapper with getters only, so Gson fills result and data through its fields.
 */
package com.ku6.client.entity;

/**
 * 接口返回 {"result":"ok","data":...}，由Gson按字段名解析
 */
public class DataTResultEntity<T> {

	private String result;
	private T data;

	public String getResult() {
		return result;
	}

	public T getData() {
		return data;
	}
}
