/*
 * Requests a set of runtime permissions on behalf of a caller and finishes with a result code for
 * it. Callers start it through startActivityForResult, which puts the permissions in the intent.
 * If none are missing, it finishes at once.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.ku6.duanku.util.PermissionsChecker;

/**
 * 申请所给的权限：全部授予返回0，否则返回1
 */
public class PermissionsActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
	private static final int PERMISSIONS_GRANTED = 0;
	private static final int PERMISSIONS_DENIED = 1;
	private static final int PERMISSION_REQUEST_CODE = 0;
	private static final String EXTRA_PERMISSIONS = "permissions";

	/**
	 * The permissions travel in the intent as a String array extra.
	 */
	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (new PermissionsChecker(this).lacksPermissions(permissions)) {
			// Only on a fresh start, so a recreated activity does not ask a second time while the
			// dialog is showing.
			if (savedInstanceState == null) {
				ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
			}
		} else {
			setResult(PERMISSIONS_GRANTED);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 请求被中断时 grantResults 为空，按拒绝处理
		int result = grantResults.length == 0 ? PERMISSIONS_DENIED : PERMISSIONS_GRANTED;
		// A single denied permission makes the whole result 1.
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
