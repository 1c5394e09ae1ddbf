/*
 * Draws the letters A to Z stacked down the view and turns touches into letter callbacks. onDraw
 * and onTouchEvent split the height into the same 26 equal bands, so what is drawn and what is hit
 * stay aligned.
 */
package com.ku6.client.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical A-Z index bar. Touching or moving on it reports the letter under the finger; lifting
 * the finger reports onTouchAssortUP.
 */
public class AssortView extends View {

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String str);

		void onTouchAssortUP();
	}

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchAssortListener onTouch;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener onTouch) {
		this.onTouch = onTouch;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets one band; for example, a height of 520 px gives 20 px per letter.
		float itemHeight = getHeight() / (float) ASSORT.length;
		// Text is 80% of the band height or the width, whichever is smaller, so letters fit both
		// ways.
		paint.setTextSize(Math.min(itemHeight, getWidth()) * 0.8f);
		for (int i = 0; i < ASSORT.length; i++) {
			canvas.drawText(ASSORT[i], (getWidth() - paint.measureText(ASSORT[i])) / 2,
					itemHeight * (i + 0.8f), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener the view handles no touches itself.
		if (onTouch == null) {
			return super.onTouchEvent(event);
		}
		// Uses the same bands as drawing: y = 45 in a 520 px view gives 45 / 520 * 26 = 2.25,
		// which truncates to 2, the letter C.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// A finger dragged above or below the view gives an index out of range, and no letter
			// is reported.
			if (index >= 0 && index < ASSORT.length) {
				onTouch.onTouchAssortListener(ASSORT[index]);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onTouch.onTouchAssortUP();
			return true;
		default:
			return true;
		}
	}
}
