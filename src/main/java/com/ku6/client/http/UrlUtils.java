/*
 * Form and query encoder shared by DefaultClient and NetRequest.
 */
package com.ku6.client.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UrlUtils {

	/**
	 * Appends the params as UTF-8 encoded name=value pairs joined by '&', with no leading '?'. A
	 * null map adds nothing and a null value is sent empty.
	 */
	public static void addParams(Map<String, String> params, StringBuilder uri) {
		if (params == null)
			return;
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				// A builder that already holds text gets '&' first, so params can extend an
				// existing query. For example, {a="x y", b=null} gives "a=x+y&b=" in the map's
				// iteration order.
				if (uri.length() > 0)
					uri.append('&');
				uri.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
				if (param.getValue() != null)
					uri.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
