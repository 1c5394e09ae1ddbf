/*
 * Carries the metadata of one video as a Serializable value object that can be written out or
 * passed whole: its id, title, cover path, uploader, tags, size, timing, category, counts, status
 * and a local file path. Almost every field is a String, including counts and durations, so any
 * parsing is left to callers. Only columnId (long) and statusCode (int) are numeric, and both read
 * 0 until set.
 */
package com.ku6.duanku.bean;

import java.io.Serializable;

/**
 * @ClassName: VideoEntity.java
 * @Description:视频相关属性
 */
public class VideoEntity implements Serializable {

	/**
	 * Public string constant that nothing in this class reads; its use lies with callers.
	 */
	public static final String VIDEOENTITY = "videoentity";
	/**
	 * Fixed at 1. Changing it makes Java reject instances serialized under the old value with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String vid;
	//视频标题
	private String title;
	
	private String picpath;
	
	private String userid;
	
	private String tag;
	
	private String nick;//视频制作者
	
	private String videotime;//视频时长
	
	private String videosize;//视频大小
	
	//上传时间
	private String uploadtime;
	
	private String lastmodified;
	
	//描述
	private String desc;
	
	private String categoryid;
	
	private String catename;
	
	/**
	 * Counts such as liked, disliked and viewed are held as text, so a value like "12" must be
	 * parsed before any arithmetic.
	 */
	private String liked;
	
	private String disliked;
	
	private String viewed;
	
	/**
	 * The status message and statusCode are independent fields, and nothing here keeps them
	 * consistent.
	 */
	private String statusMsg;
	
	/**
	 * Defaults to 0 when never set, since it is a primitive.
	 */
	private long columnId;
	
	private int statusCode;
	
	private String uploadtimedesc;
	
	private String comments;
	
	private String srctype;
	
	private String isnew;
	
	private String fromtype; 

	/**
	 * Null until setLocalFilepath is called, like every other String field here.
	 */
	private String localFilepath;
	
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
	 * Static accessor for the serial version constant, so it needs no instance.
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

	/**
	 * Takes a long directly, so callers holding the id as text must convert it first.
	 */
	public void setColumnId(long columnId) {
		this.columnId = columnId;
	}

	public long getColumnId() {
		return this.columnId;
	}
}
