/*
 * Song list item filled by Gson through its fields; it has no setters.
 */
package com.ku6.client.entity;

import downloadlibrary.entities.DownloadEntry;

/**
 * 网络歌曲列表的一项，由Gson按字段名解析；url是歌曲文件地址
 */
public class MusicInfoEntity {

	private String id;
	private String name;
	private String singer;
	private String url;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}

	/**
	 * 这首歌的下载任务，id与歌曲id相同，列表据此找到它的下载状态
	 */
	public DownloadEntry getDownloadEntry() {
		// Builds a new entry on every call, so two calls never return the same object.
		return new DownloadEntry(id, url, name, singer);
	}
}
