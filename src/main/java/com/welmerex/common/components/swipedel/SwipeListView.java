/*
 * Intercepts horizontal drags and slides the touched row's content with scrollTo, between 0 and
 * the right view width; at most one row stays open. A down on any other row first closes the open
 * row and consumes that touch. With the width left at 0, the clamp holds every row at 0.
 */
package com.welmerex.common.components.swipedel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A list whose rows slide left under a horizontal drag to show an action area of the right view
 * width at their end. A row is laid out as wide as the list plus that area.
 */
public class SwipeListView extends ListView {
	private int mRightViewWidth;
	private float mDownX;
	private float mDownY;
	private View mTouchedRow;
	private View mOpenRow;
	private boolean mSwiping;
	private final int mTouchSlop;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRightViewWidth(int width) {
		mRightViewWidth = width;
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	/** Slides the open row back. */
	public void hideRight() {
		if (mOpenRow != null) {
			mOpenRow.scrollTo(0, 0);
			mOpenRow = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			// The row under the finger, found by converting the adapter position to a child index;
			// null over empty space.
			mTouchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// Closing another row takes the whole gesture, so the tap does not reach the row it
			// landed on.
			if (mOpenRow != null && mOpenRow != mTouchedRow) {
				hideRight();
				return true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
			mSwiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A drag counts as horizontal once it passes the touch slop and moves more across than up
		// or down.
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchedRow != null && (mSwiping || (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)))) {
			mSwiping = true;
			int start = mTouchedRow == mOpenRow ? mRightViewWidth : 0;
			// The offset is clamped to [0, width]. With width 200, a closed row dragged 150 px
			// left gives 150; an open row dragged 120 px right gives 200 - 120 = 80.
			int x = (int) Math.max(0, Math.min(mRightViewWidth, start + mDownX - ev.getX()));
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				mTouchedRow.scrollTo(x, 0);
			} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				// Released past half the width, the row snaps open; otherwise it shuts. So 150 of
				// 200 opens and 80 closes.
				boolean open = x > mRightViewWidth / 2;
				mTouchedRow.scrollTo(open ? mRightViewWidth : 0, 0);
				mOpenRow = open ? mTouchedRow : null;
				mSwiping = false;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
