/*
 * Builds a paged query for one user's uploaded videos. The uid is the only parameter, the cookie
 * is attached to the request, and the array type tells the client to map each page onto a List of
 * MyVideo.
 */
package com.ku6.duanku.webservice;

import com.google.gson.reflect.TypeToken;
import com.ku6.client.http.DefaultClient;
import com.ku6.client.http.PageIterator;
import com.ku6.client.http.Request;
import com.ku6.duanku.webservice.bean.MyVideo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户已上传视频列表（dk/video/get，分页）
 */
public class MyVideoService {
	private static final String VIDEO_LIST_HOST = "mapi.videoapp.example/dk/video/get";

	public PageIterator<MyVideo> pageVideos(String uid, int startPage, int pageSize, String cookie) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		Request request = new Request().setUri("").setParams(params)
				.setArrayType(new TypeToken<List<MyVideo>>() {}.getType());
		request.setCookie(cookie);
		// A new DefaultClient is created on every call; the PageIterator starts at startPage and
		// uses pageSize items per page.
		return new PageIterator<MyVideo>(request, new DefaultClient(VIDEO_LIST_HOST, -1, "http"), startPage, pageSize);
	}
}
