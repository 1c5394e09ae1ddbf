/*
 * Lazily builds one OkHttpClient with 30-second connect and read timeouts and returns that same
 * client on every call.
 */
package com.ku6.duanku.net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Retrofit 共用的 OkHttpClient（单例）
 */
public class OkHttpClientManager {
	private static final int TIMEOUT_SECONDS = 30;
	private static OkHttpClient sClient;

	/**
	 * synchronized makes concurrent first calls build the client only once.
	 */
	public static synchronized OkHttpClient getInstance(Context context) {
		if (sClient == null) {
			sClient = new OkHttpClient.Builder()
					.connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
					.readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
					.build();
		}
		return sClient;
	}
}
