package com.welmerex.evvevik.view.eventListener;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Touch listener of a button that reports press and release to pressChange; the touch itself
 * goes on to the button's own handling.
 */
public abstract class PressedChangeListener implements View.OnTouchListener {

	protected Button btnMain;

	public PressedChangeListener(Button btnMain_) {
		btnMain = btnMain_;
	}

	public abstract void pressChange(boolean isTouch);

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pressChange(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pressChange(false);
			break;
		default:
			break;
		}
		return false;
	}
}
