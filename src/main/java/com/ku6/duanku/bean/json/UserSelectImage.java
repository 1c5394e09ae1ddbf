/*
 * A serializable record of one picked image: its path, an optional pixel size and an optional id.
 */
package com.ku6.duanku.bean.json;

import java.io.Serializable;

/**
 * 用户选择的图片；path 为 null 时是空白的“添加”位
 */
public class UserSelectImage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String path;
	private int width;
	private int height;
	/** MediaStore 图片 id（取缩略图用） */
	private Integer id;

	/**
	 * Width and height stay 0 here; only the three-argument constructor sets them.
	 */
	public UserSelectImage(String path) {
		this.path = path;
	}

	public UserSelectImage(String path, int width, int height) {
		this.path = path;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Neither constructor takes the id, so it is null until this is called.
	 */
	public void setId(Integer id) {
		this.id = id;
	}
}
