/*
 * onDraw splits the height into equal slices, one per letter. onTouchEvent maps the touch y into
 * the same slices and moves the list to the position stored for that letter.
 */
package com.welmerex.evvevik.model.view;

import java.util.HashMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * The letter bar beside the contact list: "#" and A to Z drawn top to bottom; touching a letter
 * scrolls the list to the first contact under it (the positions come from setAlphaIndexer).
 */
public class QuickAlphabeticBar extends View {

	/**
	 * There are 27 entries, and the keys of alphaIndexer must match these strings.
	 */
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private HashMap<String, Integer> alphaIndexer;
	private ListView list;
	private Handler callback;
	/**
	 * A value above 0 replaces the view height when a touch is mapped to a letter.
	 */
	private int hight;

	public QuickAlphabeticBar(Context context) {
		super(context);
	}

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	public void setHight(int hight) {
		this.hight = hight;
	}

	public void setCallback(Handler callback) {
		this.callback = callback;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = (float) getHeight() / LETTERS.length;
		paint.setColor(Color.DKGRAY);
		// The text is 80% of a slice, but at least 8 px. For example, a height of 540 gives slices
		// of 20 and text of 16.
		paint.setTextSize(Math.max(8, step * 0.8f));
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits a fifth of a slice above the slice's bottom.
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - step * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = hight > 0 ? hight : getHeight();
		if (h <= 0) {
			// With no height yet, the event is not consumed.
			return false;
		}
		// For example, h 540 and y 100 give 100/540*27 = 5, which is "E".
		int index = (int) (event.getY() / h * LETTERS.length);
		// The index is clamped so that drags above or below the bar pick "#" or "Z".
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		if (alphaIndexer != null && list != null) {
			Integer position = alphaIndexer.get(LETTERS[index]);
			// Letters with no entry leave the list where it is.
			if (position != null) {
				list.setSelection(position);
			}
		}
		// Consuming the down event keeps the move events of the drag coming here.
		return true;
	}
}
