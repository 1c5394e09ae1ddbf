/*
 * Caches one album row's views so binding skips repeated lookups.
 */
package com.ku6.duanku.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumChoiceHolder{

	TextView text;
	ImageView icon;
	ImageView icon_select;

}
