/*
 * Reads a theme JSON file from the app's assets and maps it onto Theme with Gson; the no-argument
 * parse uses the default file. Failures never reach the caller.
 */
package com.ku6.duanku.util.json;

import android.content.Context;

import com.ku6.duanku.bean.json.Scene;
import com.ku6.duanku.bean.json.Theme;
import com.ku6.duanku.util.LogUtil;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;

/**
 * 主题json解析（assets 下的主题文件）
 */
public class JsonParseUtil {
	private static final String TAG = JsonParseUtil.class.getSimpleName();
	/** 默认主题：随机 */
	private static final String DEFAULT_THEME = "random.json";

	private Context mCtx;

	public JsonParseUtil(Context ctx) {
		mCtx = ctx;
	}

	public Theme parse() {
		return parse(DEFAULT_THEME);
	}

	/**
	 * 解析主题文件，出错时返回没有场景的主题
	 */
	public Theme parse(String jsonName) {
		// try-with-resources closes the asset stream whether parsing succeeds or fails.
		try (Reader in = new InputStreamReader(mCtx.getAssets().open(jsonName), "UTF-8")) {
			return new Gson().fromJson(in, Theme.class);
		} catch (Exception e) {
			LogUtil.e(TAG, "parse--->" + jsonName + ":" + e);
			// Any failure, such as a missing asset or malformed JSON, is logged and replaced by a
			// Theme with an empty scene list, so callers can iterate the scenes without a null
			// check.
			Theme theme = new Theme();
			theme.setScenes(new LinkedList<Scene>());
			return theme;
		}
	}
}
