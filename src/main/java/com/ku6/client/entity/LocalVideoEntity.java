/*
 * Mutable record for one row of the local video table, set and read through plain accessors with
 * no checks. It is Serializable with serialVersionUID fixed at 1L, so the stream identity does not
 * change when members are added; field types still have to stay compatible for older serialized
 * copies to load.
 */
package com.ku6.client.entity;

import java.io.Serializable;

/**
 * 本地video表的一行：生成的视频文件、封面和上传状态(uploaded为1表示已上传)
 */
public class LocalVideoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Row id as a primitive long, so it reads 0 until set rather than null.
	 */
	private long id;
	private String title;
	private String desc;
	private String userid;
	private long createtime;
	private int duration;
	private String filepath;
	private String picpath;
	private int uploaded;
	private String url;
	private String vid;
	/**
	 * An int flag like uploaded, stored exactly as given with no range check.
	 */
	private int isPrivate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public int getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(int isPrivate) {
		this.isPrivate = isPrivate;
	}
}
