package com.welmerex.rtc.ui.widget.msg;

import android.view.View;

import java.util.List;

/**
 * Pages of a panel, one view each: the app-management pager adapter under the name the chat panels use.
 */
public class ViewPagerAdapter extends com.welmerex.exmobi.mam.ui.widget.ViewPagerAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
