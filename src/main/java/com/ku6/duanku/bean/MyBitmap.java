/*
 * Bundles a Bitmap with its file path, an integer type, a start second and a fade state, so one
 * object carries both the decoded image and where it came from. Every value is stored as given,
 * without checks.
 */
package com.ku6.duanku.bean;

import android.graphics.Bitmap;

public class MyBitmap {
 private int type; 
 private Bitmap bitmap;
 private String filePathString;
 private int timestamp;//第几秒开始
 private int fadeState;

/**
 * Stores the bitmap reference itself, so every holder of that reference sees the same pixels. A
 * null bitmap or path is accepted.
 */
public MyBitmap(int type, Bitmap bitmap, String filePathString,
		int timestamp,int fadeState) {
	this.type = type;
	this.bitmap = bitmap;
	this.filePathString = filePathString;
	this.timestamp=timestamp;
	this.fadeState = fadeState;
}
public int getType() {
	return type;
}
public void setType(int type) {
	this.type = type;
}
public Bitmap getBitmap() {
	return bitmap;
}
public void setBitmap(Bitmap bitmap) {
	this.bitmap = bitmap;
}
public String getFilePathString() {
	return filePathString;
}
public void setFilePathString(String filePathString) {
	this.filePathString = filePathString;
}
public int getTimestamp() {
	return timestamp;
}
public void setTimestamp(int timestamp) {
	this.timestamp = timestamp;
}

public int getFadeState() {
	return fadeState;
}
public void setFadeState(int fadeState) {
	this.fadeState = fadeState;
}
 
}
