/*
 * Sends a Request over HttpURLConnection and decodes the reply with one shared Gson. get and post
 * build the full URL and any form body. open applies the timeouts and the request's cookie. send
 * checks the status and chooses how to decode the body.
 */
package com.ku6.client.http;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of one endpoint. The host name may carry a path, so the base URI can be the whole
 * endpoint URL; a request's uri (null counts as "") is appended to it. Replies are JSON, parsed
 * into the request's type (no type: no body) or, with an array type set, a paged reply
 * {"meta":..,"data":[..]} whose data is parsed into the array type. A non-2xx reply throws
 * IOException.
 */
public class DefaultClient {
	private static final int TIMEOUT = 30000;

	private final String baseUri;
	private final Gson gson = new Gson();

	public DefaultClient(String hostname, int port, String scheme) {
		int pathStart = hostname.indexOf('/') < 0 ? hostname.length() : hostname.indexOf('/');
		baseUri = scheme + "://" + hostname.substring(0, pathStart) + (port != -1 ? ":" + port : "")
				+ hostname.substring(pathStart);
	}

	/**
	 * GET of the request's uri with its params in the query (Request.generateUri).
	 */
	public Response get(Request request) throws IOException {
		String uri = request.generateUri();
		return send(request, open(request, baseUri + (uri != null ? uri : "")));
	}

	/**
	 * POST of the request's params as a UTF-8 form to its uri.
	 */
	public Response post(Request request) throws IOException {
		HttpURLConnection connection = open(request,
				baseUri + (request.getUri() != null ? request.getUri() : ""));
		StringBuilder form = new StringBuilder();
		// The builder starts empty, so UrlUtils adds no leading '&'. No params give an empty body.
		UrlUtils.addParams(request.getParams(), form);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		// The body is written and closed before send, because send reads the response code and
		// that completes the request.
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return send(request, connection);
	}

	private HttpURLConnection open(Request request, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		if (request.getCookie() != null)
			connection.setRequestProperty("Cookie", request.getCookie());
		return connection;
	}

	private Response send(Request request, HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		if (code < 200 || code > 299)
			throw new IOException("HTTP " + code + " from " + connection.getURL());
		Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8");
		try {
			// arrayType is checked first, so when both types are set the paged form wins. A reply
			// without a data member gives a null body, because Gson returns null for a null
			// element.
			if (request.getArrayType() != null)
				return new Response(connection, gson.fromJson(JsonParser.parseReader(reader)
						.getAsJsonObject().get("data"), request.getArrayType()));
			// With no type the stream is closed unread and the body is null.
			return new Response(connection,
					request.getType() != null ? gson.fromJson(reader, request.getType()) : null);
		} finally {
			// Closed on every path, including a Gson parse error, which still propagates to the
			// caller.
			reader.close();
		}
	}

	@Override
	public String toString() {
		return baseUri;
	}
}
