/*
 * Draws a grey ring and, for a progress of 0 or more, a green arc over it with the percentage in
 * the middle.
 */
package com.ku6.duanku.ui.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：进度为0~1，画出弧形和百分比；负值（-1准备中，-2保存中）只画圆环
 */
public class CircleProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	/**
	 * volatile because it is written from background threads and read on the UI thread in onDraw.
	 */
	private volatile float mProgress = -1;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 可在非UI线程调用
	 */
	public void setProgressNotInUiThread(float progress) {
		mProgress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// For a 120 px view the stroke is 10 px, and the ring's box runs from 10 to 110.
		float stroke = size / 12;
		mOval.set(stroke, stroke, size - stroke, size - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		// Read once, so the arc and the text use the same value.
		float progress = mProgress;
		if (progress >= 0) {
			mPaint.setColor(Color.GREEN);
			// Starts at 12 o'clock; values above 1 are capped, so 1.5 draws a full ring and shows
			// 100%.
			canvas.drawArc(mOval, -90, 360 * Math.min(progress, 1), false, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(size / 5);
			mPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText((int) (Math.min(progress, 1) * 100) + "%", size / 2, size / 2 + size / 14, mPaint);
		}
	}
}
