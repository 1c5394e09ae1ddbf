/*
 * Holds one grid cell's image or add view and delete button.
 */
package com.ku6.duanku.adapter;

import android.widget.ImageView;

/**
 * 调序GridViewHolder
 */
class AdjustGridViewHolder {
	ImageView add;
	ImageView del;
}
