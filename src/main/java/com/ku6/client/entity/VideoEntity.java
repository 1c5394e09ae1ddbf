/*
 * Serializable holder of video metadata: ids, title, tags, nick, times, size, category, like and
 * view counts, status and a local file path. Apart from columnId (long) and statusCode (int),
 * every field is a String, including counts and times, so callers parse them before doing
 * arithmetic. Each accessor reads or writes one field directly with no checks or copying, and
 * nulls are stored as given.
 */
package com.ku6.client.entity;

import java.io.Serializable;

public class VideoEntity implements Serializable{
	/**
	 * Fixed at 1L, so adding fields keeps older serialized objects readable, with the new fields
	 * coming back as null or 0; changing a field's type breaks reading.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A string constant only; this class itself never reads it.
	 */
	public static final  String VIDEOENTITY="videoentity";
	private String comments;
	
	/**
	 * Kept apart from the remote fields; nothing here checks that the file exists or belongs to
	 * vid.
	 */
	private String localFilepath;
	private String vid;
	private String title;
	private String picpath;
	private String userid;
	private String tag;
	private String nick;
	/**
	 * videotime, uploadtime and lastmodified are free-form strings; no format is enforced here.
	 */
	private String videotime;
	private String videosize;
	private String uploadtime;
	private String uploadtimedesc;
	private String lastmodified;
	private String desc;
	private String categoryid;
	private String catename;
	/**
	 * Counts held as text: liked "12" must go through Integer.parseInt before adding, and a null
	 * or non-numeric value throws NumberFormatException there.
	 */
	private String liked;
	private String disliked;
	private String viewed;
	private String statusMsg;
	private String srctype;
	private String isnew;
	private String fromtype;
	/**
	 * Defaults to 0 until setColumnId is called, so 0 cannot be told apart from unset.
	 */
	private long columnId;
	/**
	 * Also 0 by default; unlike the String fields it never reads as null.
	 */
	private int statusCode;
	
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
	public String getLocalFilepath() {
		return localFilepath;
	}

	public void setLocalFilepath(String localFilepath) {
		this.localFilepath = localFilepath;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getVideotime() {
		return videotime;
	}

	public void setVideotime(String videotime) {
		this.videotime = videotime;
	}

	public String getVideosize() {
		return videosize;
	}

	public void setVideosize(String videosize) {
		this.videosize = videosize;
	}

	public String getUploadtime() {
		return uploadtime;
	}

	public void setUploadtime(String uploadtime) {
		this.uploadtime = uploadtime;
	}

	public String getUploadtimedesc() {
		return uploadtimedesc;
	}

	public void setUploadtimedesc(String uploadtimedesc) {
		this.uploadtimedesc = uploadtimedesc;
	}

	public String getLastmodified() {
		return lastmodified;
	}

	public void setLastmodified(String lastmodified) {
		this.lastmodified = lastmodified;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}

	public String getCatename() {
		return catename;
	}

	public void setCatename(String catename) {
		this.catename = catename;
	}

	public String getLiked() {
		return liked;
	}

	public void setLiked(String liked) {
		this.liked = liked;
	}

	public String getDisliked() {
		return disliked;
	}

	public void setDisliked(String disliked) {
		this.disliked = disliked;
	}

	public String getViewed() {
		return viewed;
	}

	public void setViewed(String viewed) {
		this.viewed = viewed;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}

	/**
	 * Static accessor for the fixed 1L version id; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getSrctype() {
		return srctype;
	}

	public void setSrctype(String srctype) {
		this.srctype = srctype;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getFromtype() {
		return fromtype;
	}

	public void setFromtype(String fromtype) {
		this.fromtype = fromtype;
	}

	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}

	public long getColumnId() {
		return columnId;
	}
	
	
}
