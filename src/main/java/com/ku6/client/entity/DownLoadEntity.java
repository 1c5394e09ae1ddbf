/*
 * Mutable record of one download: a URL, a target file name, an int update type and an importance
 * string, with the class constants giving the update-type codes.
 */
package com.ku6.client.entity;

public class DownLoadEntity {
	
	//1-库客视频，2-频道视频，3-微电影，5-短库视频
	public static final int DOWNLOAD_KU6VIDEO = 1;
	public static final int DOWNLOAD_CHANNELV = 2;
	public static final int DOWNLOAD_MICROFILM = 3;
	public static final int DOWNLOAD_DUANKU = 5;

	private String downloadurl;
	private String downloadFileName;
	/**
	 * Defaults to 0, which matches none of the constants above; setUpdateType stores any int
	 * without checking it.
	 */
	private int updateType;
	private String importance; 

	public String getImportance() {
		return importance;
	}

	public void setImportance(String importance) {
		this.importance = importance;
	}

	public int getUpdateType() {
		return updateType;
	}

	public void setUpdateType(int updateType) {
		this.updateType = updateType;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

}
