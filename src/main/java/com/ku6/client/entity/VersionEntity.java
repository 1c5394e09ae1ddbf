/*
 * Mutable description of an available app version: download URL, change log, name, build string
 * and upgrade level, with the level codes as constants.
 */
package com.ku6.client.entity;

public class VersionEntity {

	public static final int UPGRADELEVEL_NONE = -1;
	public static final int UPGRADELEVEL_NORMAL = 0;
	public static final int UPGRADELEVEL_MAJOR = 1;
	public static final int UPGRADELEVEL_CRITICAL = 2;
	
	private String downloadurl;
	private String log;
	private String versionName;
	/**
	 * Kept as a String, so builds compare as text unless parsed: "10" sorts before "9".
	 */
	private String versionBuild;
	/**
	 * A new instance reads 0, UPGRADELEVEL_NORMAL, until setUpgradeLevel is called; -1 must be set
	 * explicitly.
	 */
	private int upgradeLevel; // 1-Major Revision,2-Critical Fix

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getVersionBuild() {
		return versionBuild;
	}

	public void setVersionBuild(String versionBuild) {
		this.versionBuild = versionBuild;
	}

	public int getUpgradeLevel() {
		return upgradeLevel;
	}

	public void setUpgradeLevel(int upgradeLevel) {
		this.upgradeLevel = upgradeLevel;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

}
