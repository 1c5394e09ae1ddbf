/*
 * Dialog that loads a progress layout, cannot be cancelled, and resizes its window to start just
 * below the status bar and fill the rest of the display. updateProgressBar looks up the circular
 * progress view on first use and passes values to it only while the dialog is showing. The context
 * must be an Activity, because initDialog casts it to read the default display.
 */
package com.ku6.duanku.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ku6.duanku.R;

public class CustomProgressDialog extends Dialog {
	
	private Context context;
	private CircleProgressBar circleProgressBar;
	
	public CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		circleProgressBar = null;
		
		initDialog();
	}
	
	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		
		initDialog();
	}
	
	private void initDialog() {
		this.setContentView(R.layout.dia_customprogressdialog);
		this.setCancelable(false);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		 
		 // 获取状态栏高度  
		 Rect frame = new Rect();   
		 this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);   
		 // The top of the visible frame is taken as the status bar height. Example: a display 1280
		 // pixels tall with a frame top of 50 gives y = 50 and height 1230.
		 int statusBarHeight = frame.top;  
		 
		 lp.x = 0;
		 lp.y = statusBarHeight;
		 
		 Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		 lp.width = display.getWidth(); 
		 lp.height = display.getHeight() - statusBarHeight;
		 
		 dialogWindow.setAttributes(lp);
	}
	
	// 更新进度条
	public void updateProgressBar(float progress) {
		// The view is found once and cached; calls made while the dialog is hidden are ignored.
		if(circleProgressBar == null) {
			circleProgressBar = (CircleProgressBar)this.findViewById(R.id.circleProgressbar);
		}
		
		if(this.isShowing()) {
			circleProgressBar.setProgressNotInUiThread(progress);
		}
	}
}
