/*
 * Sends a delete-video GET request carrying uid and vid through HttpUtil, with 10-second connect
 * and read timeouts. It returns HttpUtil's result map; process hands that map back as is.
 */
package com.ku6.client.net;

import android.content.Context;

import com.ku6.duanku.net.HttpUtil;

import java.util.Map;

public class DeleteVideo1 {
	private static final String TAG = DeleteVideo1.class.getSimpleName();
	private Context mCtx;
	private String mUid;
	private String mVid;

	public DeleteVideo1(Context ctx, String uid, String vid) {
		mCtx = ctx;
		mUid = uid;
		mVid = vid;
	}

	public Map<String, String> request() {
		HttpUtil http = new HttpUtil(mCtx);
		http.addParams("uid", mUid);
		http.addParams("vid", mVid);
		// Both timeouts are in milliseconds: 10 * 1000 gives 10 seconds each.
		http.setSoTimeout(10 * 1000);
		http.setConnectTimeout(10 * 1000);
		Map<String, String> map = http.doGetRequest(
				"http://new.videosite.example/mobile/android/deletevideo", true);
		return process(map);
	}

	private Map<String, String> process(Map<String, String> map) {
		return map;
	}

}
