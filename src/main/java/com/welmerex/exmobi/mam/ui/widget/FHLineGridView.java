/*
 * Draws thin grey divider lines on each cell's right and bottom edges after the grid's children
 * are drawn.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 格子之间画分隔线的 GridView（工作台应用与模块）
 */
public class FHLineGridView extends GridView {

	private final Paint line = new Paint();

	public FHLineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		line.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		// Width 1 is in pixels, so the line keeps its thickness on every screen density.
		line.setStrokeWidth(1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the lines are painted over them.
		super.dispatchDraw(canvas);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Only right and bottom edges are drawn; neighbouring cells' edges together give an
			// inner grid without a double line.
			canvas.drawLine(c.getRight(), c.getTop(), c.getRight(), c.getBottom(), line);
			canvas.drawLine(c.getLeft(), c.getBottom(), c.getRight(), c.getBottom(), line);
		}
	}
}
