/*
 * Hosts a WebView that shows a start page, taken from the "url" intent extra when one is given,
 * under a header with a title and a close button and above a bar with back, forward and refresh
 * buttons. onCreate configures the WebView and calls startWebView, which attaches the anonymous
 * WebViewClient and, on API 14+, MyWebChromeClient. The WebViewClient shows a progress dialog
 * while a page loads and clears it when the load finishes or fails. After each finished load it
 * also sets isBack and isForward, which gate the bar buttons. MyWebChromeClient and the
 * mCustomView field let a page take over the screen with its own view, which onPause and the back
 * key both close.
 */
package com.ku6.duanku.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ku6.duanku.R;
import com.ku6.duanku.util.LogUtil;
import com.ku6.duanku.util.SharedPreferencesUtil;
import com.ku6.duanku.util.WidgetUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ku6plaza网页
 */
@SuppressLint("NewApi")
public class Ku6PlazaActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = Ku6PlazaActivity.class.getSimpleName();
	
	private WebView mWebView;
	private LinearLayout mLinearLayout;
	private WebChromeClient mChromeClient;
	private Dialog mProgressDialog;
	private FrameLayout mContentView;
	private FrameLayout mFullscreenContainer;
	private LayoutInflater mInflater;
	
	/**
	 * Set in onPageFinished from canGoBack and canGoForward; onClick ignores the back and forward
	 * buttons while these are false.
	 */
	private boolean isBack;
	private boolean isForward;
	private View myView = null;
	private WebSettings webSettings = null;
	/**
	 * Non-null only while a page's custom view sits in mFullscreenContainer; onPause and onKeyDown
	 * use it to decide whether to leave that mode first.
	 */
	private View mCustomView = null;
	/*header*/
	private View headerMiddleLayout, headerleftLayout, headerRightLayout;
	private ImageView headRightSeparator;
	/**ku6plaza网页版首页链接*/
	private String URL_HOME = "http://plaza.example";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ku6plaza);
		mInflater = LayoutInflater.from(this);
		String urlString =getIntent().getStringExtra("url");
		// A null extra or one that is only whitespace keeps the default.
		if (urlString!=null && !"".equals(urlString.trim())) {
			URL_HOME =urlString;
		}
		/*header*/
		String titleString= getIntent().getStringExtra("title");
		setHeader(titleString);
		LinearLayout backwardLayout = (LinearLayout) findViewById(R.id.plaza_backward);
		backwardLayout.setOnClickListener(this);
		LinearLayout forwardLayout= (LinearLayout) findViewById(R.id.plaza_forward);
		forwardLayout.setOnClickListener(this);
		LinearLayout refreshLayout= (LinearLayout) findViewById(R.id.plaza_refresh);
		refreshLayout.setOnClickListener(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mWebView = (WebView) findViewById(R.id.plaza__webview);
		mLinearLayout = (LinearLayout) findViewById(R.id.plaza_bottomLayout);
		mFullscreenContainer = ((FrameLayout) findViewById(R.id.fullscreen_custom_content));
		mContentView = ((FrameLayout) findViewById(R.id.wifi_webview_webcontent));
		webSettings = mWebView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setAllowFileAccess(true);
		// On API 16+, pages loaded from file URLs may not read other files or other origins, while
		// setAllowFileAccess above stays on.
		if (getPhoneAndroidSDK() >= 16) {
			webSettings.setAllowFileAccessFromFileURLs(false);
			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(true); // 设置显示缩放按钮
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSavePassword(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Appends a token to the platform user agent so pages can tell they are inside this app.
		String UA = webSettings.getUserAgentString();
		webSettings.setUserAgentString(UA+" "+"Duanku_Android");//添加端库android版标示
		
		// The settings above must be in place before this first load.
		startWebView("onCreate",URL_HOME);
	}
	
    /**
     * Parses the string form of the SDK level; if that fails it returns 0, so every ">= 14" or ">=
     * 16" check in the class fails and the fallback paths run.
     */
    public static int getPhoneAndroidSDK() {
		int version = 0;
		try {
			version = Integer.valueOf(android.os.Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return version;
    }
    
	private void setHeader(String title) {
		headerMiddleLayout = findViewById(R.id.header_middle_layout);
		headerleftLayout = findViewById(R.id.header_left_layout);
		headerRightLayout = findViewById(R.id.header_right_layout);
		headRightSeparator = (ImageView) findViewById(R.id.head_rightSeparator);
		headerRightLayout.setOnClickListener(this);
		
		findViewById(R.id.head_leftSeparator).setVisibility(View.GONE);
		TextView headerMiddleText = (TextView) findViewById(R.id.header_middleText);
		// Same blank rule as the url extra: a null or whitespace-only title falls back to the
		// string resource.
		if (title!=null && !"".equals(title.trim())) {
			headerMiddleText.setText(title);
		}else{
			headerMiddleText.setText(R.string.duankuplaza);
		}
		headerMiddleText.setTextColor(Color.parseColor(getString(R.color.grey)));
		
		TextView headerRightText = (TextView) findViewById(R.id.header_rightText);
		headerRightText.setText(R.string.close);
		headerRightText.setTextColor(getResources().getColor(R.color.red));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plaza_backward:
			// isBack reflects history as of the last finished page, so canGoBack is checked again
			// before navigating.
			if (isBack) {
				LogUtil.i(TAG, "--->plaza_backward");
				if(mWebView.canGoBack()){
					mWebView.goBack();
					}
				}
			break;
		case R.id.plaza_forward:
			if (isForward) {
				LogUtil.i(TAG, "--->plaza_forward");
				if(mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
			break;
		case R.id.plaza_refresh:
			LogUtil.i(TAG, "--->plaza_refresh-----"+mWebView.getUrl());
			// A dialog is shown before the reload; because it is already showing, onPageStarted
			// will not create a second one.
			mProgressDialog =WidgetUtil.customProgressDialog(mWebView.getContext(), mInflater);
			startWebView("onClick",mWebView.getUrl());
			break;
		case R.id.header_right_layout:
			/*header*/
			mWebView.pauseTimers();
			mWebView.stopLoading();
			mWebView.loadData("", "text/html", "UTF-8");
			finish();
			break;
		default:
			break;
		}
	}
    
    /**
     * Installs both clients again on every call, then loads confirmURL; on API below 14 a plain
     * WebChromeClient is used, so pages cannot open the fullscreen view there.
     */
    private void startWebView(String from,String confirmURL) {
    	LogUtil.i(TAG, "request confirmURL = " + confirmURL);
    	mWebView.setWebViewClient(mWebViewClient);
		if (getPhoneAndroidSDK()>=14) {
			mChromeClient = new MyWebChromeClient(); 
		}else{
			mChromeClient = new WebChromeClient();
		}
		mWebView.setWebChromeClient(mChromeClient);
		mWebView.loadUrl(confirmURL);
	}
    
    /**
     * Swaps the normal layout for a view supplied by the page and restores it afterwards; it reads
     * and writes the activity's mCustomView and layout fields.
     */
    class MyWebChromeClient extends WebChromeClient {
    	private int mOriginalOrientation = 1;
		private CustomViewCallback mCustomViewCallback;
    	
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The two-argument form passes the stored orientation to the three-argument form.
			onShowCustomView(view, mOriginalOrientation, callback);
			super.onShowCustomView(view, callback);
		}
		
		@Override
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// Only one custom view is allowed; a second request is refused at once through its own
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			if (Ku6PlazaActivity.this.getPhoneAndroidSDK()>=14) {
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				// The orientation recorded here is the one onHideCustomView restores.
				mOriginalOrientation = getRequestedOrientation();
				mContentView.setVisibility(View.INVISIBLE);
				mFullscreenContainer.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.GONE);
				/*header*/
				headerMiddleLayout.setVisibility(View.GONE);
				headerleftLayout.setVisibility(View.GONE);
				headerRightLayout.setVisibility(View.GONE);
				headRightSeparator.setVisibility(View.GONE);
				setRequestedOrientation(mOriginalOrientation);
			}
		}
		
		@Override
		public void onHideCustomView() {
			mContentView.setVisibility(View.VISIBLE);
			// The content frame is always made visible; the rest runs only while a custom view
			// exists, so a repeated call does nothing more.
			if (Ku6PlazaActivity.this.mCustomView != null) {
				mCustomView.setVisibility(View.GONE);
				mFullscreenContainer.removeView(mCustomView);
				mCustomView = null;
				mFullscreenContainer.setVisibility(View.GONE);
				// Any exception from the page's callback is swallowed so that the bars and the
				// header are still restored.
				try {
					mCustomViewCallback.onCustomViewHidden();
				} catch (Exception e) {
				}
				mLinearLayout.setVisibility(View.VISIBLE);
				/*header*/
				headerMiddleLayout.setVisibility(View.VISIBLE);
				headerleftLayout.setVisibility(View.VISIBLE);
				headerRightLayout.setVisibility(View.VISIBLE);
				headRightSeparator.setVisibility(View.VISIBLE);
				setRequestedOrientation(mOriginalOrientation);
			}
		}
	}
    
    private WebViewClient mWebViewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Creates a dialog only when none is showing and the activity is not finishing, so a
			// redirect chain produces one spinner.
			if (isFinishing() || Ku6PlazaActivity.this==null
					|| (mProgressDialog != null && mProgressDialog.isShowing())) {
				return;
			}
			mProgressDialog =WidgetUtil.customProgressDialog(mWebView.getContext(), mInflater);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
			// Refuses the load over the failed certificate, then clears the spinner, because no
			// normal finish path is relied on here.
			handler.cancel();
			if (mProgressDialog!=null && Ku6PlazaActivity.this!=null && !isFinishing()) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			mWebView.stopLoading();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			mWebView.stopLoading();
			if (mProgressDialog!=null && Ku6PlazaActivity.this!=null && !isFinishing()) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
			// The WebView's own error description is shown to the user.
			Toast.makeText(Ku6PlazaActivity.this, description, Toast.LENGTH_LONG).show();
		};
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL carrying an ActivityID parameter hands that id back to the home screen
			if (url.contains("ActivityID=")) {
				// 11 is the length of "ActivityID="; for "...?ActivityID=42&x=1" the substring is
				// "42&x=1", and the cut at "&" leaves "42".
				String para = url.substring(url.indexOf("ActivityID=")+11);
				if (para.contains("&")){
					para = para.substring(0, para.indexOf("&"));
				}
				// The id is both saved to preferences and passed as an extra; CLEAR_TOP removes
				// activities above an existing HomeActivity in the task.
				finish();
				SharedPreferencesUtil.saveStringSharedPreference(Ku6PlazaActivity.this, "activityid", para);
				Intent intent =new Intent();
				intent.putExtra("activityid", para);
				intent.setClass(Ku6PlazaActivity.this, HomeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				startActivity(intent);
			} else {
				// Every other URL stays in this WebView; returning true tells the WebView the load
				// has been handled here.
				view.loadUrl(url);
			}
			return true;
		};
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Syncs the flags and the button images with the history after each load.
			if (!mWebView.canGoBack()) {
				isBack = false;
				findViewById(R.id.btn_backward).setBackgroundResource(R.drawable.btn_backward_noactive);
			} else {
				isBack = true;
				findViewById(R.id.btn_backward).setBackgroundResource(R.drawable.btn_backward);
			}
			if (!mWebView.canGoForward()) {
				isForward = false;
				findViewById(R.id.btn_forward).setBackgroundResource(R.drawable.btn_forward_noactive);
			} else {
				isForward = true;
				findViewById(R.id.btn_forward).setBackgroundResource(R.drawable.btn_forward);
			}
			
			// The reference is cleared so the next onPageStarted creates a new dialog.
			if (mProgressDialog!=null && Ku6PlazaActivity.this!=null && !isFinishing()) {
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		}
	};

    @Override
    public void onPause() {
        super.onPause();
    	// On API 14+, pausing also closes an open fullscreen view and pauses JavaScript timers;
    	// onResume resumes them.
    	if (getPhoneAndroidSDK()>=14) {
    		mWebView.onPause();
    		if (mCustomView != null && mFullscreenContainer.isShown()) {
    			mChromeClient.onHideCustomView();
    			mWebView.pauseTimers();
    		}
		}
    }

    @Override
    public void onResume() {
        super.onResume();
    	if (getPhoneAndroidSDK()>=14) {
    		mWebView.onResume();
    		mWebView.resumeTimers();
		}
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Replacing the page with empty HTML clears what it was showing once the activity is
		// destroyed.
		mWebView.loadData("", "text/html", "utf-8");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first leaves fullscreen, then goes back in history, and only finishes when there is
		// no history; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if (mCustomView != null && mFullscreenContainer.isShown() && getPhoneAndroidSDK()>=14) {
            	mChromeClient.onHideCustomView();
            } else if (mWebView.canGoBack()) {
            	mWebView.goBack();
            } else {
            	finish();
            }
            return true;
        }else {
        	return super.onKeyDown(keyCode, event); 
		}
	}
	
	/** Invokes a public no-argument WebView method by name via reflection. */
    private void callHiddenWebViewMethod(String name) {
		// Looks up a public no-argument method by name and invokes it on mWebView; lookup, access
		// and invocation failures are only logged, and a null WebView makes the call do nothing.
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
