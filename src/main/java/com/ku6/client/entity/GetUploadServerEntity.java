/*
 * Mutable holder for one upload, where each getter returns exactly what its setter stored and is
 * null until then. vid, sid and IP come from the upload-control reply, while filePath and
 * uploadFileUrl are set alongside them. Nothing is computed or checked.
 */
package com.ku6.client.entity;

/**
 * 上传控制接口返回的vid、sid和上传服务器地址，以及要上传的文件
 */
public class GetUploadServerEntity {

	private String vid;
	private String sid;
	private String IP;
	private String filePath;
	private String uploadFileUrl;

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getUploadFileUrl() {
		return uploadFileUrl;
	}

	public void setUploadFileUrl(String uploadFileUrl) {
		this.uploadFileUrl = uploadFileUrl;
	}
}
