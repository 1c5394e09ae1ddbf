/*
 * Creates and shows a progress dialog whose content is the dia_progress layout. The shorter
 * overloads delegate to the three-argument one, supplying an inflater from the context and
 * cancelable true as needed.
 */
package com.ku6.duanku.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;

import com.ku6.duanku.R;

public class WidgetUtil {
	  
	public static Dialog customProgressDialog(Context ctx) {
		LayoutInflater inflater = LayoutInflater.from(ctx);
		return customProgressDialog(ctx, inflater, true);
	}

	public static Dialog customProgressDialog(Context ctx, LayoutInflater inflater) {
		return customProgressDialog(ctx, inflater, true);
	}

	public static Dialog customProgressDialog(Context ctx, LayoutInflater inflater, boolean cancelable) {
		ProgressDialog mpDialog = new ProgressDialog(ctx);
		// show() runs first so the ProgressDialog builds its default view, and setContentView
		// afterwards replaces it. The dialog is returned already visible.
		mpDialog.show();
		mpDialog.setCancelable(cancelable); 
		mpDialog.setContentView(inflater.inflate(R.layout.dia_progress, null));
		return mpDialog;
	}
}
