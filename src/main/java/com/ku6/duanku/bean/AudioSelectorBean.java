/*
 * Holds one local audio item's title, album, artist and file path, filled through setters and read
 * back through getters; every field is null until set.
 */
package com.ku6.duanku.bean;

/**
 * 本地音频（MediaStore）
 */
public class AudioSelectorBean {
	private String title;
	private String album;
	private String artist;
	/** 文件路径 */
	private String data;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAlbum() {
		return album;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
