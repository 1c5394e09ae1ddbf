/*
 * Holds the settings for one HTTP request through chainable setters: the base URI, the query
 * parameters, the cookie, the expected response content type, and the reflection types for parsing
 * the body. generateUri joins the base URI and the parameters. equals, hashCode and toString all
 * use that generated string, so two requests that produce the same final URI are treated as equal.
 */
package com.ku6.client.http;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 网络请求
 * 
 */
public class Request {
    private Map<String, String> params;
    private String responseContentType;
    private Type type;
    private String uri;
	private String cookie;
	private Type arrayType;
	
	/**
	 * @return cookie
	 */
	public String getCookie() {
		return cookie;
	}

	/**
	 * @param cookie
	 */
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
    
    
    public Request setArrayType(Type arrayType){
    	this.arrayType =arrayType;
    	return this;
    }
	public Type getArrayType() {
		return arrayType;
	}

	/**
	 * 获取URI
	 * 
	 * @return uri
	 */
	public String getUri() {
		return uri;
	}

	/**
	 * 添加参数
	 * 
	 * @param uri
	 */
	protected void addParams(StringBuilder uri) {
		UrlUtils.addParams(getParams(), uri);
	}

	/**
	 * 生成uri
	 * 
	 * @return uri
	 */
	public String generateUri() {
		String requestUri = uri;
		// Parameters are appended only when the base URI has no '?' yet. A URI that already
		// carries a query string comes back unchanged and the params map is ignored. A null URI
		// stays null.
		if (requestUri != null && requestUri.indexOf('?') == -1) {
			StringBuilder uri = new StringBuilder();
			addParams(uri);
			// If UrlUtils appends nothing, no dangling '?' is added.
			if (uri.length() > 0)
				requestUri += "?" + uri;
		}
		return requestUri;
	}

	/**
	 * 设置URI
	 * 
	 * @param uri
	 * @return request
	 */
	public Request setUri(final StringBuilder uri) {
		return setUri(uri != null ? uri.toString() : null);
	}

	/**
	 * 设置URI
	 * 
	 * @param uri
	 * @return request
	 */
	public Request setUri(final String uri) {
		this.uri = uri;
		return this;
	}

	/**
	 * 获取参数集合
	 * 
	 * @return params
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 设置参数集合
	 * 
	 * @param params
	 * @return request
	 */
	public Request setParams(Map<String, String> params) {
		this.params = params;
		return this;
	}

	/**
	 * 获取变量类型{@link java.lang.reflect.Type}
	 * 
	 * @return type
	 */
	public Type getType() {
		return type;
	}

	/**
	 * 设置变量的类型{@link java.lang.reflect.Type}
	 * 
	 * @param type
	 * @return request
	 */
	public Request setType(final Type type) {
		this.type = type;
		return this;
	}

	/**
	 * 获取响应的类型
	 * 
	 * @return type
	 */
	public String getResponseContentType() {
		return responseContentType;
	}

	/**
	 * 设置响应类型content-type
	 * 
	 * @param responseContentType
	 * @return request
	 */
	public Request setResponseContentType(String responseContentType) {
		this.responseContentType = responseContentType;
		return this;
	}

	@Override
	public int hashCode() {
		String uri = generateUri();
		// Falls back to the identity hash when there is no URI. This agrees with equals, which
		// only matches two distinct requests when both have a URI.
		return uri != null ? uri.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (!(o instanceof Request))
			return false;

		final String myUri = generateUri();
		final String otherUri = ((Request) o).generateUri();

		// Two different requests without a URI are never equal, even though each one equals
		// itself.
		return myUri != null && otherUri != null && myUri.equals(otherUri);
	}

	@Override
	public String toString() {
		String uri = generateUri();
		if (uri == null)
			uri = super.toString();
		return uri;
	}
}
