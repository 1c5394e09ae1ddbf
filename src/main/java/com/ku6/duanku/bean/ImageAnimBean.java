/*
 * Holds the timing of one image animation, a start offset and a duration, plus an optional
 * background given either as a path or as an integer resource id. Fields are set through the
 * constructors or setters and read back unchanged.
 */
package com.ku6.duanku.bean;

public class ImageAnimBean extends BaseBean {

	private static final long serialVersionUID = -7038696973345485978L;
	private long startOffset;
	private long duration;
	private String bgpath;
	private int bgresid;

	/**
	 * Leaves bgpath null and bgresid 0, Java's field defaults, so callers reading the background
	 * must allow for both being unset.
	 */
	public ImageAnimBean(long startOffset, long duration) {
		this.startOffset = startOffset;
		this.duration = duration;
	}

	public ImageAnimBean(long startOffset, long duration, String bgpath,
			int bgresid) {
		this.startOffset = startOffset;
		this.duration = duration;
		this.bgpath = bgpath;
		this.bgresid = bgresid;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	public String getBgpath() {
		return bgpath;
	}

	public void setBgpath(String bgpath) {
		this.bgpath = bgpath;
	}

	public int getBgresid() {
		return bgresid;
	}

	public void setBgresid(int bgresid) {
		this.bgresid = bgresid;
	}

}
