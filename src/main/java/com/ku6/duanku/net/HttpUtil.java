/*
 * Sends GET, form POST and multipart file-upload requests, reporting each outcome as a map with an
 * errno code and a content string. Parameters collected by addParams stay in one paramsMap and are
 * used by whichever request method is called next. The GET and POST paths lazily create one
 * DefaultHttpClient and reuse it, routing through the system proxy when one is set and Wi-Fi is
 * not in use; shutdownHttpProcess releases it. errno "0" means HTTP 200, and "1" through "4" mark
 * the failure kinds each method assigns.
 */
package com.ku6.duanku.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;

import com.ku6.client.data.SharedPreference;
import com.ku6.duanku.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil{
	private static final String TAG = "HttpAsyncTask";
	/**http get,post请求时的请求参数*/
	private HashMap<String,String> paramsMap = null;
    /**发送http请求的客户端*/
    private DefaultHttpClient httpClient = null;
    /**
     * Last response from the shared client, kept so shutdownHttpProcess can close its content
     * stream.
     */
    private HttpResponse response = null;
    
    /**
     * Rebuilt on every GET and POST, but it only reaches httpClient on the call that creates the
     * client; a reused client keeps the params it was created with.
     */
    private HttpParams httpParams = null;
    
	/**返回状态码以及返回内容的KEY*/
	public static final String ERRNO = "errno";
	/**
	 * Keys of every result map; CONTENT is absent when doFilePostRequest fails.
	 */
	public static final String CONTENT = "content";
	
	/**
	 * post请求的超时设置
	 */
	private int connectTimeout=0;
	/**
	 * Timeouts in milliseconds, read only by doPostRequest; zero or less there means the 30000 ms
	 * default.
	 */
	private int soTimeout=0;


	/**
	 * Used for system services in isUsedWifi and for the cookie lookup in doGetRequest.
	 */
	private Context mContext;
	public HttpUtil(Context context) {
		
		mContext=context;
		
	}
	
	/**
	 * 说明：添加http请求参数
	 * @param strParamName
	 * @param strParamValue
	 */
	public void addParams(String strParamName,String strParamValue)
	{
		// Created on first use. A repeated name overwrites its value, and nothing here clears the
		// map, so later requests on this instance resend earlier parameters.
		if(paramsMap == null)
		{
			paramsMap = new HashMap<String, String>();
		}
		paramsMap.put(strParamName, strParamValue);
	}
    
	/**
	 * Plain GET with no cookie header.
	 */
	public Map<String, String> doGetRequest(String strUrl){
		return doGetRequest(strUrl,false);
	}
	
	/**
	 * 说明：执行http的get请求
	 * @param strUrl
	 * @return
	 */
    public Map<String, String> doGetRequest(String strUrl,boolean needCookie) {
    	// Joins pairs in HashMap order, which is unspecified: {a=1, b=2} may give url?a=1&b=2 or
    	// url?b=2&a=1. With no parameters the URL still ends in a bare "?".
    	String strResultUrl = strUrl + "?";
    	HashMap<String, String> resultMap = new HashMap<String,String>();
    	if(paramsMap != null)
    	{
    		Set<String> keys = paramsMap.keySet();
    		boolean first = true;
    		Iterator<String> itr = keys.iterator();
    		while(itr.hasNext())
    		{
    			String key = itr.next();
    			String value = paramsMap.get(key);
    			if(first)
    			{
    				first = false;
    			}
    			else
    			{
    				strResultUrl = strResultUrl + "&";
    			}
    			strResultUrl = strResultUrl + key + "=" + value;
    		}
    		
    	}
    	LogUtil.i(TAG, "http get request url="+strResultUrl);

		httpParams = new BasicHttpParams();
		
		// GET always uses 30-second connect and read timeouts; the timeout setters affect POST
		// only.
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClientParams.setRedirecting(httpParams, true);
		HttpConnectionParams.setTcpNoDelay(httpParams, true);
        
        try {
        	LogUtil.i(TAG, "submit request!");
        	HttpGet httpGetRequest = new HttpGet(strResultUrl);	
			// The client is created once per instance and reused until shutdownHttpProcess clears
			// it.
			if(httpClient==null){
				httpClient = new DefaultHttpClient(httpParams);
				String hostname = Proxy.getDefaultHost();
				// A system proxy is applied only when a default proxy host exists and the active
				// network is not Wi-Fi.
				if(hostname != null && !isUsedWifi()){
		        	HttpHost phost = new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort(),"http");
		        	httpClient.getParams().setParameter("http.route.default-proxy",phost);
		        }
			}
			// The cookie header is taken from stored preferences only when asked for.
			if(needCookie){	
				String cookieStr=SharedPreference.GetCookies(mContext);				
				httpGetRequest.setHeader("cookie", cookieStr);
				LogUtil.e2(TAG, "httprequest isLogin--->"+SharedPreference.isLogin(mContext));	
				
			}
			// Turns off Expect: 100-continue so the body is sent without waiting for an interim
			// reply; it is set on each call because the client is shared.
			httpClient.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			response = httpClient.execute(httpGetRequest);
			
			if(response != null){
				int iStatusCode = response.getStatusLine().getStatusCode();
				// Only 200 counts as success; any other status gives errno "1" and content naming
				// the code, e.g. "error occurs-Code=404".
				if(iStatusCode == HttpStatus.SC_OK){
					String strContent = EntityUtils.toString(response.getEntity());
					LogUtil.i(TAG, "http get request content="+strContent);
					resultMap.put(ERRNO, "0");
					resultMap.put(CONTENT, strContent);
				}
				else{
					resultMap.put(ERRNO, "1");
					resultMap.put(CONTENT, "error occurs-Code=" + iStatusCode);
				}
				sendFailLog();
       	   }
        }
        catch(ConnectTimeoutException e){
        	// Catch order matters: both timeout types and UnknownHostException are IOExceptions,
        	// so they must come before the general IOException. Timeouts map to "3", an unresolved
        	// host to "4", and everything else to "1".
        	resultMap.put(ERRNO, "3");
        	resultMap.put(CONTENT,e.getMessage());
            e.printStackTrace();
        }
        catch (SocketTimeoutException e){
        	resultMap.put(ERRNO, "3");
        	resultMap.put(CONTENT,e.getMessage());
            e.printStackTrace();
        }
        catch(UnknownHostException e){
        	resultMap.put(ERRNO, "4");
        	resultMap.put(CONTENT,e.getMessage());
            e.printStackTrace();
        }
		catch (IOException e) {
			resultMap.put(ERRNO, "1");
        	resultMap.put(CONTENT,e.getMessage());
            e.printStackTrace();
		}
        catch(Exception e){
        	resultMap.put(ERRNO, "1");
        	resultMap.put(CONTENT,e.getMessage());
            e.printStackTrace();
        }
        
        LogUtil.i(TAG, "errno--->" + resultMap.get(ERRNO) + "; content--->" + resultMap.get(CONTENT) +"; strUrl--->" + strUrl);
        return resultMap;
    }
    
    /**
     * 执行http的post请求
     * @param strUrl		请求的url
     */
    public Map<String, String> doPostRequest(String strUrl) {
    	// Parameters become UTF-8 form fields in HashMap iteration order.
    	List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
    	HashMap<String, String> resultMap = new HashMap<String,String>();
    	
    	if(paramsMap != null)
    	{
    		Set<String> keys = paramsMap.keySet();
    		Iterator<String> itr = keys.iterator();
    		while(itr.hasNext())
    		{
    			String key = itr.next();
    			paramPairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
    		}
    	}
    	LogUtil.i(TAG, (paramPairs != null? "http post request url=" + strUrl +"-params=" + paramPairs.toString() : "no params"));
    	
		httpParams = new BasicHttpParams();
		
		// A positive setter value wins, otherwise 30000 ms is used. For example,
		// setConnectTimeout(3000) gives 3000 and setConnectTimeout(0) gives 30000. As with GET,
		// these reach only a newly created client.
		if (connectTimeout > 0) {
			HttpConnectionParams.setConnectionTimeout(httpParams, connectTimeout);
		} else {
			HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		}
		if (soTimeout > 0) {
			HttpConnectionParams.setSoTimeout(httpParams, soTimeout);
		} else {
			HttpConnectionParams.setSoTimeout(httpParams, 30000);
		}
		HttpClientParams.setRedirecting(httpParams, true);
	      	 try {
			HttpPost httpRequest = new HttpPost(strUrl);
			// With no parameters the list is empty and the body is an empty form.
			httpRequest.setEntity(new UrlEncodedFormEntity(paramPairs, HTTP.UTF_8));
			if (httpClient == null) {
				httpClient = new DefaultHttpClient(httpParams);
				String hostname = Proxy.getDefaultHost();
				if (hostname != null && !isUsedWifi()) {
					HttpHost phost = new HttpHost(Proxy.getDefaultHost(),
							Proxy.getDefaultPort(), "http");
					// Same proxy rule as the GET path; DEFAULT_PROXY is the key that path writes
					// by its literal name.
					httpClient.getParams().setParameter( ConnRoutePNames.DEFAULT_PROXY, phost);
				}
			}

			httpClient.getParams().setBooleanParameter(
					"http.protocol.expect-continue", false);
			// 响应内容
			response = httpClient.execute(httpRequest);
			if (response != null) {
				int iStatusCode = response.getStatusLine().getStatusCode();
				LogUtil.i(TAG, "服务返回码--->" + iStatusCode);
				// Non-200 gives errno "1"; the error body is still read so it can be logged.
				if (iStatusCode == HttpStatus.SC_OK) {
					String strContent = EntityUtils.toString(response.getEntity());
					resultMap.put(ERRNO, "0");
					resultMap.put(CONTENT, strContent);
				} 
				else {
					resultMap.put(ERRNO, "1");
					resultMap.put(CONTENT, "服务器返回失败，错误码为:" + iStatusCode);
					
					String strContent = EntityUtils.toString(response.getEntity());
					LogUtil.e(TAG, "服务异常--->"+strContent);
				}
				
				LogUtil.i(TAG, "http response map --->" + resultMap);
				sendFailLog();
			}
		} catch (SocketTimeoutException e) {
			// Only SocketTimeoutException maps to "3" here. A ConnectTimeoutException is an
			// IOException and lands in errno "2", as do other IO and runtime failures; an unknown
			// host gives "4".
			resultMap.put(ERRNO, "3");
			resultMap.put(CONTENT, e.getMessage());
			e.printStackTrace();
		} catch (UnknownHostException e) {
			resultMap.put(ERRNO, "4");
			resultMap.put(CONTENT, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			resultMap.put(ERRNO, "2");
			resultMap.put(CONTENT, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			resultMap.put(ERRNO, "2");
			resultMap.put(CONTENT, e.getMessage());
			e.printStackTrace();
		}
        return resultMap;
    }
    
	/**
	 * 说明：客户端执行post方式的文件上传请求
	 * @param strUrl		请求的url
	 * @param strFilePath	上传文件路径
	 * @return
	 */
    public Map<String, String> doFilePostRequest(String strUrl,String strFilePath)
    {
    	// Uses its own HttpURLConnection rather than the shared client.
    	HashMap<String, String> resultMap = new HashMap<String,String>();
    	
    	List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
    	if(paramsMap != null)
    	{
    		Set<String> keys = paramsMap.keySet();
    		Iterator<String> itr = keys.iterator();
    		while(itr.hasNext())
    		{
    			String key = itr.next();

    			paramPairs.add(new BasicNameValuePair(key, paramsMap.get(key)));
    		}
    	}
    	
		httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
		HttpConnectionParams.setSoTimeout(httpParams, 30000);
		HttpClientParams.setRedirecting(httpParams, true);
    	String end = "\r\n";
		String Prefix = "--";
		// The Content-Type header declares the boundary itself. Each delimiter line in the body is
		// "--" plus the boundary, so part lines start with "----BOUNDARY_" followed by the random
		// UUID.
		String boundary = "--BOUNDARY_" + UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		FileInputStream fInputStream = null;
      	 try {
       		conn = (HttpURLConnection)new URL(strUrl).openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
            
            StringBuilder sb = new StringBuilder();
            // Needs addParams called first: with paramsMap null, entrySet throws and the method
            // returns errno "1". Each field is written as delimiter, Content-Disposition line,
            // blank line, value and CRLF.
            for (Map.Entry<String, String>entry : paramsMap.entrySet()) {
                sb.append(Prefix);
                sb.append(boundary);
                sb.append(end);
                sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() +"\"" + end + end);
                sb.append(entry.getValue());
                sb.append(end);
            }
            
            DataOutputStream ds = new DataOutputStream(conn.getOutputStream());
            // Text fields are encoded with the platform default charset.
            ds.write(sb.toString().getBytes());
            ds.writeBytes(Prefix + boundary + end);
            // The file part is named "name" and its filename is the full path as given.
            ds.writeBytes("Content-Disposition:form-data;name=\"name\";filename=" + "\"" + strFilePath + "\"" +"\r\n");
            
            ds.writeBytes(end);
            fInputStream = new FileInputStream(strFilePath);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize]; 
            int length = -1;
            // Copies the file into the body in 1024-byte chunks.
            while((length = fInputStream.read(buffer)) != -1)
            {
             ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // The closing delimiter: the boundary followed by "--".
            ds.writeBytes(Prefix + boundary + Prefix + end);

            // The file is closed and the body flushed before the response is requested.
            fInputStream.close();
            ds.flush();

            // Asking for the response completes the exchange; HttpURLConnection throws IOException
            // here for HTTP error statuses, which becomes errno "1".
            InputStream is = conn.getInputStream();

            int ch;
            ByteArrayOutputStream sbResponse = new ByteArrayOutputStream();
            // The reply is read as bytes and decoded as UTF-8 once complete.
            while( ( ch = is.read() ) != -1 )
            {
             sbResponse.write(ch);
            }
			resultMap.put(ERRNO, "0");
			resultMap.put(CONTENT, sbResponse.toString("UTF-8"));
       }
        catch(IOException e)
        {
        	// Failure results carry errno "1" and no CONTENT key, so get(CONTENT) returns null.
        	resultMap.put(ERRNO, "1");
            e.printStackTrace();
        }
       catch(Exception e)
       {
    	   resultMap.put(ERRNO, "1");
    	   e.printStackTrace();
       }
       finally
       {
    	   // Every path, a write that fails part way included, releases the file and the connection.
    	   try { if (fInputStream != null) fInputStream.close(); } catch (IOException e) { e.printStackTrace(); }
    	   if (conn != null) conn.disconnect();
       }
        
       return resultMap;
    }
    
    /**
     * 关闭http连接并释放相应的资源
     */
    public void shutdownHttpProcess()
    {
    	// Closes the last response's content stream if it is still streaming, then shuts down the
    	// connection manager. Nulling httpClient makes the next GET or POST build a fresh client,
    	// picking up that call's timeouts and the current proxy choice.
    	if (httpClient != null) {
			try {
				if (response != null) {
					HttpEntity entity = response.getEntity();
					if (entity.isStreaming()) {
						InputStream is = entity.getContent();
						if (is != null)
							is.close();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(httpClient.getConnectionManager() != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
			httpClient=null;
		}
    }
    
    private void sendFailLog(){
    }
    
    
	private boolean isUsedWifi() {
		boolean isUsedWifi = false;
		WifiManager wifiManger = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager conMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMan.getActiveNetworkInfo();
		
		// getActiveNetworkInfo returns null when there is no active network, which counts as not
		// Wi-Fi.
		if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			isUsedWifi = true;
		}

		// True only when the active network is Wi-Fi and Wi-Fi is enabled.
		if (isUsedWifi && wifiManger.isWifiEnabled()) {
			return true;
		} else {
			return false;
		}
	}
	

	
	/**
	 * post请求的超时设置
	 */
	public void setConnectTimeout(int mConnectTimeout) {
		// Call before doPostRequest; it has no effect once the instance already holds a client.
		connectTimeout=mConnectTimeout;
	}
	public void setSoTimeout(int soTimeout) {
		this.soTimeout=soTimeout;
	}
}
