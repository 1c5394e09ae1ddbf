/*
 * Static accessors for one private preferences file named by NAME; removeKey can also target
 * another file. Every write uses commit, which writes synchronously on the calling thread, and its
 * boolean result is ignored.
 */
package com.ku6.duanku.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置（预览尺寸、预览时选的主题/音乐/标题等）
 */
public class SharedPreferencesUtil {
	private static final String NAME = "duanku";

	/**
	 * The file is fetched by name on every call; the framework returns the same instance for the
	 * same name.
	 */
	private static SharedPreferences getSp(Context ctx) {
		return ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static int getIntSharedPreference(Context ctx, String key, int defValue) {
		return getSp(ctx).getInt(key, defValue);
	}

	public static void saveIntSharedPreference(Context ctx, String key, int value) {
		getSp(ctx).edit().putInt(key, value).commit();
	}

	public static String getStringSharedPreference(Context ctx, String key, String defValue) {
		return getSp(ctx).getString(key, defValue);
	}

	/**
	 * value 为 null 时删除该键
	 */
	public static void saveStringSharedPreference(Context ctx, String key, String value) {
		getSp(ctx).edit().putString(key, value).commit();
	}

	/**
	 * 删除 spName 文件中的键，spName 为 null 时为默认文件
	 */
	public static void removeKey(Context ctx, String key, String spName) {
		ctx.getSharedPreferences(spName == null ? NAME : spName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * 清除预览页保存的标题、音乐和主题选择
	 */
	public static void clearPreviewData(Context ctx) {
		// All five preview keys are removed through one editor, so they go in a single commit.
		getSp(ctx).edit().remove("previewSubject").remove("musicPath").remove("musicID")
				.remove("themeIndex").remove("musicIndex").commit();
	}
}
