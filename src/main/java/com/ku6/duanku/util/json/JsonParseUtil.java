package com.ku6.duanku.util.json;

import android.content.Context;

import com.ku6.duanku.bean.json.Scene;
import com.ku6.duanku.bean.json.Theme;
import com.ku6.duanku.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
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
		Theme theme = new Theme();
		LinkedList<Scene> scenes = new LinkedList<Scene>();
		theme.setScenes(scenes);
		try {
			JSONObject json = new JSONObject(readAsset(jsonName));
			theme.setMusic(json.optString("music"));
			theme.setStartDuration(json.optDouble("startDuration", 0));
			theme.setEndImage(json.optString("endImage"));
			theme.setEndDuration(json.optDouble("endDuration", 0));
			theme.setSubtitlePatternImage(json.optString("subtitlePatternImage"));
			theme.setSubtitlePatternImageTop(json.optDouble("subtitlePatternImageTop", 0));
			theme.setSubtitlePatternImageLeft(json.optDouble("subtitlePatternImageLeft", 0));
			theme.setSubtitlePatternImageWidth(json.optDouble("subtitlePatternImageWidth", 0));
			theme.setSubtitlePatternImageHeight(json.optDouble("subtitlePatternImageHeight", 0));
			theme.setSubtitleTextAlignType(json.optInt("subtitleTextAlignType"));
			theme.setSubtitleTextFontSize(json.optInt("subtitleTextFontSize"));
			theme.setSubtitleTextAlignTop(json.optDouble("subtitleTextAlignTop", 0));
			theme.setSubtitleTextAlignLeft(json.optDouble("subtitleTextAlignLeft", 0));
			theme.setSubtitleTextAlignWidth(json.optDouble("subtitleTextAlignWidth", 0));
			theme.setSubtitleTextAlignHeight(json.optDouble("subtitleTextAlignHeight", 0));
			theme.setSubjectStartImage(json.optString("subjectStartImage"));
			theme.setSubjectTextAlignType(json.optInt("subjectTextAlignType"));
			theme.setSubjectTextFontSize(json.optInt("subjectTextFontSize"));
			theme.setSubjectTextAlignTop(json.optDouble("subjectTextAlignTop", 0));
			theme.setSubjectTextAlignLeft(json.optDouble("subjectTextAlignLeft", 0));
			theme.setSubjectTextAlignWidth(json.optDouble("subjectTextAlignWidth", 0));
			theme.setSubjectTextAlignHeight(json.optDouble("subjectTextAlignHeight", 0));
			theme.setSubjectTextColor(json.optString("subjectTextColor"));
			JSONArray array = json.getJSONArray("scenes");
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				Scene scene = new Scene();
				scene.setAnimationType(obj.getString("animationType"));
				scene.setFadeInTime(obj.optDouble("fadeInTime", 0));
				scene.setAnimationDuration(obj.optDouble("animationDuration", 0));
				scenes.add(scene);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "parse--->" + jsonName + ":" + e);
		}
		return theme;
	}

	private String readAsset(String name) throws Exception {
		InputStream in = mCtx.getAssets().open(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
