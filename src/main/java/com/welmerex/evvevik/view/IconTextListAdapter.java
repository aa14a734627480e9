/*
 * Feeds a list view from a list of IconText items. Each row is a single TextView that shows the
 * item's icon as its left compound drawable. setListItems only swaps the backing list and does not
 * call notifyDataSetChanged, so a list view already showing the adapter needs that call before it
 * sees the new items.
 */
package com.welmerex.evvevik.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the file picker: one row per IconText, its icon left of its text, in the
 * item's text colour.
 */
public class IconTextListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 before setListItems.
	 */
	private List<IconText> mItems = new ArrayList<IconText>();

	public IconTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconText> items) {
		// The list is kept by reference, so later changes to the caller's list show up here.
		mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is reused only when it is a TextView. Every property is set again below, so
		// a recycled row keeps nothing from its old item.
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		IconText item = mItems.get(position);
		// 8 dp in pixels, used both for the padding and for the gap between the icon and the text.
		int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablePadding(pad);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setText(item.getText());
		row.setTextColor(item.getmTextColor());
		return row;
	}
}
