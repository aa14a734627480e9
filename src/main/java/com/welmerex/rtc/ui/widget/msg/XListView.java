/*
 * A ListView that watches each gesture and calls the listener's onRefresh when a downward pull
 * longer than PULL_DP ends while the list is at its top. The mRefreshing flag blocks further
 * refreshes until onRefreshComplete clears it, and setPullRefreshEnable can turn the check off.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that asks for more rows when it is pulled down at its top.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance in dp that starts a refresh. */
	private static final int PULL_DP = 60;

	private IXListViewListener mListener;
	/**
	 * -1 marks that no down event was seen, so an up or cancel without a down counts as a pull of
	 * zero.
	 */
	private float mDownY = -1;
	private boolean mRefreshing;
	private boolean mPullRefreshEnable = true;

	public XListView(Context context) {
		super(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
	}

	private boolean atTop() {
		// At the top means the first row is visible and its top edge is not scrolled above the
		// list; an empty list also counts as at the top.
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Raw screen coordinates keep the distance independent of the list scrolling during
			// the gesture. The pull must exceed 60 dp in pixels, which is 180 px at density 3.
			float pulled = mDownY < 0 ? 0 : ev.getRawY() - mDownY;
			mDownY = -1;
			if (mPullRefreshEnable && !mRefreshing && atTop() && pulled > PULL_DP * getResources().getDisplayMetrics().density
					&& mListener != null) {
				mRefreshing = true;
				mListener.onRefresh();
			}
			break;
		default:
			break;
		}
		// Every event still reaches ListView, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
