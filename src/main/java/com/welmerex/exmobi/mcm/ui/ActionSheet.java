/*
 * Builds a bottom menu inside a title-less Dialog. showMenu creates a vertical panel with one
 * button per added title and a cancel button at the end, sets it as the dialog's content and shows
 * it at the bottom of the screen at full width, over a transparent window background. Items must
 * be added before showMenu, and the panel is rebuilt on each call.
 */
package com.welmerex.exmobi.mcm.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A menu sliding up from the bottom of the screen: one button per item, then a cancel button.
 */
public class ActionSheet {

	public interface MenuItemClickListener {
		void onItemClick(int itemPosition);
	}

	private final Context mContext;
	private final Dialog mDialog;
	private final ArrayList<String> mItems = new ArrayList<String>();
	private String mCancelTitle = "Cancel";
	private MenuItemClickListener mListener;

	public ActionSheet(Context context) {
		mContext = context;
		mDialog = new Dialog(context);
		// Must happen before the content view is set, which showMenu does later.
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void setCancelButtonTitle(String title) {
		mCancelTitle = title;
	}

	public void addItems(String... titles) {
		for (String title : titles) {
			mItems.add(title);
		}
	}

	public void setItemClickListener(MenuItemClickListener listener) {
		mListener = listener;
	}

	public void setCancelableOnTouchMenuOutside(boolean cancelable) {
		mDialog.setCanceledOnTouchOutside(cancelable);
	}

	public void showMenu() {
		LinearLayout panel = new LinearLayout(mContext);
		panel.setOrientation(LinearLayout.VERTICAL);
		// Padding and margins are raw pixels, not scaled for screen density.
		panel.setPadding(16, 16, 16, 16);
		for (int i = 0; i < mItems.size(); i++) {
			// Copied into a final local so each listener reports its own index, which follows the
			// order the titles were added.
			final int position = i;
			Button b = addButton(panel, mItems.get(i), Color.WHITE);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses first, so the listener runs with the menu already gone.
					dismissMenu();
					if (mListener != null) {
						mListener.onItemClick(position);
					}
				}
			});
		}
		Button cancel = addButton(panel, mCancelTitle, Color.LTGRAY);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only dismisses; the item listener is not called.
				dismissMenu();
			}
		});
		mDialog.setContentView(panel);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Set after setContentView, so the window spans the screen width and wraps the buttons'
		// height.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.show();
	}

	public void dismissMenu() {
		mDialog.dismiss();
	}

	private Button addButton(LinearLayout panel, String title, int color) {
		Button b = new Button(mContext);
		b.setText(title);
		b.setTextColor(Color.BLACK);
		b.setBackgroundColor(color);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 2;
		panel.addView(b, lp);
		return b;
	}
}
