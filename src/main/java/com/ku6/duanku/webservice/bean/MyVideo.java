/*
 * Plain holder for one uploaded video. Gson fills vid, title and picPath from the server response,
 * and the caller attaches the local file paths afterwards through the two setters.
 */
package com.ku6.duanku.webservice.bean;

/**
 * 服务器上的一个已上传视频(Gson按vid、title、picPath解析)，加上本地video表里对应的文件路径
 */
public class MyVideo {

	private String vid;
	private String title;
	private String picPath;
	/**
	 * Stays null until the caller sets it, unless the response happens to contain a field with
	 * this name.
	 */
	private String localPicPath;
	private String localVideoPath;

	public String getVid() {
		return vid;
	}

	public String getTitle() {
		return title;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getLocalPicPath() {
		return localPicPath;
	}

	public void setLocalPicPath(String localPicPath) {
		this.localPicPath = localPicPath;
	}

	public String getLocalVideoPath() {
		return localVideoPath;
	}

	public void setLocalVideoPath(String localVideoPath) {
		this.localVideoPath = localVideoPath;
	}
}
