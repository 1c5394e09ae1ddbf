/*
 * Mutable holder for a message string and an int status, which reads 0 until set.
 */
package com.ku6.client.entity;

public class MobileEntity {

	private String msgInfo;
	private int status;

	public String getMsgInfo() {
		return msgInfo;
	}

	public void setMsgInfo(String msgInfo) {
		this.msgInfo = msgInfo;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
