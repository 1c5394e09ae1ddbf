/*
 * Runs one form POST off the main thread and turns its reply into a status map for a callback.
 * doInBackground takes the callback and two string values from its params, sends them through
 * HttpUtil with 3-second timeouts, and hands the raw result to process. onPostExecute then passes
 * that map on through doCallback.
 */
package com.ku6.duanku.net;

import android.content.Context;

import com.ku6.duanku.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异步任务Demo示例：
 * 
 * 1.继承自HttpAsyncTask
 * 2.在子类中实现构造函数，调用Super(Context)
 * 3.实现doInBackGround方法
 * 4.实现process方法-处理上面返回的结果
 * 5.onPostExecute方法中将结果交给回调
 *
 */
public class DemoTask extends HttpAsyncTask{
	private static String TAG = DemoTask.class.getSimpleName();

	private Context context;
	
	public DemoTask(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Expects params[0] to be a CallBack and params[1] and params[2] to be Strings; fewer items or
	 * other types throw here.
	 */
	@Override
	protected Map<String, Object> doInBackground(Object... params) {

		// 将回调类抽象出来
		objCallBack = (CallBack) params[0];

		// 构造http request对象
		HttpUtil httpRequest = new HttpUtil(context);
		httpRequest.addParams("param1", (String) params[1]);
		httpRequest.addParams("param2", (String) params[2]);
		httpRequest.setSoTimeout(3000);
		httpRequest.setConnectTimeout(3000);
		
		// 处理异步任务
		Map<String, String> map = httpRequest.doPostRequest("http://www.videosite.example");
		
		// 打印日志
		LogUtil.i(TAG, "GetUpdateURLTask map --->" + map);
		
		// 处理执行结果
		return process(map);
	}

	/**
	 * 具体处理http request请求返回
	 * @param map
	 * @return
	 */
	private Map<String, Object> process(Map<String, String> map) {

		// 分析返回值
		String strErrno = map.get("errno");
		String strErrcode = map.get("errcode");
		String strResponse = map.get("content");

		// 封装到Object中
		Map<String, Object> mapData = new HashMap<String, Object>();

		// HttpUtil results carry no errcode key, so only errno decides here. For example, errno
		// "0" with a body that parses as JSON yields an empty map, while an unparsable body gives
		// status "1" and errno "3" gives status "1" plus errno "3".
		if (strErrno.equalsIgnoreCase("0") && strErrcode == null) {

			try {
				new JSONObject(strResponse);
			} catch (Exception e) {
				e.printStackTrace();

				mapData.put("status", "1");
			}

		} else {
			mapData.put("status", "1");
			mapData.put("errno", strErrno);
		}
		return mapData;
	}

	@Override
	protected void onPostExecute(Object result) {
		doCallback((Map<String, Object>) result);
	}
}
