/*
 * Static HTTP helper for NetParams requests. doGet and post share one request method, which builds
 * the URL, writes any body, stores reply cookies through SharedPreference and reads the body as
 * UTF-8. setContext supplies the context that SaveCookies is given, so it should be called before
 * any request.
 */
package com.ku6.client.net;

import android.content.Context;

import com.ku6.client.data.SharedPreference;
import com.ku6.client.http.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Sends a NetParams request and returns {status, body}, never null: "0" and the body for HTTP 200,
 * "2" (BasePage's time-out) with a null body when the request timed out, "1" with a null body for
 * any other failure. Cookies a reply sets are saved as the login cookies.
 */
public class NetRequest {
	private static final int TIMEOUT = 30000;
	private static Context mContext;

	public static void setContext(Context context) {
		// The application context is kept, so no Activity is held in this static field.
		mContext = context.getApplicationContext();
	}

	/**
	 * The params go in the query string, after '?' or, when the URL has one, after '&'.
	 */
	public static String[] doGet(NetParams params) {
		return request(params, false);
	}

	/**
	 * The params are sent as a UTF-8 form, or with bytes set, in the query string, the bytes being
	 * the body.
	 */
	public static String[] post(NetParams params) {
		return request(params, true);
	}

	private static String[] request(NetParams params, boolean post) {
		StringBuilder query = new StringBuilder();
		UrlUtils.addParams(params.getParam(), query);
		byte[] bytes = params.getBytes();
		String url = params.getActionUrl();
		// Params go in the query for a GET and for a POST with raw bytes; a plain POST sends them
		// as its body instead. Example: url "u?a=1" with {b=2} becomes "u?a=1&b=2".
		if ((!post || bytes != null) && query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", bytes == null
						? "application/x-www-form-urlencoded; charset=UTF-8" : "application/octet-stream");
				OutputStream out = connection.getOutputStream();
				out.write(bytes != null ? bytes : query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, is reported as failure "1".
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return new String[] { "1", null };
			}
			StringBuilder cookies = new StringBuilder();
			// Index 0 is skipped because HttpURLConnection gives the status line a null key there,
			// which would end the loop at once.
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
					// Only each cookie's name=value part is kept, so "sid=x; Path=/" and "k=y" are
					// saved as "sid=x; k=y".
					cookies.append(cookies.length() > 0 ? "; " : "")
							.append(connection.getHeaderField(i).split(";")[0]);
				}
			}
			if (cookies.length() > 0) {
				SharedPreference.SaveCookies(mContext, cookies.toString());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				content.write(buffer, 0, n);
			}
			in.close();
			return new String[] { "0", content.toString("UTF-8") };
		} catch (SocketTimeoutException e) {
			return new String[] { "2", null };
		} catch (Exception e) {
			e.printStackTrace();
			return new String[] { "1", null };
		}
	}
}
