/*
 * Draws a 3x3 lock pad sized to the shorter side of the view and turns touch strokes into a digit
 * string. Touch events fill path and lastX/lastY, and onDraw reads them. markError only changes
 * the colour, and the next ACTION_DOWN resets it.
 */
package com.welmerex.mobileark.mam.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture-lock pad: nine points in a 3x3 grid. A stroke through the points is reported on
 * lift as the digits of the points in order ("0".."8"); markError shows the stroke in red until
 * the next touch.
 */
public class GestureView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final List<Integer> path = new ArrayList<Integer>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener listener;
	private boolean error;
	private float lastX = -1, lastY = -1;

	public GestureView(Context context) {
		super(context);
	}

	public GestureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener l) {
		listener = l;
	}

	public void markError() {
		error = true;
		invalidate();
	}

	/**
	 * Side of one grid cell; a view that is not square uses its top-left square, so a 300x450 view
	 * gives 100.
	 */
	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	/**
	 * Centre x of point i, taken from column i % 3; for example, i = 5 is column 2, so its centre
	 * is 2.5 cells across.
	 */
	private float cx(int i) {
		return (i % 3 + 0.5f) * cell();
	}

	private float cy(int i) {
		return (i / 3 + 0.5f) * cell();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.clear();
			error = false;
			// the point under the finger counts too
		case MotionEvent.ACTION_MOVE:
			lastX = e.getX();
			lastY = e.getY();
			float c = cell();
			// c > 0 skips the hit test before the view has been laid out.
			for (int i = 0; i < 9 && c > 0; i++) {
				float dx = lastX - cx(i), dy = lastY - cy(i);
				// A point is hit when the finger is within a third of a cell of its centre
				// (squared distance below c*c/9), which is 33.3 px for a 100 px cell. Each point
				// joins the path only once, so no digit repeats.
				if (!path.contains(i) && dx * dx + dy * dy < c * c / 9) {
					path.add(i);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// lastX = -1 hides the trailing line from the last point to the finger.
			lastX = -1;
			// A stroke that touched no point reports nothing.
			if (!path.isEmpty() && listener != null) {
				StringBuilder sb = new StringBuilder();
				for (int i : path) {
					sb.append(i);
				}
				listener.onComplete(sb.toString());
			}
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float c = cell();
		int color = error ? Color.RED : Color.rgb(0x33, 0x99, 0xff);
		paint.setStrokeWidth(c / 20);
		for (int i = 0; i < 9; i++) {
			paint.setStyle(path.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
			paint.setColor(path.contains(i) ? color : Color.GRAY);
			canvas.drawCircle(cx(i), cy(i), c / 6, paint);
		}
		paint.setColor(color);
		for (int k = 1; k < path.size(); k++) {
			canvas.drawLine(cx(path.get(k - 1)), cy(path.get(k - 1)), cx(path.get(k)), cy(path.get(k)), paint);
		}
		if (lastX >= 0 && !path.isEmpty()) {
			int p = path.get(path.size() - 1);
			canvas.drawLine(cx(p), cy(p), lastX, lastY, paint);
		}
	}
}
