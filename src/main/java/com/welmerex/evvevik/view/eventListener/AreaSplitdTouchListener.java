/*
 * Splits a view's width into side-by-side areas sized by the constructor's weights and reports
 * which area a press or release lands in. onTouch does nothing more when beforeSplit returns true;
 * otherwise it turns the touch x into a share of the width. Down and up go to touchDownArea and
 * touchUpArea. Anything those leave unconsumed, and every other action, goes to onTouchElse.
 */
package com.welmerex.evvevik.view.eventListener;

import android.view.MotionEvent;
import android.view.View;

public abstract class AreaSplitdTouchListener implements View.OnTouchListener {
	public static int FIRST = 0;
	private float[] scalePercentage;

	public AreaSplitdTouchListener(int[] scale) {
		calculate(scale);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int area;
		boolean consumed = true;

		if (!beforeSplit(v, event)) {
			float positionDelta = event.getX() / v.getWidth();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				area = judgeScale(positionDelta);
				consumed = touchDownArea(area);
				if (!consumed) {
					consumed = onTouchElse(v, event);
				}
				break;
			case MotionEvent.ACTION_UP:
				area = judgeScale(positionDelta);
				consumed = touchUpArea(area);
				if (!consumed) {
					consumed = onTouchElse(v, event);
				}
				break;
			default:
				consumed = onTouchElse(v, event);
				break;
			}
		}
		return consumed;
	}

	// cumulative share of the width that ends each area
	private void calculate(int[] scale) {
		// For weights {1, 2, 1} the sum is 4 and the cumulative bounds become 0.25, 0.75 and 1.0.
		scalePercentage = new float[scale.length];

		float sum = 0;
		for (int i = 0; i < scale.length; i++) {
			sum += scale[i];
		}
		for (int i = 0; i < scale.length; i++) {
			if (i == scale.length) {
				scalePercentage[i] = 1;
			} else {
				if (i == 0) {
					scalePercentage[i] = scale[i] / sum;
				} else {
					scalePercentage[i] = scalePercentage[i - 1]
							+ scale[i] / sum;
				}
			}
		}
	}

	/**
	 * Returns the first area whose bound exceeds the share, so 0.5 gives area 1. A share at or
	 * past the last bound falls back to area 0.
	 */
	private int judgeScale(float positionDelta) {
		for (int i = 0; i < scalePercentage.length; i++) {
			if (positionDelta < scalePercentage[i]) {
				return i;
			}
		}
		return 0;
	}

	public boolean onTouchElse(View v, MotionEvent event) {
		return false;
	}

	public boolean beforeSplit(View v, MotionEvent event) {
		return false;
	}

	protected abstract boolean touchDownArea(int area);

	protected abstract boolean touchUpArea(int area);
}
