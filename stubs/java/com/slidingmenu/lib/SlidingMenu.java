package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library (not served by any registry under this package): a small
 * working replacement holding a menu view behind the content view. Opening slides the content
 * right, leaving behindOffset pixels of it visible; a tap on that visible strip closes the menu.
 * The menu is shown at once (no sliding animation), so the fade and touch-mode settings are kept
 * but change nothing.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenListener {
		void onOpen();
	}

	private View menu;
	private View content;
	private boolean menuShowing;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private boolean fadeEnabled;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener openListener;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View v) {
		if (menu != null) {
			removeView(menu);
		}
		menu = v;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		if (content != null) {
			removeView(content);
		}
		content = v;
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		place();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = resId == 0 ? 0 : getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = resId == 0 ? null : getResources().getDrawable(resId);
		setWillNotDraw(shadow == null);
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		place();
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showMenu() {
		if (menuShowing) {
			return;
		}
		menuShowing = true;
		place();
		if (openListener != null) {
			openListener.onOpen();
		}
	}

	public void showContent() {
		menuShowing = false;
		place();
	}

	private int menuWidth() {
		int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, w - behindOffset);
	}

	private void place() {
		if (menu != null) {
			menu.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		}
		if (content != null) {
			content.setTranslationX(menuShowing ? menuWidth() : 0);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the menu is open, a touch on the visible strip of the content closes it.
		if (menuShowing && content != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= content.getTranslationX()) {
			showContent();
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (menuShowing && shadow != null && content != null && shadowWidth > 0) {
			int left = (int) content.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
