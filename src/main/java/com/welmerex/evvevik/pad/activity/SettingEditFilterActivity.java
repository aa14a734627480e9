/*
 * Edits two filter lists, a black list and a white list, that arrive as "|"-separated strings in
 * the intent extras, and hands the edited lists back to the caller. onCreate splits the extras
 * into blackItems and whiteItems. initHeader then wires the back and OK labels, and initViews
 * builds one ViewPager page per list, each a column of editable rows. Two tab labels and the pager
 * stay in step: tapping a label moves the pager, and swiping recolours the labels. Pressing OK
 * joins the non-blank rows back into "|" strings under the same extra keys, sets the result and
 * finishes; back only finishes.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

public class SettingEditFilterActivity extends BaseActivity {
	private static final int FILTERTYPE = 100; // 返回给调用方的结果码
	private LinearLayout mBlackListLayout;
	private LinearLayout mWhiteListLayout;

	private List<View> mListViews;
	private ViewPager mPager;
	/**
	 * Parsed entries from the incoming extras. initViews reads them once to seed the rows; after
	 * that, edits live only in the row EditTexts, never in these lists.
	 */
	private ArrayList<String> blackItems = new ArrayList<String>(0);
	private ArrayList<String> whiteItems = new ArrayList<String>(0);
	/**
	 * Set by onStop when the app has left the foreground, and cleared by onRestart when it shows
	 * the alert, so each trip to the background yields at most one alert.
	 */
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because Android rejects feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every layout, id, drawable and string in this class is looked up through ActivityUtil
		// from a name string rather than a compiled constant.
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(),
				"R.layout.evvevik_layout_setting_mailfilter"));
		// The activity stays in this shared list until onDestroy removes it.
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.add(this);
		}
		// Bundle.getString returns null for a missing key, so both values may end up null; the
		// null checks below skip parsing in that case.
		String whitestring = "";
		String blackstring = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				whitestring = bundle.getString("whitelist");
				blackstring = bundle.getString("blacklist");
			}
		}

		if (whitestring != null) {
			// The pipe is escaped because split takes a regex, where a bare "|" means alternation.
			// Example: "a||b|" splits to ["a","","b"] (split drops trailing empties), and the
			// length check keeps only a and b; an empty extra "" yields [""] and adds nothing.
			String[] whiters = whitestring.split("\\|");
			if (whiters != null && whiters.length > 0) {
				for (int i = 0; i < whiters.length; i++) {
					if (whiters[i].length() > 0)
						whiteItems.add(whiters[i]);
				}
			}
		}
		if (blackstring != null) {
			String[] blackers = blackstring.split("\\|");
			if (blackers != null && blackers.length > 0) {
				for (int i = 0; i < blackers.length; i++) {
					if (blackers[i].length() > 0)
						blackItems.add(blackers[i]);
				}
			}
		}

		// initHeader runs before mBlackListLayout exists, which works because the OK handler reads
		// the layouts only when clicked, after initViews has set them.
		initHeader();
		initViews();
	}

	private void initViews() {
		TextView mBlackList = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_blacklist"));
		// The black tab label starts in the selected style, matching the pager page 0 chosen at
		// the end of this method.
		mBlackList.setBackgroundResource(ActivityUtil.getResourcesIdentifier(
				this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
		// Tapping a label gives it the selected drawable, gives the other label the plain one, and
		// moves the pager; onPageSelected repeats the same styling.
		mBlackList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView text = (TextView) findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_blacklist"));
				text.setBackgroundResource(ActivityUtil
						.getResourcesIdentifier(SettingEditFilterActivity.this,
								"R.drawable.evvevik_setting_mailfilter_addmore_s"));
				text = (TextView) findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_whitelist"));
				text.setBackgroundResource(ActivityUtil
						.getResourcesIdentifier(SettingEditFilterActivity.this,
								"R.drawable.evvevik_setting_mailfilter_addmore"));
				mPager.setCurrentItem(0);
			}
		});

		TextView mWhiteList = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_whitelist"));
		mWhiteList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView text = (TextView) findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_whitelist"));
				text.setBackgroundResource(ActivityUtil
						.getResourcesIdentifier(SettingEditFilterActivity.this,
								"R.drawable.evvevik_setting_mailfilter_addmore_s"));
				text = (TextView) findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_blacklist"));
				text.setBackgroundResource(ActivityUtil
						.getResourcesIdentifier(SettingEditFilterActivity.this,
								"R.drawable.evvevik_setting_mailfilter_addmore"));
				mPager.setCurrentItem(1);
			}
		});

		final LayoutInflater mInflater = getLayoutInflater();
		// Both pages are inflated from the same tab layout, so they contain identical ids. Each
		// button and list is therefore looked up on its own tab view rather than on the activity,
		// which would find only one of them.
		View blackTab = mInflater.inflate(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(),
				"R.layout.evvevik_layout_setting_mailfilter_tab"), null);
		Button blackAdd = (Button) blackTab.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_filter_addmore"));
		mBlackListLayout = (LinearLayout) blackTab.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_filter_list"));
		// Seeds one row per stored entry, skipping entries that are blank after trim.
		for (String item : blackItems) {
			if (item != null && item.trim().length() > 0) {
				final View addmore = mInflater.inflate(
						ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.layout.evvevik_layout_setting_mailfilter_additem"),
						null);
				mBlackListLayout.addView(addmore);
				final EditText tv = (EditText) addmore.findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_filter_addmore_edit"));
				tv.setText(item);
				// A long press on the row's text removes its whole row, which is captured as
				// final; saveSettings then simply no longer sees the row.
				tv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						mBlackListLayout.removeView(addmore);
						return true;
					}
				});
			}
		}

		blackAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new blank row is added only when every existing row has text, so each list
				// holds at most one empty row.
				if (isAddable(mBlackListLayout)) {
					final View addmore = mInflater.inflate(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.layout.evvevik_layout_setting_mailfilter_additem"),
							null);
					mBlackListLayout.addView(addmore);
					final EditText tv = (EditText) addmore
							.findViewById(ActivityUtil
									.getResourcesIdentifier(
											getApplicationContext(),
											"R.id.evvevik_setting_filter_addmore_edit"));
					// Focus goes to the new row so the user can type into it at once.
					tv.requestFocus();
					tv.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							mBlackListLayout.removeView(addmore);
							return true;
						}
					});
				}
			}
		});

		View whiteTab = mInflater.inflate(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(),
				"R.layout.evvevik_layout_setting_mailfilter_tab"), null);
		Button whiteAdd = (Button) whiteTab.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_filter_addmore"));
		mWhiteListLayout = (LinearLayout) whiteTab.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_filter_list"));
		for (String item : whiteItems) {
			if (item != null && item.trim().length() > 0) {
				final View addmore = mInflater.inflate(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.layout.evvevik_layout_setting_mailfilter_additem"), null);
				mWhiteListLayout.addView(addmore);
				final EditText tv = (EditText) addmore.findViewById(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.id.evvevik_setting_filter_addmore_edit"));
				tv.setText(item);
				tv.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						mWhiteListLayout.removeView(addmore);
						return true;
					}
				});
			}
		}

		whiteAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAddable(mWhiteListLayout)) {
					final View addmore = mInflater.inflate(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.layout.evvevik_layout_setting_mailfilter_additem"),
							null);
					mWhiteListLayout.addView(addmore);
					final EditText tv = (EditText) addmore
							.findViewById(ActivityUtil
									.getResourcesIdentifier(
											getApplicationContext(),
											"R.id.evvevik_setting_filter_addmore_edit"));
					tv.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							mWhiteListLayout.removeView(addmore);
							return true;
						}
					});
					tv.requestFocus();
				}
			}
		});

		// The tab listeners above use mPager, which is only assigned here; that is fine because
		// they run only on click, after initViews returns.
		mPager = (ViewPager) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_setting_filter_pager"));
		mListViews = new ArrayList<View>();
		mListViews.add(blackTab);
		mListViews.add(whiteTab);

		mPager.setAdapter(new ViewPagerAdapter(mListViews));
		// Only onPageSelected matters: it keeps the label styles correct when the page changes by
		// swiping, not just by tapping a label.
		mPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					TextView text = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_setting_blacklist"));
					text.setBackgroundResource(ActivityUtil
							.getResourcesIdentifier(
									SettingEditFilterActivity.this,
									"R.drawable.evvevik_setting_mailfilter_addmore_s"));
					text = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_setting_whitelist"));
					text.setBackgroundResource(ActivityUtil
							.getResourcesIdentifier(
									SettingEditFilterActivity.this,
									"R.drawable.evvevik_setting_mailfilter_addmore"));
				} else if (position == 1) {
					TextView text = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_setting_whitelist"));
					text.setBackgroundResource(ActivityUtil
							.getResourcesIdentifier(
									SettingEditFilterActivity.this,
									"R.drawable.evvevik_setting_mailfilter_addmore_s"));
					text = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_setting_blacklist"));
					text.setBackgroundResource(ActivityUtil
							.getResourcesIdentifier(
									SettingEditFilterActivity.this,
									"R.drawable.evvevik_setting_mailfilter_addmore"));
				}
			}
		});
		mPager.setCurrentItem(0);

	}

	/**
	 * Returns true only if every row's EditText holds non-blank text after trimming; a list with
	 * no rows returns true. Example: rows "x" and "  " give true &= true, then true &= false, so
	 * the result is false.
	 */
	private boolean isAddable(LinearLayout list) {
		boolean canAdd = true;
		int count = list.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = list.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.evvevik_setting_filter_addmore_edit"));
			// Children without the edit id are ignored rather than counted as blank.
			if (tv != null) {
				canAdd &= tv.getText().toString().trim().length() > 0;
			}
		}
		return canAdd;
	}

	private void initHeader() {
		TextView goBackText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_left"));
		goBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text"));
		headTitle.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_edit_filter_text")));

		TextView headSave = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_ok")));
		// saveSettings always returns true at present, so OK always closes the screen after
		// setting the result.
		headSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveSettings()) {
					exit();
				}
			}
		});
	}

	private void exit() {
		finish();
	}

	/**
	 * Builds each list by walking the rows in display order, so the saved order is the order shown
	 * on screen.
	 */
	private boolean saveSettings() {
		String blackList = "";

		int count = mBlackListLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mBlackListLayout.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.evvevik_setting_filter_addmore_edit"));
			if (tv != null) {
				String item = tv.getText().toString().trim();
				if (item != null && item.length() > 0) {
					// The separator is chosen by child index: rows "a" and "b" give "a" + "|" at
					// i=0, then "b" alone at i=1 (the last index), for "a|b".
					if (i == count - 1)
						blackList += item;
					else
						blackList += item + "|";
				}
			}
		}

		String whiteList = "";
		count = mWhiteListLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mWhiteListLayout.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.id.evvevik_setting_filter_addmore_edit"));
			if (tv != null) {
				String item = tv.getText().toString().trim();
				if (item != null && item.length() > 0) {
					if (i == count - 1)
						whiteList += item;
					else
						whiteList += item + "|";
				}
			}
		}

		Intent intent = new Intent();
		// These keys match the ones onCreate reads, so the result can be passed straight back in
		// to edit again.
		intent.putExtra("whitelist", whiteList);
		intent.putExtra("blacklist", blackList);
		// FILTERTYPE is used as the result code instead of RESULT_OK, so the caller must check for
		// this value.
		setResult(FILTERTYPE, intent);
		return true;
	}

	/**
	 * Serves the fixed list of two prebuilt page views; each view is its own page key, which is
	 * why isViewFromObject compares by identity.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> mViewList;

		public ViewPagerAdapter(List<View> views) {
			mViewList = views;
		}

		/**
		 * Only detaches the view. The view itself is kept in mViewList with its rows intact, so it
		 * can be re-added later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return (mViewList != null ? mViewList.size() : 0);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved; the row contents live only in the views themselves.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is consumed here so the alert appears once per return from the background, not
		// on every restart.
		if (isbackground) {
			isbackground = false;
			// The dialog's click listener does nothing, and the final argument 3 is passed to
			// DialogUtil unchanged.
			DialogUtil.showofflineLoginAlert(SettingEditFilterActivity.this,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}, 3);
		}
	}

	@Override
	protected void onStop() {
		// The foreground check runs before super.onStop, and it marks the activity only when the
		// whole app, not just this screen, has left the foreground.
		if (!ActivityUtil.isAppOnForeground(SettingEditFilterActivity.this)) {
			isbackground = true;
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate, so the shared list keeps no reference to the
		// destroyed activity.
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
	}
}
