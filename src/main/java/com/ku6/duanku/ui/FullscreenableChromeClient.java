/*
 * Lets web video go fullscreen by laying the page's custom view over the whole window and undoing
 * that on hide. onShowCustomView and onHideCustomView share mCustomView as the record of whether
 * one is showing.
 */
package com.ku6.duanku.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * 网页视频可全屏播放的 WebChromeClient：全屏时把视频视图盖在窗口最上层
 */
public class FullscreenableChromeClient extends WebChromeClient {
	private final Activity mActivity;
	private View mCustomView;
	private CustomViewCallback mCustomViewCallback;
	private int mOriginalOrientation;

	public FullscreenableChromeClient(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view is shown at a time; a second one is declined at once through its
		// callback.
		if (mCustomView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// Saved here and restored on hide.
		mOriginalOrientation = mActivity.getRequestedOrientation();
		FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
		decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mCustomView = view;
		mCustomViewCallback = callback;
		mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onHideCustomView() {
		// Hiding when nothing is shown does nothing.
		if (mCustomView == null) {
			return;
		}
		((FrameLayout) mActivity.getWindow().getDecorView()).removeView(mCustomView);
		mCustomView = null;
		mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mActivity.setRequestedOrientation(mOriginalOrientation);
		// The WebView is told last, after the window is back to normal.
		mCustomViewCallback.onCustomViewHidden();
	}
}
