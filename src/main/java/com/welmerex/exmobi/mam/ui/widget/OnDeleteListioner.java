/*
 * Callback with two methods: a per-position delete check and onBack.
 */
package com.welmerex.exmobi.mam.ui.widget;

/**
 * 列表行能否删除的询问与返回的回调
 */
public interface OnDeleteListioner {

	boolean isCandelete(int position);

	void onBack();
}
