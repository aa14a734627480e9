/*
 * Keeps the full row list in mData and the rows on screen in mShown. mShown starts as the same
 * list and is replaced by each filter result; count, views and getSelectedItem all read mShown.
 * Filtering scans a copy of mData off the main thread, and the result is published back on the
 * main thread.
 */
package com.welmerex.evvevik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Address suggestions of the write-mail screen. Each row binds the values under from[] to the
 * views to[] of the row layout; the filter keeps the rows where any of those values contains the
 * typed text (case ignored), and a picked row enters its address into the field.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private final LayoutInflater mInflater;
	private final List<HashMap<String, String>> mData;
	private List<HashMap<String, String>> mShown;
	private final int mResource;
	private final String[] mFrom;
	private final int[] mTo;
	private Filter mFilter;

	public AutoCompleteAdapter(Context context, List<HashMap<String, String>> data, int resource,
			String[] from, int[] to) {
		mInflater = LayoutInflater.from(context);
		mData = data;
		mShown = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
	}

	public int getCount() {
		return mShown == null ? 0 : mShown.size();
	}

	public Object getItem(int position) {
		return mShown.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/** The row shown at position, or null when there is none. */
	public Map<String, ?> getSelectedItem(int position) {
		// Checks bounds, so after a filter leaves two rows, position 5 gives null rather than
		// throwing.
		return (mShown != null && position >= 0 && position < mShown.size()) ? mShown.get(position) : null;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		HashMap<String, String> row = mShown.get(position);
		// Pairs keys and views by index and stops at the shorter array.
		for (int i = 0; i < mFrom.length && i < mTo.length; i++) {
			View t = v.findViewById(mTo[i]);
			if (t instanceof TextView) {
				String value = row.get(mFrom[i]);
				((TextView) t).setText(value == null ? "" : value);
			}
		}
		return v;
	}

	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence prefix) {
					List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
					// Null or blank input becomes "", which matches every row that has at least
					// one non-null value under a from key.
					String p = prefix == null ? "" : prefix.toString().trim().toLowerCase(Locale.ROOT);
					// Scans a copy so the loop sees a fixed list of rows.
					for (HashMap<String, String> row : new ArrayList<HashMap<String, String>>(mData)) {
						for (String key : mFrom) {
							String value = row.get(key);
							if (value != null && value.toLowerCase(Locale.ROOT).contains(p)) {
								list.add(row);
								// Stops at the first matching field, so a row is added once even
								// when several fields match.
								break;
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = list;
					results.count = list.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					mShown = (List<HashMap<String, String>>) results.values;
					if (results.count > 0) {
						notifyDataSetChanged();
					} else {
						// With no matches, the data set is reported invalid rather than changed.
						notifyDataSetInvalidated();
					}
				}

				@SuppressWarnings("unchecked")
				@Override
				public CharSequence convertResultToString(Object resultValue) {
					// A picked row puts only its value under the address key into the field, or an
					// empty string when that key is missing.
					String address = ((Map<String, String>) resultValue).get(SentMailbodyActivity.AUTOCOMPLETE_ADDRESS);
					return address == null ? "" : address;
				}
			};
		}
		return mFilter;
	}
}
