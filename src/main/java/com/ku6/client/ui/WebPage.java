/*
 * Shows a web page inside the app, chosen by the int extra PARAM_TAG. initData loads an online
 * page when checkNetWork reports a connection and a bundled asset page otherwise. The
 * forgot-password tag also sets the header title. Every other tag, including 0 when the extra is
 * missing, loads the same about page. WebViewClientExtend hides the WebView while a page loads and
 * shows it again once loading finishes.
 */
package com.ku6.client.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ku6.duanku.R;

/**
 * 嵌套使用网页显示页
 */
public class WebPage extends BasePage {
	public static final int About = 1;		//关于
	public static final int COPYRIGHT = 2;	//版权声明
	public static final int LICENSE = 3;	//用户须知
	public static final int FORGETPASSWORD = 4;//忘记密码
	public static final String PARAM_TAG = "param_tag";
	private LinearLayout mReplyLayout;
	private WebView mWeb;
	private ProgressBar mProgressBar;
	TextView webTitle;
	private int mTag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		// When the extra is missing the value is 0, which matches no constant and falls to the
		// default branch in initData.
		mTag = getIntent().getIntExtra(PARAM_TAG, 0);
		// 返回按钮
		RelativeLayout mRlBackHome = (RelativeLayout) findViewById(R.id.header_left_layout);
		mRlBackHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webTitle = (TextView) findViewById(R.id.header_middleText);
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.setWebViewClient(new WebViewClientExtend());
		mWeb.setBackgroundColor(Color.parseColor("#303030"));
		initData(mTag);
		// Returning false leaves every touch to the WebView's own handling.
		mWeb.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}
	
	/**
	 * Visibility is toggled around each load, so half-rendered content never shows, and a page
	 * that never finishes loading stays invisible.
	 */
	class WebViewClientExtend extends WebViewClient{

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mWeb.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWeb.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Only the superclass runs, and WebViewClient's default response to an SSL error is to
			// cancel the load.
			super.onReceivedSslError(view, handler, error);
		}
		
		
	}
	
	private void initData(int tag){
		// Only FORGETPASSWORD sets the title, so for other tags the header keeps its layout text.
		switch (tag) {
		case FORGETPASSWORD:
			webTitle.setText("忘记密码");
			if(checkNetWork())
				mWeb.loadUrl("http://passport.videoportal.example/v3-getPassword.htm");
			else
				mWeb.loadUrl("file:///android_asset/license.html");
			break;
		default:
			if(checkNetWork())
				mWeb.loadUrl("http://m.videoportal.example/wapinfo2.0/version/about.html");
			else
				mWeb.loadUrl("file:///android_asset/about.html");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
