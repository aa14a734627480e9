/*
 * Draws a circular progress ring: a full grey circle with a blue arc over it whose sweep follows a
 * stored fraction from 0 to 1.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形下载进度：灰色底环上按进度（0 到 1）画蓝色弧
 */
public class HoloCircularProgressBar extends View {

	private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	/**
	 * Always within 0..1 once set through setProgress; starts at 0, so a new bar shows only the
	 * grey ring.
	 */
	private float progress;

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 3 dp in pixels, e.g. 9 px at density 3; both paints share it so the arc covers the ring
		// exactly.
		float stroke = 3 * context.getResources().getDisplayMetrics().density;
		background.setStyle(Paint.Style.STROKE);
		background.setStrokeWidth(stroke);
		background.setColor(Color.LTGRAY);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setColor(Color.rgb(0x33, 0x99, 0xE5));
	}

	/** 进度，超出 0..1 的取边界值 */
	public void setProgress(float progress) {
		// Clamps out-of-range input: 1.5 becomes 1 and -0.2 becomes 0; invalidate then requests a
		// redraw.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = background.getStrokeWidth() / 2;
		// Inset by half the stroke so the stroke, centred on the oval's edge, is not clipped by
		// the view bounds.
		bounds.set(half, half, getWidth() - half, getHeight() - half);
		canvas.drawOval(bounds, background);
		// Starts at -90 degrees, twelve o'clock, and sweeps clockwise; progress 0.25 gives a
		// 90-degree arc.
		canvas.drawArc(bounds, -90, 360 * progress, false, progressPaint);
	}
}
