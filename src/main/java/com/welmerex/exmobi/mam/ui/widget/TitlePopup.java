/*
 * Builds a popup with two equal-width text items, "删除" at index 0 and "清空" at index 1, on a dark
 * grey background. Clicks go to the listener set by setItemOnClickListener, with the item's index.
 * show places the popup centred above an anchor view.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 长按时弹出的删除菜单：第 0 项“删除”本条，第 1 项“清空”全部
 */
public class TitlePopup extends PopupWindow {

	/** 菜单项点击，参数为项序号 */
	public interface OnItemOnClickListener {
		void onItemClick(int position);
	}

	private static final String[] ITEMS = { "删除", "清空" };

	/**
	 * May be null; clicks are then ignored.
	 */
	private OnItemOnClickListener listener;

	public TitlePopup(Context context, int width, int height) {
		super(context);
		setWidth(width);
		setHeight(height);
		// Focusable and outside-touchable, so the popup takes key input and a touch outside it
		// dismisses it.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		LinearLayout layout = new LinearLayout(context);
		for (int i = 0; i < ITEMS.length; i++) {
			// A final copy of the loop index so each item reports its own position.
			final int index = i;
			TextView item = new TextView(context);
			item.setText(ITEMS[i]);
			item.setTextColor(Color.WHITE);
			item.setGravity(Gravity.CENTER);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(index);
					}
				}
			});
			// Width 0 with weight 1 splits the popup width equally between the items.
			layout.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
		setContentView(layout);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		this.listener = listener;
	}

	/** 在 anchor 上方居中弹出 */
	public void show(View anchor) {
		// For a 300 px anchor and a 200 px popup the x offset is 50; the y offset lifts the popup
		// from below the anchor to above it.
		showAsDropDown(anchor, (anchor.getWidth() - getWidth()) / 2, -anchor.getHeight() - getHeight());
	}
}
