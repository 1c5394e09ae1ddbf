/*
 * Holds one moment row's image grid, subtitle field and clear-icon drawable.
 */
package com.ku6.duanku.adapter;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.GridView;

/**
 * 调序ListView Holder
 */
class AdjustListViewHolder {
	GridView gridView;
	EditText editText;
	Drawable mIconClear;
}
