/*
 * Shows strings, given directly or loaded from an array resource, as a simple list inside a
 * dialog. A tap closes the dialog first and then hands the tapped position to the listener, if one
 * is set.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * A dialog that lists choices; a tap reports the chosen position and closes it.
 */
public class ECListDialog extends Dialog {

	public interface OnDialogItemClickListener {
		void onDialogItemClick(Dialog d, int position);
	}

	public ListView mListView;
	private OnDialogItemClickListener mListener;

	public ECListDialog(Context context, int arrayRes) {
		// Loads the string array from resources and delegates to the array constructor.
		this(context, context.getResources().getStringArray(arrayRes));
	}

	public ECListDialog(Context context, String[] items) {
		super(context);
		mListView = new ListView(context);
		mListView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed even when no listener is set, so every tap closes it.
				dismiss();
				if (mListener != null) {
					mListener.onDialogItemClick(ECListDialog.this, position);
				}
			}
		});
		setContentView(mListView);
	}

	public void setOnDialogItemClickListener(OnDialogItemClickListener listener) {
		mListener = listener;
	}
}
