/*
 * A serializable base type that gives subclasses an int id, set through setId.
 */
package com.ku6.duanku.bean;

import java.io.Serializable;

/**
 * 实体基类，id 为数据库主键
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;

	public void setId(int id) {
		this.id = id;
	}
}
