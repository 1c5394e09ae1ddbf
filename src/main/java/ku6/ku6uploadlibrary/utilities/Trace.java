/*
 * Thin wrappers over Log.d and Log.e under the tag "ku6", gated by a compile-time flag that is set
 * to true.
 */
package ku6.ku6uploadlibrary.utilities;

import android.util.Log;

/**
 * 调试专用的log输出类
 */
public class Trace {
	public static final String TAG = "ku6";
	private static final boolean DEBUG = true;

	/**
	 * 输出调试log
	 */
	public static void d(final String message) {
		if (DEBUG) {
			Log.d(TAG, message);
		}

	}

	/**
	 * 输出错误log
	 */
	public static void e(final String message) {
		if (DEBUG) {
			Log.e(TAG, message);
		}
	}

}
