/*
 * Serializable holder of an image's id and path; the id is an Integer, so it stays null until set.
 */
package com.ku6.duanku.bean;

import java.io.Serializable;

/**
 * 相册图片（MediaStore 的 id 和路径）
 */
public class DBImageBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String path;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
