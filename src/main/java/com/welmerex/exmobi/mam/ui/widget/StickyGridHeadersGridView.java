/*
 * A GridView subclass that adds only the layout-inflation constructor.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 分组的格子列表，数据来自 StickyGridHeadersBaseAdapter；格子按组顺序排列。
 */
public class StickyGridHeadersGridView extends GridView {

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
