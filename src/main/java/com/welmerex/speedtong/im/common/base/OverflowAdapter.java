/*
 * Copies the menu entries from the array into a list, dropping null slots. Positions therefore
 * refer to the compacted list, not to the array indexes. Each row is a padded TextView showing the
 * entry's title.
 */
package com.welmerex.speedtong.im.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The entries of the list screen's "+" menu; empty slots are left out. */
public class OverflowAdapter extends BaseAdapter {

	public static class OverflowItem {
		private final String title;

		public OverflowItem(String title) {
			this.title = title;
		}

		public String getTitle() { return title; }
	}

	private final Context mContext;
	private final List<OverflowItem> mItems = new ArrayList<OverflowItem>();

	public OverflowAdapter(Context context, OverflowItem[] items) {
		mContext = context;
		for (OverflowItem i : items) {
			// For example, {A, null, B} gives two rows, and tapping B reports position 1.
			if (i != null) {
				mItems.add(i);
			}
		}
	}

	public int getCount() { return mItems.size(); }

	public Object getItem(int position) { return mItems.get(position); }

	public long getItemId(int position) { return position; }

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only TextView rows are reused; any other recycled view is replaced by a new TextView.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		// The padding is in raw pixels, not dp.
		tv.setPadding(24, 16, 24, 16);
		tv.setText(mItems.get(position).getTitle());
		return tv;
	}
}
