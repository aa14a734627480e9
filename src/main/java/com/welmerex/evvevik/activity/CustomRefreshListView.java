/*
 * Each touch event feeds a small state machine (done, pull, release, refreshing), and showState is
 * where every state change lands, setting the header's text and height together. The pull distance
 * is half the finger travel, measured from where the finger was while the list was at its top. The
 * refreshing state stays until the caller calls onRefreshComplete.
 */
package com.welmerex.evvevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.evvevik.util.ActivityUtil;

/**
 * Mail list with pull to refresh: its first row is a header that grows while the list, scrolled
 * to its top, is pulled down; released past the threshold it calls the OnRefreshListener and
 * stays shown until onRefreshComplete(). Item positions therefore start at 1.
 */
public class CustomRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * These are the values of mState; only showState changes it.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	private final TextView mHeader;
	/**
	 * These sizes are in pixels. With a density of 2 the threshold is 120 px, so the finger must
	 * travel 240 px before a release starts a refresh.
	 */
	private final int mThreshold;
	private final int mPadding;
	private OnRefreshListener mListener;
	private int mState = STATE_DONE;
	/**
	 * A value of -1 means there is no anchor, so no pull is being tracked.
	 */
	private float mStartY = -1;

	public CustomRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mThreshold = (int) (60 * density);
		mPadding = (int) (12 * density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		// The header has no data and is not selectable, so tapping it does nothing.
		addHeaderView(mHeader, null, false);
		showState(STATE_DONE, 0);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Hides the header after a refresh has ended. */
	public void onRefreshComplete() {
		showState(STATE_DONE, 0);
	}

	private void showState(int state, int pull) {
		mState = state;
		// The text is looked up by resource name; when the lookup gives 0, the header keeps its
		// old text.
		String name = state == STATE_REFRESHING ? "R.string.evvevik_refresh_loading"
				: state == STATE_RELEASE ? "R.string.evvevik_refresh_release" : "R.string.evvevik_refresh_pull";
		int id = ActivityUtil.getResourcesIdentifier(getContext(), name);
		if (id != 0) {
			mHeader.setText(id);
		}
		if (state == STATE_DONE) {
			mHeader.setPadding(0, 0, 0, 0);
			mHeader.setHeight(0);
			mHeader.setVisibility(GONE);
		} else {
			mHeader.setVisibility(VISIBLE);
			mHeader.setPadding(0, mPadding, 0, mPadding);
			mHeader.setMinimumHeight(0);
			// Math.max keeps the height at 1 or more. While refreshing, the height is fixed at the
			// threshold.
			mHeader.setHeight(state == STATE_REFRESHING ? mThreshold : Math.max(pull, 1));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				break;
			}
			// If a drag starts lower down the list, it becomes a pull once the top row comes into
			// view.
			if (mStartY < 0 && getFirstVisiblePosition() == 0) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				// For example, a start of 100 and a y of 340 give a pull of 120, which reaches the
				// threshold at a density of 2.
				int pull = (int) ((ev.getY() - mStartY) / 2);
				if (pull > 0) {
					showState(pull >= mThreshold ? STATE_RELEASE : STATE_PULL, pull);
					setSelection(0);
					// The event is consumed so the list does not scroll, and setSelection keeps
					// the header in view.
					return true;
				}
				// Moving back above the anchor collapses the header.
				showState(STATE_DONE, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		// A cancel in the release state also starts a refresh.
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == STATE_RELEASE) {
				showState(STATE_REFRESHING, 0);
				if (mListener != null) {
					// With no listener, the header stays in the refreshing state until
					// onRefreshComplete is called.
					mListener.onRefresh();
				}
			} else if (mState == STATE_PULL) {
				showState(STATE_DONE, 0);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
