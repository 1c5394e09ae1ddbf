/*
 * Carries one uploaded video's fields, from id and title to play count, status and timestamps,
 * each written through its own setter. Counts and times are longs, videotime and status are ints,
 * and isPrivate is kept as a String, so values must be converted to these types before they are
 * set.
 */
package com.ku6.duanku.bean;

/**
 * 已上传视频（dk/video/get 返回的列表项）
 */
public class MyUploadedVideoBean {
	private String vid;
	private long createTime;
	private String title;
	private long playCount;
	private int videotime;
	private String isPrivate;
	private String desc;
	private String picPath;
	private int status;
	private long uploadTime;

	public void setVid(String vid) {
		this.vid = vid;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public void setVideotime(int videotime) {
		this.videotime = videotime;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setUploadTime(long uploadTime) {
		this.uploadTime = uploadTime;
	}
}
