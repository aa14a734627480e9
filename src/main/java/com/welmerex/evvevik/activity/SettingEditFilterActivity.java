/*
 * Lets the user edit two lists of filter entries on two pages of a ViewPager and hands the edited
 * lists back to the caller. onCreate splits the "blacklist" and "whitelist" extras on "|" into
 * bitems and witems. initHeader wires the back and OK header buttons. initViews turns each entry
 * into an EditText row and wires the add buttons, long-press removal and the tab highlighting. On
 * OK, saveSettings reads the rows back, joins them with "|" and sets them as the result with code
 * 100. The activity adds itself to ActivityUtil.activityList while alive and shows an alert when
 * it restarts after the app went to the background.
 */
package com.welmerex.evvevik.activity;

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

	private LinearLayout mBlackListLayout;
	private LinearLayout mWhiteListLayout;

	private List<View> mListViews;
	private ViewPager mPager;

	/**
	 * Filled only in onCreate and read only by initViews to seed the rows; after that the row
	 * views, not these lists, hold the current entries.
	 */
	private ArrayList<String> bitems = new ArrayList<String>(0);
	private ArrayList<String> witems = new ArrayList<String>(0);
	/**
	 * Set by onStop when the app is no longer in the foreground, and read and cleared by
	 * onRestart.
	 */
	private boolean isbackground = false;
	/**
	 * Result code passed to setResult, so the caller must test for this value rather than
	 * RESULT_OK.
	 */
	private static final int FILTERTYPE = 100;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.layout.evvevik_layout_setting_mailfilter"));
		if ( null != ActivityUtil.activityList )
		{
			ActivityUtil.activityList.add(this);
		}
		// init data from intent extras
		Intent intent = getIntent();
		// Bundle.getString returns null for a missing key, so these may become null despite the ""
		// default, hence the null checks below.
		String whitestring = "";
		String blackstring = "";

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				whitestring = bundle.getString("whitelist");
				blackstring = bundle.getString("blacklist");
			}
		}
		if (whitestring != null) {
			// split takes a regex, so the pipe must be escaped; "a||b|" gives ["a","","b"]
			// (trailing empties dropped), and the length check drops the middle empty part,
			// leaving a and b; whitespace-only parts are kept here but skipped in initViews.
			String[] whiters = whitestring.split("\\|");
			if (whiters != null && whiters.length > 0) {
				for (int i = 0; i < whiters.length; i++) {
					if (whiters[i].length() > 0) {
						witems.add(whiters[i]);
					}
				}
			}

		}

		if (blackstring != null) {
			String[] whiters = blackstring.split("\\|");
			if (whiters != null && whiters.length > 0) {
				for (int i = 0; i < whiters.length; i++) {
					if (whiters[i].length() > 0) {
						bitems.add(whiters[i]);
					}
				}
			}
		}
		initHeader();
		initViews();

	}

	private void initViews() {
		TextView mBlackList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_blacklist"));
		// The black tab starts with the _s drawable to match the pager starting on page 0; the
		// white tab keeps its layout background until a switch happens.
		mBlackList
				.setBackgroundResource(ActivityUtil.getResourcesIdentifier(this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
		// Tab click swaps the two tab backgrounds and moves the pager; onPageSelected applies the
		// same backgrounds when the page changes.
		mBlackList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mBlackList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.id.evvevik_setting_blacklist"));
				mBlackList
						.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
				TextView mWhiteList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.id.evvevik_setting_whitelist"));
				mWhiteList
						.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore"));
				// mPager is assigned further down in initViews, but a click can only arrive after
				// initViews has returned, so it is set by then.
				mPager.setCurrentItem(0);
			}
		});
		TextView mWhiteList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_whitelist"));
		mWhiteList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView mWhiteList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.id.evvevik_setting_whitelist"));
				mWhiteList
						.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
				TextView mBlackList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.id.evvevik_setting_blacklist"));
				mBlackList
						.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore"));
				mPager.setCurrentItem(1);
			}
		});
		// The same tab layout is inflated twice with no parent, giving two separate trees that
		// share view ids, so every lookup below is scoped to blackTab or whiteTab rather than the
		// activity.
		final LayoutInflater mInflater = getLayoutInflater();
		View blackTab = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.layout.evvevik_layout_setting_mailfilter_tab"), null);
		Button blackAdd = (Button) blackTab.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore"));
		mBlackListLayout = (LinearLayout) blackTab.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_list"));
		for (String item : bitems) {
			// Trimmed check drops entries that are only whitespace, so no blank rows are created
			// from the extras.
			if (item != null && item.trim().length() > 0) {
				final View addmore = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.layout.evvevik_layout_setting_mailfilter_additem"), null);
				mBlackListLayout.addView(addmore);
				EditText tv = (EditText) addmore.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore_edit"));
				tv.setText(item);
				// Long-press on the text field removes its whole row; the row is captured as a
				// final local so each listener removes its own row.
				tv.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						mBlackListLayout.removeView(addmore);
						return true;
					}
				});
			}
		}
		blackAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isAddable allows a new row only when every existing row has text, so at most one
				// blank row exists per list; the new row gets focus.
				if (isAddable(mBlackListLayout)) {
					final View addmore = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
			                "R.layout.evvevik_layout_setting_mailfilter_additem"), null);
					mBlackListLayout.addView(addmore);

					EditText tv = (EditText) addmore.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore_edit"));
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
		View whiteTab = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.layout.evvevik_layout_setting_mailfilter_tab"), null);
		Button whiteAdd = (Button) whiteTab.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore"));
		mWhiteListLayout = (LinearLayout) whiteTab.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_list"));
		for (String item : witems) {
			if (item != null && item.trim().length() > 0) {
				final View addmore = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
		                "R.layout.evvevik_layout_setting_mailfilter_additem"), null);
				mWhiteListLayout.addView(addmore);
				EditText tv = (EditText) addmore.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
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
		whiteAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAddable(mWhiteListLayout)) {
					final View addmore = mInflater.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
			                "R.layout.evvevik_layout_setting_mailfilter_additem"), null);
					mWhiteListLayout.addView(addmore);
					EditText tv = (EditText) addmore.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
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
		// The order of mListViews fixes the page indices: 0 is the black page and 1 the white
		// page, matching the tab clicks and onPageSelected.
		mPager = (ViewPager) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_pager"));
		mListViews = new ArrayList<View>();
		mListViews.add(blackTab);
		mListViews.add(whiteTab);
		mPager.setAdapter(new ViewPagerAdapter(mListViews));
		mPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist because the adapter holds exactly two views.
				if (position == 0) {
					TextView mBlackList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_blacklist"));
					mBlackList
							.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
					TextView mWhiteList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_whitelist"));
					mWhiteList
							.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore"));
				} else if (position == 1) {
					TextView mWhiteList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_whitelist"));
					mWhiteList
							.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore_s"));
					TextView mBlackList = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_blacklist"));
					mBlackList
							.setBackgroundResource(ActivityUtil.getResourcesIdentifier(SettingEditFilterActivity.this, "R.drawable.evvevik_setting_mailfilter_addmore"));
				}
			}

		});
		// Starting on page 0 matches the backgrounds set above; if the pager is already on page 0,
		// onPageSelected may not fire, so those initial backgrounds are what show.
		mPager.setCurrentItem(0);

	}

	/**
	 * Returns true only when every row's text field holds non-whitespace text; an empty layout
	 * gives true, and rows "a" and "  " give false. Children without the edit id are ignored.
	 */
	private boolean isAddable(LinearLayout mlayout) {
		int count = mlayout.getChildCount();
		boolean canAdd = true;
		for (int i = 0; i < count; ++i) {
			final View child = mlayout.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore_edit"));
			if (tv != null) {
				canAdd = canAdd && (tv.getText().toString().trim().length() > 0);
			}
		}
		return canAdd;
	}

	/**
	 * Back finishes without calling setResult, so the caller gets RESULT_CANCELED; OK sets the
	 * result first and then finishes.
	 */
	private void initHeader() {

		TextView goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.setting_text_left"));
		goBackText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exit();
			}
		});

		TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.setting_text"));
		headTitle.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_edit_filter_text")));
		TextView headSave = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_ok")));
		headSave.setOnClickListener(new View.OnClickListener() {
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
	 * Rebuilds both lists from the live rows, trimming each entry and skipping blank ones. A "|"
	 * follows each kept entry unless its row is the last child, so rows "a","b","" give "a|b|";
	 * the split in onCreate ignores such empty parts. Always returns true.
	 */
	private boolean saveSettings() {
		String blackList = "";
		int count = mBlackListLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = mBlackListLayout.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore_edit"));
			if (tv != null) {
				String item = tv.getText().toString().trim();
				if (item != null && item.length() > 0) {
					if (i == count - 1) {
						blackList += item;
					} else {
						blackList += item + "|";
					}
				}
			}
		}

		String whiteList = "";
		count = mWhiteListLayout.getChildCount();
		for (int i = 0; i < count; ++i) {
			final View child = mWhiteListLayout.getChildAt(i);
			EditText tv = (EditText) child.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
                "R.id.evvevik_setting_filter_addmore_edit"));
			if (tv != null) {
				String item = tv.getText().toString().trim();
				if (item != null && item.length() > 0) {
					if (i == count - 1) {
						whiteList += item;
					} else {
						whiteList += item + "|";
					}
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("whitelist", whiteList);
		intent.putExtra("blacklist", blackList);

		// The caller reads the strings from the "whitelist" and "blacklist" extras of this intent.
		setResult(FILTERTYPE, intent);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is true only if onStop saw the app leave the foreground; it is cleared first so
		// the alert shows once per return. The listener does nothing, and 3 is passed through to
		// DialogUtil as is.
		if (isbackground) {
			isbackground = false;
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

		// Checked before super.onStop so the flag is in place before onRestart runs.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( null != ActivityUtil.activityList )
		{
			// Undoes the registration made in onCreate.
			ActivityUtil.activityList.remove(this);
		}
	}

	/**
	 * Serves the fixed list of two pages. Each page's view object is kept and reused, so rows
	 * typed on a page survive when the pager removes and re-adds that page. The view itself is
	 * returned as the page key and matched by identity in isViewFromObject. saveState returns
	 * null, so no pager state is saved.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private List<View> mViewList;

		public ViewPagerAdapter(List<View> views) {
			mViewList = views;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return (mViewList != null) ? mViewList.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}


}
