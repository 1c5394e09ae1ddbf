/*
 * Holds application-wide static values: mutable fields that other code reads and reassigns at run
 * time, plus fixed constants such as the APK MIME type, a desktop browser user-agent string and
 * the external-storage working directory.
 */
package com.ku6.client.data;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.Stack;

/**
 * 存储一些常量
 * 
 */
public class ConstValue {
	
	public static Stack<Activity> LoginPageStack = new Stack<Activity>();
	
	public static String ksid = "-1";
	
	public static String CHANNELNAME;
	public static String CHANNELID;
	public static String CLIENTNAME;
	public static String TOKEN;
	
	public static final boolean HAS_CHANNEL = true;
	
	public static String RecommendAppId = "800001092";
	
	public static final String INSTALL_APK_MIME_TYPE = "application/vnd.android.package-archive";
	
	public static final String USERAGENT = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

	/**
	 * Computed once when the class loads, from the external storage path at that moment; it ends
	 * in a slash so file names can be appended directly.
	 */
	public static final String DUANKU_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "duanku/";
}
