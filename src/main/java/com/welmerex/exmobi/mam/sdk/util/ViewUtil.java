/*
 * Hides the on-screen keyboard that is open for the window holding the given view.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 视图相关的通用方法
 */
public class ViewUtil {

	public static void hideKeyboard(View view) {
		// The window token comes from the view, so the view must be attached to a window for the
		// hide request to reach the right input.
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
