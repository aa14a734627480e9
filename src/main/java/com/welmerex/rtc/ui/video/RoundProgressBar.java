/*
 * Draws a light grey full ring with a blue arc on top whose sweep follows the progress clamped to
 * 0..100. setProgress redraws through postInvalidate, so it can be called from any thread.
 */
package com.welmerex.rtc.ui.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, 0..100.
 */
public class RoundProgressBar extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mProgress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	public synchronized void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(100, progress));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke grows with the width but is never thinner than 4 px, and the oval is inset by
		// it so the ring stays inside the view. For example, a width of 120 gives a stroke of 10.
		float stroke = Math.max(4, getWidth() / 12f);
		mPaint.setStrokeWidth(stroke);
		RectF oval = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x1e, 0x90, 0xff));
		// The arc starts at -90 degrees, which is twelve o'clock. A progress of 25 sweeps 90
		// degrees.
		canvas.drawArc(oval, -90, 360 * mProgress / 100f, false, mPaint);
	}
}
