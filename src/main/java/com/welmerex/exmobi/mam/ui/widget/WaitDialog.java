/*
 * Builds and updates a simple waiting dialog: a spinner with tip text beside it in a horizontal
 * row. SetLoadingDialogTip later finds the text by walking the dialog's content views.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;

/**
 * 转圈加提示文字的等待框
 */
public class WaitDialog {

	public static Dialog createLoadingDialog(Context context, String tip) {
		// The dialog is returned unshown; callers show and dismiss it.
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int pad = ActivityUtil.dip2px(context, 16);
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		text.setText(tip);
		layout.addView(text);
		dialog.setContentView(layout);
		// Not cancelable, so the back key does not close it; only a dismiss call does.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 改变等待框的提示文字 */
	public static void SetLoadingDialogTip(Dialog dialog, String tip) {
		// Searches from the window's content frame, so only views inside the dialog are visited.
		View content = dialog.findViewById(android.R.id.content);
		if (content instanceof ViewGroup) {
			setTip((ViewGroup) content, tip);
		}
	}

	/**
	 * Recursive depth-first walk; every TextView found gets the tip, not just the first, and the
	 * ProgressBar, being neither, is skipped.
	 */
	private static void setTip(ViewGroup group, String tip) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setText(tip);
			} else if (v instanceof ViewGroup) {
				setTip((ViewGroup) v, tip);
			}
		}
	}
}
