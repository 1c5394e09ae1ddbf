/*
 * Forwards debug, info and error messages to android.util.Log, gated by the DEBUG constant;
 * setting it false silences all three methods.
 */
package com.ku6.client.tools;

import android.util.Log;

/**
 * 调试log输出
 */
public class Ku6Log {
	private static final boolean DEBUG = true;

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, msg);
		}
	}
}
