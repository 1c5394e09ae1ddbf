/*
 * Fetches one user's uploaded-video list on a background thread and hands a result map to a
 * callback. doInBackground takes the callback and a uid from its arguments, sends a GET request
 * through HttpUtil and passes the raw reply map to process. process turns that reply into a map
 * with "errno", "status" and either "message" or a "list" of MyUploadedVideoBean. onPostExecute
 * passes that map to doCallback. Callers must pass the callback first and the uid second.
 */
package com.ku6.client.net;

import android.content.Context;

import com.ku6.duanku.bean.MyUploadedVideoBean;
import com.ku6.duanku.net.CallBack;
import com.ku6.duanku.net.HttpAsyncTask;
import com.ku6.duanku.net.HttpUtil;
import com.ku6.duanku.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已传视频列表异步线程
 *
 */
public class UploadedVideoListAsyncTask extends HttpAsyncTask {

	/**
	 * Kept so that doInBackground can build its HttpUtil with the same context.
	 */
	private Context mContext;
	
	public UploadedVideoListAsyncTask(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params) {
		HttpUtil httpRequest = new HttpUtil(mContext);
		// params[0] must be a CallBack and params[1] a String uid, or a ClassCastException is
		// thrown. The callback goes into the inherited objCallBack field.
		objCallBack = (CallBack) params[0];
		httpRequest.addParams("uid", (String) params[1]);
		
		Map<String, String> map = httpRequest.doGetRequest("http://mapi.videoapp.example/dk/video/get");
		
		return process(map);
	}
	
	/**
	 * Transport failure and server failure are kept apart. A non-"0" errno, compared ignoring
	 * case, gives status "1" with the raw content as message. Otherwise status is meta.err as
	 * text; for example errno "0" and err 0 give status "0" and a filled list.
	 */
	private Map<String, Object> process(Map<String, String> map) {
		LogUtil.i(TAG, "SearchWifiListAsyncTask--->resultMap=" + map.toString());
		String strErrno = map.get("errno");
		String strResponse = map.get("content");

		Map<String, Object> mapData = new HashMap<String, Object>();
		mapData.put("errno", strErrno);// 数据请求的错误码
		if (!strErrno.equalsIgnoreCase("0")) {
			mapData.put("status", "1");
			mapData.put("message", strResponse);
		} else {
			try {

				JSONObject json = new JSONObject(strResponse);
				// optInt yields 0 when "err" is absent, so a reply without it counts as success.
				int serverResult = json.optJSONObject("meta").optInt("err");
				mapData.put("status", serverResult + "");
				if (serverResult == 0) {
					JSONArray data = json.optJSONArray("data");
					List<MyUploadedVideoBean> list = new ArrayList<MyUploadedVideoBean>();				
					// The list goes into the map before the loop, so beans parsed before a
					// JSONException stay in the result.
					mapData.put("list", list);
					for (int i = 0; i < data.length(); i++) {
						// Each element is read as a string and parsed again into its own object.
						JSONObject jsonObj = new JSONObject(data.optString(i));
						MyUploadedVideoBean bean = new MyUploadedVideoBean();
						// The opt getters fall back to "" for missing strings and 0 for missing
						// numbers, so absent fields never throw here.
						bean.setVid(jsonObj.optString("vid"));
						bean.setCreateTime(jsonObj.optLong("create_time"));
						bean.setTitle(jsonObj.optString("title"));
						bean.setPlayCount(jsonObj.optLong("play_count"));
						bean.setVideotime(jsonObj.optInt("videotime"));
						bean.setIsPrivate(jsonObj.optString("is_private"));
						bean.setDesc(jsonObj.optString("desc"));
						bean.setPicPath(jsonObj.optString("picPath"));
						bean.setStatus(jsonObj.optInt("status"));
						bean.setUploadTime(jsonObj.optLong("uploadTime"));
						list.add(bean);
					}
				}
				
			} catch (JSONException e) {
				// After this, the map still has errno, but "status" is missing if the top-level
				// parse failed.
				e.printStackTrace();
			}
		}
		return mapData;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// Unchecked cast; the object is the map returned by doInBackground.
		doCallback((Map<String, Object>) result);
	}
	
}
