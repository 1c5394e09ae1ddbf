/*
 * Plain status and msg holder filled by StatisticDataHandler. A field stays null when the reply
 * lacks it or holds JSON null.
 */
package com.ku6.client.entity;

/**
 * 统计数据上报的返回结果，status为"true"且msg为"ok"表示成功
 */
public class StatisticDataEntity {

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
