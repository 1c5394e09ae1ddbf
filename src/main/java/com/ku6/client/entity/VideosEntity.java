/*
 * Serializable reply holding a result, a time string and a list of videos.
 */
package com.ku6.client.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VideosEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String result;
	private String time;
	/**
	 * Starts as an empty list and has no setter, so callers add to the live list that getVideoList
	 * returns.
	 */
	private List<VideoEntity> videoList = new ArrayList<VideoEntity>();

	public void setResult(String result) {
		this.result = result;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<VideoEntity> getVideoList() {
		return videoList;
	}
}
