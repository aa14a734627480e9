/*
 * Serves a fixed list of ready-made views as pager pages; each page object is the view itself.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以给定的视图为页的 PagerAdapter
 */
public class ViewPagerAdapter extends PagerAdapter {

	private final List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity check, because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		// A view that still has a parent is not added again, since adding a child that has a
		// parent throws IllegalStateException.
		if (v.getParent() == null) {
			container.addView(v);
		}
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page so it can be added again when the pager instantiates it later.
		container.removeView((View) object);
	}
}
