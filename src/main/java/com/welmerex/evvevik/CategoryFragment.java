/*
 * Builds its view in code: a dark column with the account line on top and a single-choice folder
 * list below. TYPES and LABELS are parallel arrays, so row i shows LABELS[i] and reports TYPES[i].
 * updateMailAccount may arrive before or after the view exists. Its values are stored, and show()
 * applies them whenever the views are present, including once from onCreateView.
 */
package com.welmerex.evvevik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.evvevik.util.ActivityUtil;

/**
 * Side menu of the mailbox list: the current mail account above the folders. A tap on a folder
 * broadcasts evvevik_categoryfragment_itemselected_broadcast with the folder's box type (3 inbox,
 * 4 starred, 5 trash, 0 sent, 1 send failed, 2 drafts, 6 settings), which the main screen handles.
 */
public class CategoryFragment extends Fragment {

	public static final String ITEMSELECTED_BROADCAST = "evvevik_categoryfragment_itemselected_broadcast";
	public static final String CLICKEDITEM_TAG = "evvevik_categoryfragment_clickeditem_integer_tag";

	/**
	 * Must stay in the same order as LABELS; for example, a tap on row 2 sends 5.
	 */
	private static final int[] TYPES = { 3, 4, 5, 0, 1, 2, 6 };
	/**
	 * Resource names looked up at run time through ActivityUtil.getResourcesIdentifier rather than
	 * compiled ids.
	 */
	private static final String[] LABELS = { "R.string.evvevik_inbox", "R.string.evvevik_mark",
			"R.string.evvevik_trash", "R.string.evvevik_outbox", "R.string.evvevik_sendfailed",
			"R.string.evvevik_draft", "R.string.evvevik_category_setting" };

	private Activity mActivity;
	private TextView mAccountView;
	private ListView mListView;
	private String mMailAccount = "";
	/**
	 * Starts at 3, so the first row is checked until told otherwise.
	 */
	private int mBoxType = 3;

	public CategoryFragment() {
	}

	/**
	 * Holds the activity for use even before onAttach, which then replaces it.
	 */
	public CategoryFragment(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(0x33, 0x3a, 0x44));
		// 12 dp in pixels, for example 24 at density 2.
		int pad = (int) (12 * mActivity.getResources().getDisplayMetrics().density);
		mAccountView = new TextView(mActivity);
		mAccountView.setTextColor(Color.WHITE);
		mAccountView.setPadding(pad, pad, pad, pad);
		root.addView(mAccountView);
		String[] labels = new String[LABELS.length];
		for (int i = 0; i < LABELS.length; i++) {
			labels[i] = mActivity.getString(ActivityUtil.getResourcesIdentifier(mActivity, LABELS[i]));
		}
		mListView = new ListView(mActivity);
		// Single choice makes setItemChecked move the highlight off the old row, and the activated
		// row layout draws it.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mListView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_activated_1, labels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView v = (TextView) super.getView(position, convertView, parent);
				v.setTextColor(Color.WHITE);
				return v;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ITEMSELECTED_BROADCAST);
				// Limits the broadcast to receivers in this app's package.
				intent.setPackage(mActivity.getPackageName());
				intent.putExtra(CLICKEDITEM_TAG, TYPES[position]);
				mActivity.sendBroadcast(intent);
			}
		});
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		show();
		return root;
	}

	/** Shows the account whose folders are listed and marks the folder of boxType. */
	public void updateMailAccount(String mailAccount, int boxType) {
		mMailAccount = mailAccount == null ? "" : mailAccount;
		mBoxType = boxType;
		show();
	}

	private void show() {
		// Before onCreateView the views are null; the stored values are shown once the views
		// exist.
		if (mAccountView == null) {
			return;
		}
		// An empty account shows the all-mailboxes label instead.
		mAccountView.setText(mMailAccount.length() > 0 ? mMailAccount
				: mActivity.getString(ActivityUtil.getResourcesIdentifier(mActivity, "R.string.evvevik_allmailbox")));
		for (int i = 0; i < TYPES.length; i++) {
			// A box type that matches no row leaves the current highlight as it was.
			if (TYPES[i] == mBoxType) {
				mListView.setItemChecked(i, true);
			}
		}
	}
}
