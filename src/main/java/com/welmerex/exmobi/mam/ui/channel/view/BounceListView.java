/*
 * Makes the list bounce past its top and bottom by always allowing over-scroll and capping it at a
 * fixed distance.
 */
package com.welmerex.exmobi.mam.ui.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 频道列表：到顶、到底时可回弹的 ListView
 */
public class BounceListView extends ListView {

	private static final int MAX_OVERSCROLL = 100;

	public BounceListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Over-scroll is allowed even when the content fits, so short lists bounce too.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit is replaced, with 100 px whatever the density; the horizontal
		// limit passes through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX,
				MAX_OVERSCROLL, isTouchEvent);
	}
}
