/*
 * Base activity without a title bar that reports its visible start and stop to Countly and
 * launches network requests through NetServerTask. Results come back through callBack, where only
 * the timeout code gets a toast. It also has helpers that test for an active or Wi-Fi network and
 * that ask the user to open the system network settings, closing the page on refusal if asked to.
 */
package com.ku6.client.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.ku6.client.net.CallBackInterface;
import com.ku6.client.net.NetParams;
import com.ku6.client.net.NetServerTask;
import com.ku6.client.tools.Ku6Log;

import ly.count.android.api.Countly;

public class BasePage extends FragmentActivity implements CallBackInterface {
	private static final String TAG = BasePage.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this runs right after
		// super.onCreate and before a subclass calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the onStop call below, so Countly counts only the span in which this
		// activity is visible.
		Countly.sharedInstance(this).onStart(); // launch on activity start
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance(this).onStop();
	}

	public void requestNetData(NetParams params) {
		// The page, which implements CallBackInterface, is passed to the task.
		NetServerTask task = new NetServerTask(this, this);
		task.execute(params);
	}

	@Override
	public void callBack(int resultCode, int actionId, Object netData) {
		Ku6Log.d("lhc", "resultCode = " + resultCode + ":" + actionId);
		// Only result code 2 (timeout) is handled here; every other code is just logged.
		switch (resultCode) {
		// 请求超时
		case 2:
			Toast.makeText(this, "网络请求超时", Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	public boolean checkNetWork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		// Any non-null active network counts as available; null means there is no network at all.
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			return true;
		} else {
			return false;
		}
	}

	public void setNetWork(final boolean isCloseCurrentPage) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("网络不可用").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("设置",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// API level 11 and above opens the general settings screen, and older
						// devices open the wireless settings. Request code 0 is used for both.
						if (Build.VERSION.SDK_INT > 10) {
							startActivityForResult(new Intent(
									Settings.ACTION_SETTINGS), 0);
						} else {
							startActivityForResult(new Intent(
									Settings.ACTION_WIRELESS_SETTINGS), 0);
						}
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// With isCloseCurrentPage true, both the cancel button and dismissing the
						// dialog close the page, so it is not left open without a network.
						if (isCloseCurrentPage)
							finish();
					}
				});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (isCloseCurrentPage)
					finish();
			}
		});
		builder.show();
	}

	public boolean isWifiConnect() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		cm.getActiveNetworkInfo();
		NetworkInfo mNetworkInfo = cm.getActiveNetworkInfo();
		// True only when the active network is of Wi-Fi type; mobile data or no network gives
		// false.
		if (mNetworkInfo != null
				&& mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return false;
		}
	}
}
