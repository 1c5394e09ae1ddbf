/*
 * Stacks a header label, the subclass's scrollable view and a footer label vertically, and turns a
 * vertical drag at either end of that view into a refresh request. onInterceptTouchEvent decides
 * when a drag starts and takes over the gesture. onTouchEvent then updates the label and, on a
 * release past the threshold, shows the refreshing text and calls the listener. While refreshing,
 * new drags are blocked until onRefreshComplete is called.
 */
package com.ku6.duanku.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新/上拉加载的基类：列表在顶部时下拉、在底部时上拉，松手超过阈值即刷新
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 手指移动距离与拉出距离之比 */
	private static final float FRICTION = 2.0f;
	/** 触发刷新的拉出距离(dp) */
	private static final int REFRESH_DISTANCE_DP = 60;

	protected T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener mOnRefreshListener;

	/**
	 * Set before the labels are created, because createLabel pads them with this value.
	 */
	private final int mTouchSlop;
	private final float mRefreshDistance;
	private float mInitialMotionY;
	private boolean mIsBeingDragged;
	private boolean mIsRefreshing;
	private boolean mPullFromTop = true;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2.0 this is 120 px, and with FRICTION 2 the finger must travel more than 240
		// px.
		mRefreshDistance = REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
		mHeaderView = createLabel(context);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Called from this constructor, so subclass fields are not yet initialized when it runs.
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(context, mRefreshableView);
		mFooterView = createLabel(context);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = mTouchSlop;
		label.setPadding(padding, padding, padding, padding);
		label.setVisibility(View.GONE);
		return label;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 列表是否已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 列表是否已在底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	protected void addRefreshableView(Context context, T refreshableView) {
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 最近一次刷新是否为下拉（否则为上拉）
	 */
	public boolean hasPullFromTop() {
		return mPullFromTop;
	}

	/**
	 * 只显示正在刷新，不回调监听
	 */
	public void setRefreshing() {
		// mIsRefreshing is set as well, so drags stay blocked until onRefreshComplete.
		mPullFromTop = true;
		showRefreshing();
	}

	public void onRefreshComplete() {
		mIsRefreshing = false;
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.GONE);
	}

	private void showRefreshing() {
		mIsRefreshing = true;
		TextView label = mPullFromTop ? mHeaderView : mFooterView;
		label.setText(mPullFromTop ? "正在刷新..." : "正在加载...");
		label.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture measures from its own down point and starts as not dragged.
			mInitialMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsRefreshing && !mIsBeingDragged) {
				float dy = event.getY() - mInitialMotionY;
				// The drag must pass the touch slop while the view is at that edge; this also
				// fixes the direction for the rest of the gesture.
				if (dy > mTouchSlop && isReadyForPullDown()) {
					mIsBeingDragged = true;
					mPullFromTop = true;
				} else if (dy < -mTouchSlop && isReadyForPullUp()) {
					mIsBeingDragged = true;
					mPullFromTop = false;
				}
			}
			break;
		}
		// Returning true takes the rest of the gesture away from the child view and sends it to
		// onTouchEvent.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsBeingDragged) {
			return false;
		}
		// Measured from the down point, so the slop travelled before the drag started also counts.
		float distance = Math.abs(event.getY() - mInitialMotionY) / FRICTION;
		TextView label = mPullFromTop ? mHeaderView : mFooterView;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (distance > mRefreshDistance) {
				label.setText("松开刷新");
			} else {
				label.setText(mPullFromTop ? "下拉刷新" : "上拉加载更多");
			}
			label.setVisibility(View.VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			// A cancel never refreshes, even past the threshold.
			if (event.getAction() == MotionEvent.ACTION_UP && distance > mRefreshDistance) {
				showRefreshing();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				label.setVisibility(View.GONE);
			}
			break;
		}
		return true;
	}
}
