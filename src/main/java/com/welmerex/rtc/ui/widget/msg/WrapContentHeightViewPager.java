/*
 * A ViewPager whose height is measured as an exact value. That value is the one from setHeight
 * when it is positive, or else the tallest child measured at its natural height. setHeight
 * requests a new layout so the change takes effect.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager as tall as the height set on it, or else as its tallest page.
 */
public class WrapContentHeightViewPager extends ViewPager {
	private int mHeight;

	public WrapContentHeightViewPager(Context context) {
		super(context);
	}

	public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHeight(int px) {
		mHeight = px;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = mHeight;
		// Zero or negative means no height is set. Each child is measured with unbounded height,
		// so pages of 200 and 260 px give 260.
		if (height <= 0) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
		}
		// With no children and no set height, this measures as exactly 0.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
