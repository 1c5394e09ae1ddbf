/*
 * Assorted static helpers: network checks, a display-width string length, a date stamp, a click
 * debounce and a share chooser. Several simply forward to HttpUtils, IUtil or MD5Util. The only
 * shared state is lastClickTime, which isFastDoubleClick reads and writes under the class lock.
 */
package com.ku6.duanku.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ku6.client.http.HttpUtils;
import com.ku6.client.tools.IUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具类
 */
public class Tools {
	/** 两次点击的最小间隔(ms) */
	private static final long DOUBLE_CLICK_INTERVAL = 500;
	/**
	 * Time of the previous isFastDoubleClick call, shared by every caller in the process. It
	 * starts at 0, so the first call is never fast.
	 */
	private static long lastClickTime;

	/**
	 * 检查网络，无网络时提示用户设置（同 HttpUtils.checkNetWorkStatus）
	 */
	public static boolean checkNetWorkStatus(Context context, int requestCode) {
		return HttpUtils.checkNetWorkStatus(context, requestCode);
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no default network, which counts as not
		// connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 字符长度：中文等非ASCII字符算2，ASCII字符算1
	 */
	public static int getStringLength(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			// Any char above 0x7f counts 2, so "ab中" gives 1+1+2 = 4. A null string throws.
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * 上传目录中的日期部分，如 20150918
	 */
	public static String getUploadDirDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	/**
	 * 是否为快速重复点击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// The timestamp is updated even on a fast click, so clicks 300 ms and then 400 ms apart
		// both count as fast.
		boolean fast = now - lastClickTime < DOUBLE_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	public static boolean isNullOrEmpty(String str) {
		return IUtil.isNullOrEmpty(str);
	}

	public static String md5(String str) {
		return MD5Util.MD5(str);
	}

	/**
	 * 分享视频链接；ctx 为 Activity 时以 requestCode 等待分享返回
	 */
	public static void videoShare(Context ctx, String title, String url, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
		Intent chooser = Intent.createChooser(intent, title);
		// Only an Activity can wait for a result. Any other context needs FLAG_ACTIVITY_NEW_TASK
		// to start an activity, and requestCode is then unused.
		if (ctx instanceof Activity) {
			((Activity) ctx).startActivityForResult(chooser, requestCode);
		} else {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(chooser);
		}
	}
}
