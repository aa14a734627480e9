/*
 * Callback with one method, onSingleTapUp, taking no arguments.
 */
package com.welmerex.exmobi.mam.ui.widget;

/**
 * 列表单击的回调
 */
public interface ListViewonSingleTapUpListenner {

	void onSingleTapUp();
}
