/*
 * An ImageView subclass that passes its inflation constructor through and adds no behaviour of its
 * own.
 */
package com.ku6.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The thumbnail of a video row (ada_videos).
 */
public class VideImageView extends ImageView {

	public VideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
