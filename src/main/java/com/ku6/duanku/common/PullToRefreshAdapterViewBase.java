/*
 * Adds empty-view handling and edge detection for AbsListView-based pull-to-refresh. The list sits
 * inside a FrameLayout so that an inflated empty view can share its space, and tapping that view
 * fires the no-data listener. The two readiness checks tell the base class when a drag may start.
 */
package com.ku6.duanku.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 列表类的下拉刷新：列表外包一层 FrameLayout 放空视图，点击空视图回调无数据监听
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public interface OnRefreshNoDataListener {
		void onRefresh();
	}

	/**
	 * These fields must have no initializers: the base constructor calls addRefreshableView before
	 * this class's initializers run, and an initializer would wipe the holder it sets.
	 */
	private FrameLayout mRefreshableViewHolder;
	private View mEmptyView;
	private OnRefreshNoDataListener mOnRefreshNoDataListener;

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(refreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Zero height with weight 1 makes the holder fill the space between the header and footer
		// labels.
		addView(mRefreshableViewHolder, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	public void setOnRefreshNoDataListener(OnRefreshNoDataListener listener) {
		mOnRefreshNoDataListener = listener;
	}

	public void setEmptyView(int layoutResId) {
		setEmptyView(layoutResId, null);
	}

	/**
	 * 列表为空时显示该布局；text 不为 null 时显示在布局中的文字控件上
	 */
	public void setEmptyView(int layoutResId, String text) {
		// Removing the old view first keeps repeated calls from stacking empty views.
		if (mEmptyView != null) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}
		mEmptyView = LayoutInflater.from(getContext()).inflate(layoutResId, mRefreshableViewHolder, false);
		TextView textView = findTextView(mEmptyView);
		if (text != null && textView != null) {
			textView.setText(text);
		}
		mEmptyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnRefreshNoDataListener != null) {
					mOnRefreshNoDataListener.onRefresh();
				}
			}
		});
		mRefreshableViewHolder.addView(mEmptyView);
		// The list then shows this view in its place whenever its adapter is empty.
		mRefreshableView.setEmptyView(mEmptyView);
	}

	/**
	 * A depth-first search; the first TextView found is the one that gets the text.
	 */
	private static TextView findTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView textView = findTextView(group.getChildAt(i));
				if (textView != null) {
					return textView;
				}
			}
		}
		return null;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// An empty list counts as being at both edges, so pulling either way still works on it.
		if (mRefreshableView.getCount() == 0) {
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		// The list is at the top only when item 0 is the first child and its top is not scrolled
		// above the top padding.
		return mRefreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		int count = mRefreshableView.getCount();
		if (count == 0) {
			return true;
		}
		View last = mRefreshableView.getChildAt(mRefreshableView.getChildCount() - 1);
		return mRefreshableView.getLastVisiblePosition() == count - 1 && last != null
				&& last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
	}
}
