/*
 * Checks connectivity and, when no network is active, offers to open the system settings.
 */
package com.ku6.client.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

public class HttpUtils {

	/**
	 * True when a network is up. Otherwise asks whether to open the network settings, started for
	 * a result with requestCode, and returns false. The context must be an Activity.
	 */
	public static boolean checkNetWorkStatus(final Context context, final int requestCode) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() != null) {
			return true;
		}
		// The dialog is built on context. Cancel only dismisses it, which leaves the false return
		// as the only result.
		new AlertDialog.Builder(context).setTitle("网络不可用").setMessage("是否对网络进行设置?")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((Activity) context).startActivityForResult(
								new Intent(Settings.ACTION_SETTINGS), requestCode);
					}
				}).setNegativeButton("取消", null).show();
		// Returns before the user answers, so a caller that wants to retry has to do so from
		// onActivityResult with requestCode.
		return false;
	}
}
