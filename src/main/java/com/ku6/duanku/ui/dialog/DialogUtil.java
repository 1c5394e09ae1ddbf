/*
 * Helper for building dialogs. getTwoBtnDialog inflates a two-button layout in the MyDialog style
 * and shows it right away. It then sets each button's text and click handling and returns the
 * visible dialog, so callers can dismiss it from their listeners.
 */
package com.ku6.duanku.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ku6.duanku.R;

/**
 * 各种弹出对话框
 *
 */
public class DialogUtil {
	private Context mCtx;

	

	public DialogUtil(Context context) {
		this.mCtx = context;
	}

	public static Dialog toShareVideosDialog() {
		return null;
	}

	/**
	 * 提供2个按钮的对话框
	 * 
	 * @param ctx
	 * @param upBtnText
	 *            上面按钮的止文字
	 * @param downBtnText
	 *            下面按钮的文字
	 * @param btnClickListener
	 *            上面按钮的点击处理
	 * @param btnDownClickListener
	 *            下面按钮的点击处理,为null时点击关闭对话框
	 * @return
	 */
	public static Dialog getTwoBtnDialog(Context ctx, int upBtnText,
			int downBtnText, final View.OnClickListener btnClickListener, final View.OnClickListener btnDownClickListener) {
		final Dialog dialog = new Dialog(ctx, R.style.MyDialog);
		dialog.setContentView(R.layout.dia_twobutton);
		dialog.show();
		Button btnUp = (Button) dialog
				.findViewById(R.id.dialog_two_button_btn_up);
		btnUp.setText(upBtnText);
		btnUp.setOnClickListener(btnClickListener);

		Button btnDown = (Button) dialog
				.findViewById(R.id.dialog_two_button_btn_down);
		btnDown.setText(downBtnText);
		// The up listener is attached as given and does not dismiss by itself. A null down
		// listener is replaced by one that only dismisses, and touching outside also cancels the
		// dialog.
		if(btnDownClickListener != null) {
			btnDown.setOnClickListener(btnDownClickListener);
		} else {
			btnDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}
}
