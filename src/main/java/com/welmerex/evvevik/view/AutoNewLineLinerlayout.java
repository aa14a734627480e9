/*
 * Measures and places the visible children in rows. onMeasure and onLayout use the same wrap rule,
 * so positions match the measured size: a child moves to a new row only when it is not first in
 * its row and its right edge would pass the available width. GONE children take no space. Each row
 * is as tall as its tallest child, and children sit edge to edge with no gaps.
 */
package com.welmerex.evvevik.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout of the write-mail screen: its children (address buttons) are placed left to right
 * at their own width and wrap to a new line when the row is full.
 */
public class AutoNewLineLinerlayout extends ViewGroup {

	public AutoNewLineLinerlayout(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// An UNSPECIFIED width means there is no limit, so nothing wraps, and children are
		// measured UNSPECIFIED rather than with a limit of 0 px.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int childSpec = MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
				maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
		int x = 0, y = 0, lineHeight = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int w = child.getMeasuredWidth();
			// The x > 0 test keeps a child wider than the row alone on its own row, with no empty
			// row above it. With maxWidth 300 and children 120, 120 and 100 wide, the third is at
			// x 240, and 240 + 100 is more than 300, so it starts row two at x 0.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			width = Math.max(width, x);
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
		}
		// With an EXACTLY width the view fills that width; otherwise it is as wide as its widest
		// row.
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? maxWidth : width;
		// The height is the sum of the finished rows plus the height of the last row.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(y + lineHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Here the row limit is the width this view was laid out at, not the measure spec.
		int maxWidth = r - l;
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
