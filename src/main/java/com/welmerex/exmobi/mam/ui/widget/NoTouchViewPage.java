/*
 * A ViewPager that ignores all touches, so pages change only when code sets the current item.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能滑动翻页的 ViewPager，只由页签切换
 */
public class NoTouchViewPage extends ViewPager {

	public NoTouchViewPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false means swipes are never handled as page drags.
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting lets touches pass to the page's own children.
		return false;
	}
}
