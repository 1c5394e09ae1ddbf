/*
 * Runs a QQ OAuth login in a WebView and returns the outcome to the caller. onCreate builds the
 * authorize URL, or uses a non-blank "url" extra instead, and loads it. The WebView client catches
 * the redirect whose URL carries "#access_token". dealToken reads the token and expiry from it,
 * and getQQOpenId then sends a network request whose reply arrives in callBack. callBack extracts
 * the openid, stores the token through QQAccessTokenKeeper and finishes with a "state" extra. The
 * fields access_token, expires_in and openid carry the login state across these asynchronous
 * steps.
 */
package com.ku6.duanku.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.client.entity.QQOauth2AccessToken;
import com.ku6.client.net.NetConfig;
import com.ku6.client.net.NetParams;
import com.ku6.client.tools.QQAccessTokenKeeper;
import com.ku6.client.ui.BasePage;
import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.StringUtil;
import com.ku6.duanku.util.WidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class QQAuthActivity extends BasePage {
	private static final String TAG = QQAuthActivity.class.getSimpleName();
	/**
	 * Holds the redirect target until onCreate replaces it with the full authorize URL, which
	 * embeds this first value URL-encoded as redirect_uri.
	 */
	private String URL_HOME = "http://www.app-home.example";
	private WebView mWebView;
	private WebSettings webSettings = null;
	private Dialog mProgressDialog;
	private LayoutInflater mInflater;
	private String access_token = "";
	private String expires_in = "";
	private String openid = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_qqauth);
		
		// The right-hand side reads the old URL_HOME before the assignment, so the redirect_uri is
		// the initial value and not the authorize URL itself.
		URL_HOME = "https://graph.z.qq.com/moc2/authorize?response_type=token&client_id="
				+ "YOUR_QQ_APP_ID" + "&redirect_uri=" + URLEncoder.encode(URL_HOME);
     
		mInflater = LayoutInflater.from(this);
		
		// A non-blank "url" extra replaces the built authorize URL entirely, including its
		// redirect_uri.
		String url = getIntent().getStringExtra("url");
		if (url != null && !"".equals(url.trim())) {
			URL_HOME = url;
		}
		
		String title = getIntent().getStringExtra("title");
		setHeader(title);
		
		mWebView = (WebView) findViewById(R.id.qqlogin_webview);
		webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSavePassword(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		
		access_token = "";
		expires_in = "";
		openid = "";
        startWebView("onCreate", URL_HOME);
	}
	
	/**
	 * A null or blank title falls back to the default header text. The close handler finishes
	 * without calling setResult, so the caller gets RESULT_CANCELED with no "state" extra.
	 */
	private void setHeader(String title) {
		View header_right_layout = findViewById(R.id.header_right_layout);
		findViewById(R.id.head_leftSeparator).setVisibility(View.GONE);
		TextView header_middleText = (TextView) findViewById(R.id.header_middleText);
		if (title != null && !"".equals(title.trim())) {
			header_middleText.setText(title);
		} else {
			header_middleText.setText("腾讯QQ登录授权");
		}
		header_middleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		TextView header_rightText = (TextView) findViewById(R.id.header_rightText);
		header_rightText.setText(R.string.close);
		header_rightText.setTextColor(getResources().getColor(R.color.red));
		
		header_right_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.stopLoading();
				mWebView.loadData("<a></a>", "text/html", "UTF-8");
				finish();
			}
		});
	}
	
	/**
	 * from only labels log lines. Each call installs a new WebViewClient, replacing any earlier
	 * one, before loading confirmURL.
	 */
	private void startWebView(final String from, String confirmURL) {
		LogUtil.i(TAG, "request confirmURL = " + confirmURL);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				LogUtil.e(TAG, from + "--->onPageFinished");
				// The field is nulled after dismissing so that the next onPageStarted creates a
				// fresh dialog.
				if (mProgressDialog != null && QQAuthActivity.this != null && !QQAuthActivity.this.isFinishing()) {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
				}
			}
            
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				LogUtil.e(TAG, from + "--->onPageStarted");
				// A dialog is created only when none is showing, so a chain of redirects does not
				// stack several dialogs.
				if (QQAuthActivity.this != null && !QQAuthActivity.this.isFinishing()
						&& (mProgressDialog == null || !mProgressDialog.isShowing())) {
					mProgressDialog = WidgetUtil
							.customProgressDialog(mWebView.getContext(), mInflater);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtil.e(TAG, from + "--->errorCode=" + errorCode + ";description=" + description +";failingUrl=" + failingUrl);
				mWebView.stopLoading();
				Toast.makeText(QQAuthActivity.this, description, Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load and shows a toast. The activity stays
				// open and no result is set.
				handler.cancel();
				mWebView.stopLoading();
				Toast.makeText(QQAuthActivity.this, "授权失败，请重试", Toast.LENGTH_LONG).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every URL is intercepted (the method always returns true). Ordinary URLs are
				// reloaded in this same WebView, while the token redirect is never loaded and is
				// parsed instead.
				if (url.contains("#access_token")) {
					dealToken(url);
					if (StringUtil.isNotEmpty(access_token)) {
						 getQQOpenId();
						
					} else {
						//授权失败
						Toast.makeText(QQAuthActivity.this, "授权失败，请重试", Toast.LENGTH_LONG).show();
						Intent data = new Intent();
						data.putExtra("state", "0");
						setResult(RESULT_OK, data);
						finish();
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new FullscreenableChromeClient(this));
		mWebView.loadUrl(confirmURL);
	}
	
	/**
	 * The caller has already checked for "#". For example, "x#access_token=AB&expires_in=3600"
	 * yields the fragment "access_token=AB&expires_in=3600". Splitting it on "&" and then "="
	 * gives access_token "AB" and expires_in "3600". Other keys are ignored.
	 */
	private void dealToken(String url) {
		String[] result = url.split("#");
		String[] parameters = result[1].split("&");
		for (int i = 0; i < parameters.length; i++) {
			String[] nvp = parameters[i].split("=");
			if (nvp[0].equals("access_token")) {
				access_token = nvp[1];
			} else if (nvp[0].equals("expires_in")) {
				expires_in = nvp[1];
			}
		}
	}
	
	/**
	 * Puts the token into the map NetConfig.QQAuthoLogin.param, which is reached through the
	 * class, and requests the openid endpoint. The reply comes back to callBack under the same
	 * action id.
	 */
	private void getQQOpenId() {
		NetParams params = new NetParams();
		params.setActionId(NetConfig.QQAuthoLogin.ACTIONID);
		params.setActionUrl("https://graph.qq.com/oauth2.0/me");
		NetConfig.QQAuthoLogin.param.put("access_token", access_token);
		params.setParam(NetConfig.QQAuthoLogin.param);
		requestNetData(params);
	}
	
	@Override
	public void callBack(int httpCode, int actionId, Object object) {
		super.callBack(httpCode, actionId, object);
		switch (actionId) {
			case NetConfig.QQAuthoLogin.ACTIONID:
				// 从返回内容的 {...} 部分中取出 openid
				String result = object.toString();
				result = result.substring(result.indexOf("{") + 1, result.indexOf("}"));
				String[] parameters = result.split(",");
				for (int i = 0; i < parameters.length; i++) {
					String[] nvp = parameters[i].split(":");
					nvp[0] = nvp[0].replaceAll("\"", "");
					nvp[1] = nvp[1].replaceAll("\"", "");
					if (nvp[0].equals("openid")) {
						openid = nvp[1];
					}
				}
				Intent data = new Intent();
				if (StringUtil.isNotEmpty(openid)) {
					//授权成功
					QQOauth2AccessToken accessToken = new QQOauth2AccessToken();
					// expires_in is in seconds. For example, "3600" gives an expiry time of now
					// plus 3,600,000 ms.
					accessToken.setExpiresTime(System.currentTimeMillis() + Long.valueOf(expires_in) * 1000);
					accessToken.setOpenid(openid);
					accessToken.setToken(access_token);
					QQAccessTokenKeeper.writeAccessToken(this, accessToken);
					data.putExtra("state", "1");
				} else {
					//授权失败
					data.putExtra("state", "0");
					Toast.makeText(QQAuthActivity.this, "授权失败，请重试", Toast.LENGTH_LONG).show();
				}
				// Both branches return RESULT_OK, so the caller has to read "state" ("1" or "0")
				// to tell success from failure.
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog's window from outliving the destroyed
		// activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when there is no history does the
		// default handling, which closes the activity, take place.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Looks up a public no-argument WebView method by name through reflection and invokes it.
	 * Lookup and invocation failures are logged, not rethrown.
	 */
	private void callHiddenWebViewMethod(String name) {
		if (mWebView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(mWebView);
			} catch (NoSuchMethodException e) {
				Log.i("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				Log.i("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				Log.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}
}
