/*
 * Draws an image with a coloured ring around it; the ring colour is set from outside and starts
 * invisible.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带圆形外圈的图片，外圈颜色表示应用状态（安装、更新、打开）
 */
public class RoundImageView extends ImageView {

	private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		// Colour 0 is fully transparent, so no ring is visible until setOutsideColor is called.
		ring.setColor(0);
	}

	public void setOutsideColor(int color) {
		ring.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The radius is reduced by a full stroke width so the ring stays inside the smaller of
		// width and height, e.g. 100 px wide and 4 px stroke gives radius 46.
		float r = Math.min(getWidth(), getHeight()) / 2f - ring.getStrokeWidth();
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ring);
	}
}
