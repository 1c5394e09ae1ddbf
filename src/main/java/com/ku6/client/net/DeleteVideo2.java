/*
 * Sends a delete request carrying uid and vid through HttpUtil and reports whether the server
 * confirmed the deletion. process reads the errno and content entries of the result map. Only when
 * errno is "0" does it parse content as JSON, take its data field as a nested JSON string and
 * return that object's success flag.
 */
package com.ku6.client.net;

import android.content.Context;

import com.ku6.duanku.net.HttpUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteVideo2 {
	private static final String TAG = DeleteVideo2.class.getSimpleName();
	private Context mCtx;
	private String mUid;
	private String mVid;

	public DeleteVideo2(Context ctx, String uid, String vid) {
		mCtx = ctx;
		mUid = uid;
		mVid = vid;
	}

	public boolean request() {
		HttpUtil http = new HttpUtil(mCtx);
		http.addParams("uid", mUid);
		http.addParams("vid", mVid);
		http.setSoTimeout(10 * 1000);
		http.setConnectTimeout(10 * 1000);
		Map<String, String> map = http.doGetRequest(
				"http://mapi.videosite.example/dk/video/del", true);
		return process(map);
	}

	private boolean process(Map<String, String> map) {
		boolean isDeleted = false;
		if(map.get("errno").equals("0")){
			String content = map.get("content");
			try {
				JSONObject jsonObject = new JSONObject(content);
				String data = jsonObject.optString("data");
				// data holds a second JSON document stored as a string, so it is parsed again
				// before reading success. A JSONException at either step leaves isDeleted false.
				jsonObject = new JSONObject(data);
				isDeleted = jsonObject.optBoolean("success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return isDeleted;
	}

}
