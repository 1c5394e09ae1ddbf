/*
 * Reports this activity's start and stop to the shared Countly instance, logging each callback
 * first.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.os.Bundle;

import com.ku6.duanku.util.LogUtil;

import ly.count.android.api.Countly;

public class CountlyActivity extends Activity {
	private static final String TAG = CountlyActivity.class.getSimpleName();
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	/**
	 * Adding Specific Method to Every Screen
	 */
	@Override
	protected void onStart() {
		LogUtil.i(TAG, "onStart");
		super.onStart();
		Countly.sharedInstance(this).onStart();
	}

	@Override
	protected void onStop() {
		LogUtil.i(TAG, "onStop");
		// Countly is told before super.onStop runs; in onStart it is told after super.onStart
		// runs.
		Countly.sharedInstance(this).onStop();
		super.onStop();
	}
}
