/*
 * Reads and writes small app settings through Android SharedPreferences, each with a static getter
 * and a save method that returns the result of commit(). Most settings live in their own
 * preferences file, named by the same string used as the key. The login flags, user fields and
 * cookies all share the LOGIN_USER_INFO file, so clearLoginUserInfo wipes them together. Getters
 * fall back to defaults such as an empty string, 0 or false when nothing has been saved.
 */
package com.ku6.client.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ku6.client.entity.LoginEntity;

public class SharedPreference {

	/** 文件名字，用于后续存储首选项存放的文件名字 */
	private static final String UPLOAD_FILE_NETWORK_TYPE = "uploadfilnetworktype";
	// 通知消息play的方式
	private static final String NOTIFYPLAY_JSONARRAY = "notifyplayjsonarray";
	// 是否已运行过，用于判断app是否首次运行
	private static final String IS_RUNNED = "isrunned";
	// 选择播放视频的清晰度
	private static final String PLAYVIDEO_CLARITY = "playvideoclarity";
	// 文件名字，用于后续存储首选项存放的文件名字
	private static final String LOGIN_USER_INFO = "loginuserinfo";
	// 登录用户的cookies信息
	private static final String LOGIN_USER_COOKIES = "loginusercookies";
	// 是否登录
	private static final String IS_LOGIN = "islogin";
	// 是否自动登录
	private static final String IS_AUTO_LOGIN = "isautologin";
	// mac地址
	private static final String MAC_ADDRESS = "macaddress";

	public static boolean SaveNotifyPlayJsonStr(Context context,
			String jsonArrayStr) {
		SharedPreferences settings = context.getSharedPreferences(
				NOTIFYPLAY_JSONARRAY, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(NOTIFYPLAY_JSONARRAY, jsonArrayStr);
		// commit() writes synchronously and returns false if the write fails.
		return editor.commit();
	}

	public static String GetNotifyPlayJsonStr(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				NOTIFYPLAY_JSONARRAY, Context.MODE_PRIVATE);
		return settings.getString(NOTIFYPLAY_JSONARRAY, "");
	}

