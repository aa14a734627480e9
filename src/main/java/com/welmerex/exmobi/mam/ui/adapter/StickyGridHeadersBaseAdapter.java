/*
 * Adapter contract for a sticky-header grid that reports its header count, the cells per header
 * and a view for each header.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter {
	public abstract int getCountForHeader(final int header);
	public abstract int getNumHeaders();
	public abstract View getHeaderView(final int position, View convertView, ViewGroup parent);
}
