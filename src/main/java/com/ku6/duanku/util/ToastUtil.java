/*
 * Shows msg as a short-duration Toast on the given context.
 */
package com.ku6.duanku.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具类
 */
public class ToastUtil {
	public static void ToastMessage(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
}
