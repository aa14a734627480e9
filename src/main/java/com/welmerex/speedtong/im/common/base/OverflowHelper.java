/*
 * Wraps a focusable PopupWindow around a white ListView. Callers set the items and the click
 * listener, then showAsDropDown anchors the popup under a view. Each setOverflowItems call builds
 * a new adapter.
 */
package com.welmerex.speedtong.im.common.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

/** Shows the "+" menu as a drop-down under a view. */
public class OverflowHelper {

	private final Context mContext;
	private final PopupWindow mPopup;
	private final ListView mList;

	public OverflowHelper(Context context) {
		mContext = context;
		mList = new ListView(context);
		mList.setBackgroundColor(Color.WHITE);
		// The last argument makes the popup focusable, so it takes input while it is shown.
		mPopup = new PopupWindow(mList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOverflowItems(OverflowAdapter.OverflowItem[] items) {
		mList.setAdapter(new OverflowAdapter(mContext, items));
	}

	public void setOnOverflowItemClickListener(AdapterView.OnItemClickListener l) {
		mList.setOnItemClickListener(l);
	}

	public boolean isOverflowShowing() {
		return mPopup.isShowing();
	}

	public void showAsDropDown(View anchor) {
		// Nothing is shown without an anchor, before any items are set, or when every item was
		// null and the list is empty.
		if (anchor != null && mList.getAdapter() != null && mList.getAdapter().getCount() > 0) {
			mPopup.showAsDropDown(anchor);
		}
	}

	public void dismiss() {
		// A tap on an entry does not close the popup by itself; the click listener has to call
		// this.
		mPopup.dismiss();
	}
}
