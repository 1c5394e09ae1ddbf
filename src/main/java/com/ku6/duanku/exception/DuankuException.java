/*
 * Checked exception that carries a message and an optional extra string; getExtra returns null
 * unless the two-string constructor was used.
 */
package com.ku6.duanku.exception;

public class DuankuException extends Exception {

	private static final long serialVersionUID = 7103637755589529748L;
	
	private String mExtra;
	
	public DuankuException() {
		super();
	}
	
	public DuankuException(String description) {
		super(description);
	}
	
	public DuankuException(String description, String extra) {
		super(description);
		mExtra = extra;
	}

	public String getExtra() {
		return mExtra;
	}

}
