/*
 * Adapter contract that gives each item a header id and provides a view for each header.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter  extends ListAdapter {
	public abstract long getHeaderId(final int position);
	public abstract View getHeaderView(final int position, View convertView, ViewGroup parent);
}
