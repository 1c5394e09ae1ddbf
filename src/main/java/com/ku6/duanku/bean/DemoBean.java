/*
 * Extends BaseBean with one int code, set and read through its accessors.
 */
package com.ku6.duanku.bean;

/**
 * DemoDAO 示例实体
 */
public class DemoBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int code;

	public void setCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
