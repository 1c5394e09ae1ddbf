/*
 * Checks runtime permissions against the application context using ContextCompat.
 */
package com.ku6.duanku.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检测
 */
public class PermissionsChecker {
	private final Context mContext;

	public PermissionsChecker(Context context) {
		// Keeping only the application context means the checker holds no reference to the
		// Activity that created it.
		mContext = context.getApplicationContext();
	}

	/**
	 * 缺少其中任一权限时返回true
	 */
	public boolean lacksPermissions(String... permissions) {
		// Returns at the first denied permission; an empty argument list returns false.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED) {
				return true;
			}
		}
		return false;
	}
}
