/*
 * A base AsyncTask whose result is passed to an optional callback as a map.
 */
package com.ku6.duanku.net;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;

/**
 * 网络异步任务基类：子类在 doInBackground 中设置 objCallBack，结果通过 doCallback 交给回调
 */
public abstract class HttpAsyncTask extends AsyncTask<Object, Void, Object> {
	protected String TAG = getClass().getSimpleName();

	protected CallBack objCallBack;

	public HttpAsyncTask(Context context) {
	}

	/**
	 * With no callback set, the result is dropped.
	 */
	protected void doCallback(Map<String, Object> map) {
		if (objCallBack != null) {
			objCallBack.doCallBack(map);
		}
	}
}
