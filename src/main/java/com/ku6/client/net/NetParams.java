/*
 * Mutable request description read by NetRequest. The URL, the params and the optional raw body
 * decide what is sent, while actionId is only carried here.
 */
package com.ku6.client.net;

import java.util.HashMap;
import java.util.Map;

/**
 * One NetServerTask request. submit is "get" unless set; any other value is sent as a POST.
 */
public class NetParams {
	private int actionId;
	private String actionUrl;
	private Map<String, String> param;
	private String submit = "get";
	private byte[] bytes;

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public String getActionUrl() {
		return actionUrl;
	}

	public void setActionUrl(String actionUrl) {
		this.actionUrl = actionUrl;
	}

	public Map<String, String> getParam() {
		return param;
	}

	/**
	 * Keeps a copy: callers pass NetConfig's shared static maps and change them for the next
	 * request while this one may still be running.
	 */
	public void setParam(Map<String, String> param) {
		// A null map would throw from the HashMap copy constructor, so a request without params
		// needs an empty map rather than null.
		this.param = new HashMap<String, String>(param);
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * A body sent as it is by a POST, whose params then go in the query string.
	 */
	public void setBytes(byte[] bytes) {
		// The array is kept as given, not copied, so changing it after this call changes what is
		// sent.
		this.bytes = bytes;
	}
}