	/**
	 * 获取当前选择播放视频的清晰度
	 * 
	 * @param context
	 *            Context
	 * @return
	 */
	public static int getClarity(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				PLAYVIDEO_CLARITY, Context.MODE_PRIVATE);
		// Returns 0 until SaveClarity stores a value.
		return settings.getInt(PLAYVIDEO_CLARITY, 0);
	}

	public static boolean SaveClarity(Context context, int clarity) {
		SharedPreferences settings = context.getSharedPreferences(
				PLAYVIDEO_CLARITY, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putInt(PLAYVIDEO_CLARITY, clarity);
		return editor.commit();
	}

	/**
	 * 获取当前上传文件时的网络类型
	 * 
	 * @param context
	 *            Context
	 * @return
	 */
	public static boolean getUploadFileNetworkType(Context context) {
		// Defaults to true when nothing is stored.
		boolean networktype = true;
		SharedPreferences settings = context.getSharedPreferences(
				UPLOAD_FILE_NETWORK_TYPE, Context.MODE_PRIVATE);
		try {
			networktype = settings.getBoolean(UPLOAD_FILE_NETWORK_TYPE, true);
		} catch (Exception e) {
			int _networktype = settings.getInt(UPLOAD_FILE_NETWORK_TYPE, 0);
			networktype = _networktype == 0 ? true : false;
			e.printStackTrace();
		}
		return networktype;
	}

	public static boolean SaveUploadFileNetworkType(Context context,
			boolean networktype) {
		SharedPreferences settings = context.getSharedPreferences(
				UPLOAD_FILE_NETWORK_TYPE, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Stores a boolean, so once this runs the getter no longer needs its int fallback.
		editor.putBoolean(UPLOAD_FILE_NETWORK_TYPE, networktype);
		return editor.commit();
	}

	public static boolean saveMacAddress(Context context, String macaddress) {
		SharedPreferences settings = context.getSharedPreferences(
				MAC_ADDRESS, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(MAC_ADDRESS, macaddress);
		return editor.commit();
	}

	public static String getMacAddress(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				MAC_ADDRESS, Context.MODE_PRIVATE);
		return settings.getString(MAC_ADDRESS, "");
	}

	/**
	 * 获取用户的cookies信息
	 * 
	 * @param context
	 * @return 返回cookies值
	 */
	public static String GetCookies(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		// Cookies are kept in the login info file rather than a file of their own, so clearing the
		// login info removes them too.
		return settings.getString(LOGIN_USER_COOKIES, "");
	}

	/**
	 * 保存所有的cookies信息
	 **/
	public static boolean SaveCookies(Context context, String cookies) {
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putString(LOGIN_USER_COOKIES, cookies);
		return editor.commit();
	}

	/** 存储当前应用程序的运行状态 **/
	public static boolean SaveRunedStatus(Context context, boolean isRuned) {
		SharedPreferences settings = context.getSharedPreferences(IS_RUNNED,
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean(IS_RUNNED, isRuned);
		return editor.commit();
	}

	/** 当前应用程序是否运行 **/
	public static boolean IsRuned(Context context) {
		SharedPreferences settings = context.getSharedPreferences(IS_RUNNED,
				Context.MODE_PRIVATE);
		// Reads false until SaveRunedStatus(true) has been committed, so a fresh install reports
		// false.
		return settings.getBoolean(IS_RUNNED, false);
	}

	/** 保存登录用户信息 */
	public static void setLogin(Context context, boolean isLogin,
			boolean autoLogin, LoginEntity userEntity) {
		// A false isLogin writes nothing and leaves stored login data in place; clearLoginUserInfo
		// is what removes it.
		if (isLogin) {
			saveLoginUserInfo(context, autoLogin, userEntity);
		}
	}

	// 保存登录用户信息
	private static boolean saveLoginUserInfo(Context context,
			boolean autoLogin, LoginEntity userEntity) {
		// A null entity stores nothing and returns false.
		if (userEntity != null) {
			SharedPreferences settings = context.getSharedPreferences(
					LOGIN_USER_INFO, Context.MODE_PRIVATE);
			Editor editor = settings.edit();
			editor.putBoolean(IS_LOGIN, true);
			editor.putBoolean(IS_AUTO_LOGIN, autoLogin);
			// uid and gender are turned into strings by concatenation, which is why
			// getLoginUserInfo reads them back with getString.
			editor.putString("uid", "" + userEntity.getUid());
			editor.putString("nick", userEntity.getNick());
			editor.putString("gender", "" + userEntity.getGender());
			editor.putString("icon", userEntity.getIcon());
			return editor.commit();
		}
		return false;
	}

	// 获取登录用户信息
	public static LoginEntity getLoginUserInfo(Context context) {
		// Returns a new entity on every call; fields that were never saved come back as empty
		// strings.
		LoginEntity userEntity = new LoginEntity();
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		userEntity.setUid(settings.getString("uid", ""));
		userEntity.setNick(settings.getString("nick", ""));
		userEntity.setGender(settings.getString("gender", ""));
		userEntity.setIcon(settings.getString("icon", ""));
		return userEntity;
	}

	/** 用户是否已经登录 */
	public static boolean isLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		// Reads the flag set by saveLoginUserInfo; within this class only clearLoginUserInfo
		// removes it.
		return settings.getBoolean(IS_LOGIN, false);
	}

	/** 用户是否是自动登录 */
	public static boolean isAutoLogin(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		return settings.getBoolean(IS_AUTO_LOGIN, false);
	}

	// 清除登录用户信息
	public static boolean clearLoginUserInfo(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				LOGIN_USER_INFO, Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		// Removes every key in the login info file, including the cookies and the auto-login flag.
		editor.clear();
		return editor.commit();
	}
}
