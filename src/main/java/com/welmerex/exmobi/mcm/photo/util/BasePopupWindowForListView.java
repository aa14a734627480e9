/*
 * A PopupWindow base that stores its content view, context and data list. Its constructor then
 * calls the subclass hooks in a fixed order: beforeInitWeNeedSomeParams with no arguments, init,
 * initViews, initEvents.
 */
package com.welmerex.exmobi.mcm.photo.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * A popup window over a list: subclasses bind its views and events from the content view.
 */
public abstract class BasePopupWindowForListView<T> extends PopupWindow {

	protected View mContentView;
	protected Context context;
	protected List<T> mDatas;

	public BasePopupWindowForListView(View contentView, int width, int height, boolean focusable, List<T> datas) {
		super(contentView, width, height, focusable);
		this.mContentView = contentView;
		this.context = contentView.getContext();
		this.mDatas = datas;
		// These hooks run from the superclass constructor, before the subclass's own field
		// initialisers, so they may rely only on the fields set above.
		beforeInitWeNeedSomeParams();
		// A background is set so that, with outside touch turned on, a tap outside dismisses the
		// popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
		init();
		initViews();
		initEvents();
	}

	public abstract void init();

	public abstract void initViews();

	public abstract void initEvents();

	protected abstract void beforeInitWeNeedSomeParams(Object... params);

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}
}
