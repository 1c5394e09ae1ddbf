/*
 * Thin wrappers over android.util.Log that log only when their flag is on: DEBUG gates d, i, w and
 * e, and DEBUG2 gates i2 and e2. Both flags are compile-time constants, so setting one to false
 * lets the compiler drop the calls it guards.
 */
package com.ku6.duanku.util;

import android.util.Log;

/**
 * 日志工具类：d/i/w/e 为普通日志，i2/e2 为可单独开关的第二级日志
 */
public class LogUtil {
	private static final boolean DEBUG = true;
	private static final boolean DEBUG2 = true;

	public static void d(String tag, String msg) {
		if (DEBUG) Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (DEBUG) Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (DEBUG) Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (DEBUG) Log.e(tag, msg);
	}

	public static void i2(String tag, String msg) {
		if (DEBUG2) Log.i(tag, msg);
	}

	public static void e2(String tag, String msg) {
		if (DEBUG2) Log.e(tag, msg);
	}
}
