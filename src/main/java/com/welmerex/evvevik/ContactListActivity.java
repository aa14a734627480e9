/*
 * Shows a checkable list of contact email addresses and returns the checked ones to the caller.
 * onCreate reads the caller's earlier selection from the intent and creates mRefreshMails, and
 * then init starts a worker thread that fills mEmailList. The worker turns each contact's
 * semicolon-separated addresses from ContactManager into separate rows, appends entries from
 * PMailObject and sorts the result. It then posts FEFRESH_CONTACT, and the handler builds the
 * adapter, marks the earlier selection and wires the buttons. Selection lives in each row's
 * isSelected flag, which the adapter, the select-all button and the OK handler all read. Typing in
 * the search box scrolls to the first row whose pinyin, name or email starts with the typed text.
 */
package com.welmerex.evvevik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.model.view.QuickAlphabeticBar;
import com.welmerex.evvevik.pminterface.ContactDetails;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListActivity extends BaseActivity {
	/**
	 * Extra key used both ways: onCreate reads the caller's selected contacts under it, and the OK
	 * handler puts the new selection under it in the result intent.
	 */
	public static final String CONTACT_RESULTS_SELECTED_LIST = "contact_results_selected_list";
	public static final String CONTACT_RESULTS_ADDED_LIST = "contact_results_added_list";
	public static final String CONTACT_RESULTS_DELETED_LIST = "contact_results_deleted_list";

	private TextView mOkButton = null;
	private TextView mSelectButton = null;
	private ListView mContactList = null;
	private ContactAdapter mContactAdapter = null;
	/**
	 * Row data, filled on the worker thread in readContacts and read on the UI thread; onDestroy
	 * clears it and sets it to null, which is why the adapter and helpers null-check it.
	 */
	private ArrayList<ContactDetails> mEmailList = new ArrayList<ContactDetails>();
	private Handler mRefreshMails = null;
	private QuickAlphabeticBar mAlpha;
	/**
	 * Set by onStop when the whole app has left the foreground, and consumed once by onRestart to
	 * show the offline login dialog.
	 */
	private boolean isbackground = false;
	/**
	 * Only a message whose what equals this code rebuilds the list; any message sent to
	 * mRefreshMails hides the progress bar.
	 */
	private static final int FEFRESH_CONTACT = 0X000000C8;
	/**
	 * Contacts passed in by the caller; getInitSelectState rewrites their emails in place, and the
	 * OK handler removes entries whose email matches a row.
	 */
	private ArrayList<ContactDetails> mOrgSelectedContacts;
	
	private AutoCompleteTextView mAutoCompleteSearch;
	
	private ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.layout.evvevik_contactlist_layout"));
		// Registers in the shared activity list; onDestroy removes it again.
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.add(this);
		}

		Intent intent = getIntent();

		if (intent != null) {
			Bundle b = intent.getExtras();
			if (b != null) {

				mOrgSelectedContacts = b
						.getParcelableArrayList(CONTACT_RESULTS_SELECTED_LIST);

				// The extras are emptied once the list has been read; mOrgSelectedContacts still
				// holds its own reference to the list.
				b.clear();
			}
		}
		// initHandler must run first, because the thread started in init posts to mRefreshMails
		// and would hit a null handler otherwise.
		initHandler();
		init();
	}

	/**
	 * Scans rows in list order and returns the first index whose pinyin, name or email starts with
	 * key, ignoring case; within a row the fields are tried in that order. Example: key "li"
	 * against rows [name "Anna", email "lily@x"] returns 0 through the email. An empty key matches
	 * the first row that has any non-null field, because indexOf("") is 0. Returns -1 for an empty
	 * or null list or when nothing matches.
	 */
	private int firstIndex(String key) {
		if (mEmailList == null || mEmailList.size() <= 0)
			return -1;
		int count = mEmailList.size();
		ContactDetails temp;
		String temppinyin;
		String tempname;
		String addr;
		for (int i = 0; i < count; i++) {
			temp = mEmailList.get(i);
			temppinyin = temp.pinyin;
			if (temppinyin != null) {
				if (temppinyin.toLowerCase().indexOf(key.toLowerCase()) == 0) {
					return i;
				}
			}
			tempname = temp.name;
			if (tempname != null) {
				if (tempname.toLowerCase().indexOf(key.toLowerCase()) == 0) {
					return i;
				}
			}

			addr = temp.email;
			if (addr != null) {
				if (addr.toLowerCase().indexOf(key.toLowerCase()) == 0) {
					return i;
				}
			}
		}
		return -1;
	}

	private void initHeader() {
		// The left header button just finishes the activity without setting a result.
		TextView mGoBackTextBtn = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_left"));
		mGoBackTextBtn.setText(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_goBack"));
		mGoBackTextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle
				.setText(getString(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_select_contact")));
	}

	private void init() {
		// The spinner shows until contacts are known to exist, either cached in ContactManager or
		// loaded by the refresh message.
		progressBar = (ProgressBar) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.progressBar1"));
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}

		initHeader();

		mAlpha = (QuickAlphabeticBar) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.fast_scroller"));
		// Created on the UI thread, so the alphabet bar's callback messages are handled there; the
		// bar is hidden when arg1 is less than arg2 and shown otherwise.
		Handler Updatamalpha = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg != null) {
					if (msg.arg1 < msg.arg2) {
						mAlpha.setVisibility(View.INVISIBLE);
					} else {
						mAlpha.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		mAlpha.setCallback(Updatamalpha);
		mAutoCompleteSearch = (AutoCompleteTextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.searchAutoCompleteTextView"));
		mAutoCompleteSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mAutoCompleteSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Before the first refresh message the list view is not yet assigned, so typing
				// does nothing until then.
				if (mContactList == null) {
					return;
				}
				int positionpinyin;
				positionpinyin = firstIndex(s.toString());
				if (positionpinyin > -1) {
					// Puts the first matching row at the top of the visible list; with no match
					// the scroll position is left as is.
					mContactList.setSelectionFromTop(positionpinyin, 0);
				}
			}
		});

		ContactManager mng = ContactManager.getInstance();
		// If ContactManager already has contacts cached, the spinner is hidden right away instead
		// of waiting for the worker thread.
		if(mng.getContactList()!= null && mng.getContactList().size()>0){
			if (progressBar != null) {
				progressBar.setVisibility(View.INVISIBLE);
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					long starttime = System.currentTimeMillis();
					readContacts();
					long endtime = System.currentTimeMillis();
					Message msg = new Message();
					msg.what = FEFRESH_CONTACT;
					// A fast load is posted with a 150 ms delay and a slow one at once. Example: a
					// read that takes 100 ms refreshes about 150 ms later, and one that takes 400
					// ms refreshes immediately.
					if (endtime - starttime < 250) {
						mRefreshMails.sendMessageDelayed(msg, 150);
					} else {
						mRefreshMails.sendMessage(msg);
					}

				} catch (Exception e) {
				}
			}
		}).start();
		
	}
	
	/**
	 * Runs on the worker thread and rebuilds mEmailList from scratch; exceptions are logged, and
	 * whatever rows were added before the failure stay in the list.
	 */
	private void readContacts() {
		mEmailList.clear();
		try {

			ContactManager mng = ContactManager.getInstance();
			
			// The manager reloads only when it has no list or at most 1000 entries; a larger
			// cached list is used as is.
			if(mng.getContactList()== null || mng.getContactList().size()<=1000){
				mng.initInboxItems(this, null);
			}
			ArrayList<Contactinfo> contacts = (ArrayList<Contactinfo>) mng
					.getContactList();
			if (contacts != null) {
				for (int i = 0; i < contacts.size(); i++) {
					Contactinfo eachcontactinfo = contacts.get(i);
					String contactemail = eachcontactinfo.getEmail();
					if (contactemail != null) {
						// One row per address. Example: "a@x;b@x" yields two rows that share the
						// contact's pinyin, name, type and department.
						String[] emails = contactemail.split(";");
						if (emails == null) {
							continue;
						}
						for (int j = 0; j < emails.length; j++) {
							ContactDetails item = new ContactDetails();
							item.pinyin = eachcontactinfo.getPinyin();
							item.name = eachcontactinfo.getName();
							item.email = emails[j];
							item.addressType = eachcontactinfo.getType();
							item.dept = eachcontactinfo.getDept();
							mEmailList.add(item);
						}
					}
				}
			}
			ArrayList<ContactDetails> mCDetails = PMailObject.getInstance()
					.getContactsVarDataExchanger();
			if (mCDetails != null && mCDetails.size() > 0) {
				for (ContactDetails k : mCDetails) {
					// contains relies on ContactDetails equality, so an extra entry equal to a row
					// already built from the manager is not added twice.
					if (k != null && !mEmailList.contains(k)) {
						mEmailList.add(k);
					}
				}
			}
			// Sorted by ContactDetails' natural order before the adapter is built, because the
			// adapter records the first row index of each initial letter in this order.
			Collections.sort(mEmailList);

		} catch (Exception ex) {
			Log.e("ContactListActivity.readContacts(): " + ex.getMessage());
		}
	}

	private void initHandler() {
		// Built during onCreate on the UI thread, so handleMessage runs there and can touch views
		// that the worker thread must not.
		mRefreshMails = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if (progressBar != null) {
					progressBar.setVisibility(View.INVISIBLE);
				}

				if (msg.what == FEFRESH_CONTACT) {
					// The adapter's constructor reads the now-filled mEmailList to build the
					// letter index, so it must be created after readContacts has finished.
					mContactAdapter = new ContactAdapter(ContactListActivity.this);

					// Marks the caller's earlier selection before the adapter is attached, so the
					// first draw already shows those rows checked.
					getInitSelectState();
					mContactList = (ListView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.contactlist"));
					
					mContactList.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any touch on the list hides the keyboard and shows the alphabet bar;
							// returning false lets the list still scroll and handle clicks.
							InputMethodManager imemange = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imemange.hideSoftInputFromWindow(
									getWindow().peekDecorView()
											.getWindowToken(), 0);

							mAlpha.setVisibility(View.VISIBLE);
							return false;
						}
					});
					mContactList.setAdapter(mContactAdapter);
					mContactAdapter.notifyDataSetChanged();
					mAlpha.setListView(mContactList);
					// Passes the bar's own current height back to it after the list is attached.
					mAlpha.setHight(mAlpha.getHeight());
					mAlpha.setVisibility(View.VISIBLE);

					mOkButton = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_select_contact_ok"));
					mOkButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Collects the rows whose isSelected is true. It also drops from
							// mOrgSelectedContacts every entry whose email matches some row, but
							// only selectedlist goes into the result. setResult and finish are
							// called from this thread.
							new Thread() {
								@Override
								public void run() {
									ArrayList<ContactDetails> selectedlist = new ArrayList<ContactDetails>();
									if (mEmailList != null) {
										for (int i = 0; i < mEmailList.size(); i++) {
											ContactDetails item = mEmailList
													.get(i);
											if (item.isSelected) {
												selectedlist.add(item);
											}
										}
									}
									Intent intent = new Intent();
									Bundle bundle = new Bundle();

									if (mOrgSelectedContacts != null
											&& !mOrgSelectedContacts.isEmpty()) {
										if (mEmailList != null) {
											Iterator<ContactDetails> itr = mOrgSelectedContacts
													.iterator();
											while (itr.hasNext()) {
												ContactDetails item = itr.next();
												for (ContactDetails k : mEmailList) {
													if (k != null && item != null && item.email != null && 
															k.email != null && k.email.equals(item.email)) {
														itr.remove();
														break;
													}
												}
											}
										}
									}

									bundle.putParcelableArrayList(
											CONTACT_RESULTS_SELECTED_LIST,
											selectedlist);
									intent.putExtras(bundle);
									setResult(RESULT_OK, intent);
									finish();
								}
							}.start();
						}
					});

					mSelectButton = (TextView) findViewById(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.id.evvevik_select_contact_all"));
					mSelectButton.setText(getString(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.string.evvevik_unselect_all")));
					// Stays unclickable until updateOperationButton finds at least one selected
					// row.
					mSelectButton.setClickable(false);
					mSelectButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// unselect all items if any is selected, otherwise select all
							boolean isCurrent = false;
							if (mContactAdapter != null
									&& mContactAdapter.getSelectedCount() > 0) {
								isCurrent = true;
							}
							// setAllSelectState changes only the flags, so notifyDataSetChanged is
							// needed to redraw the visible checkboxes and backgrounds.
							mContactAdapter.setAllSelectState(isCurrent ? false
									: true);
							mContactAdapter.notifyDataSetChanged();
							// update operation buttons
							updateOperationButton();
						}
					});

					// initialize operation buttons
					updateOperationButton();
				}
			}
		};
	}
	
	/**
	 * Normalizes each incoming email in place by removing "<" and ">" and trimming, e.g. "
	 * <bob@x>" becomes "bob@x". It then marks the first row with an exactly equal, case-sensitive
	 * email; later rows with the same address stay unchecked. Returns early when either list is
	 * empty.
	 */
	private void getInitSelectState() {
		if (mEmailList == null || mEmailList.isEmpty()) {
			return;
		}
		if (mOrgSelectedContacts == null || mOrgSelectedContacts.size() <= 0) {
			return;
		}
		int count = mEmailList.size();
		for (ContactDetails address : mOrgSelectedContacts) {
			if (address != null && address.email != null) {
				address.email = address.email.replace("<", "");
				address.email = address.email.replace(">", "");
				address.email = address.email.trim();
				for (int i = 0; i < count; ++i) {
					if (address.email.equals(mEmailList.get(i).email)) {
						mEmailList.get(i).isSelected = true;
						break;
					}
				}
			}
		}
	}

	/**
	 * update operation buttons
	 */
	private void updateOperationButton() {
		// Needs both buttons to be assigned already, which the refresh handler does before it
		// first calls this. With a selection, the OK label is formatted with the count; both
		// branches give the select button the same label.
		if (mContactAdapter != null) {
			int count = mContactAdapter.getSelectedCount();
			if (count > 0) {
				mSelectButton.setText(getString(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_unselect_all")));
				mSelectButton.setClickable(true);
				mOkButton
						.setText(getString(ActivityUtil
								.getResourcesIdentifier(
										getApplicationContext(),
										"R.string.evvevik_select_count_text"),
								count));
			} else {
				mSelectButton.setText(getString(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_unselect_all")));
				mSelectButton.setClickable(false);
				mOkButton.setText(getString(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_ok")));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Later adapter or handler calls see null and fall back to empty behaviour instead of
		// touching stale rows.
		if (mEmailList != null) {
			mEmailList.clear();
			mEmailList = null;
		}

		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
	}

	/**
	 * Returns the upper-case first letter of the string, or "#" if it does not start with a Latin letter.
	 */
	private String getAlpha(String email) {
		if (email == null || email.trim().length() == 0) {
			return "#";
		}
		// Looks only at the first character after trimming and accepts just ASCII letters; " bob"
		// gives "B" and "éva" gives "#".
		char mchar = email.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]");
		if (pattern.matcher(mchar + "").matches()) {
			return (mchar + "").toUpperCase();
		} else {
			return "#";
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Shows the dialog only on the first restart after the app went to the background, then
		// resets the flag; the click listener does nothing.
		if (isbackground) {
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}, 3);
		}
	}

	@Override
	protected void onStop() {
		// Checked before super.onStop, while the app's foreground state still reflects why this
		// activity is stopping.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}

	/**
	 * This class is contact information view cache
	 */
	class ViewContact {
		private ImageView contactcheck = null;
		private TextView name = null;
		private TextView adress = null;
		private TextView dept = null;
		private ImageView leftImage = null;
	}

	/**
	 * Backs the list view directly with the outer mEmailList. Each row's checkbox and background
	 * follow that row's isSelected flag.
	 */
	private class ContactAdapter extends BaseAdapter {
		private Context gcontext = null;
		private LayoutInflater inflater = null;
		private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
		private String[] sections;// 存放存在的汉语拼音首字母

		private int mSelectedColor = Color.parseColor("#E9F0FA");
		private int mUnSelectedColor = Color.parseColor("#F8F8F8");

		public ContactAdapter(Context con) {
			gcontext = con;
			inflater = (LayoutInflater) gcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			alphaIndexer = new HashMap<String, Integer>();
			// This array is replaced further down by the sorted distinct letters, so its initial
			// size has no effect.
			sections = new String[mEmailList != null ? mEmailList.size() : 0];

			// Records the first row index for each initial letter of pinyin, with "#" for null or
			// non-letter pinyin. Example: pinyin "ba", "bo", "chen" gives {B:0, C:2} and sections
			// ["B", "C"].
			for (int i = 0; mEmailList != null && i < mEmailList.size(); i++) {
				// 当前拼音首字母
				String currentStr = getAlpha(mEmailList.get(i).pinyin);
				if (!alphaIndexer.containsKey(currentStr)) {
					alphaIndexer.put(currentStr, i);
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(
					sectionLetters);
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
			// The alphabet bar uses this map to jump the list to a letter's first row.
			mAlpha.setAlphaIndexer(alphaIndexer);
		}

		@Override
		public int getCount() {
			if (mEmailList != null) {
				return mEmailList.size();
			}
			Log.d("mEmailList.size()=0");
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// When the list has been released this returns an Integer 0 rather than a row.
			return mEmailList != null ? mEmailList.get(position) : 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewContact fview;

			// Inflates the row layout once and caches its child views in the tag; recycled views
			// reuse that holder.
			if (convertView == null) {
				fview = new ViewContact();
				convertView = inflater.inflate(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.layout.evvevik_contact_item"), null);
				fview.contactcheck = (ImageView) convertView
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_contact_select"));
				fview.name = (TextView) convertView
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_contact_name"));
				fview.dept = (TextView) convertView
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_contact_dept"));
				fview.adress = (TextView) convertView
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_contact_addr"));
				fview.leftImage = (ImageView) convertView
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_contact_photo"));
				convertView.setTag(fview);
			} else {
				fview = (ViewContact) convertView.getTag();
			}

			final View fconvertView = convertView;
			// A tap anywhere on the row is forwarded to the checkbox, so both paths share one
			// toggle handler.
			fconvertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fview.contactcheck.performClick();
				}
			});

			// A position outside the list leaves the recycled view showing its old contents.
			if (mEmailList != null && position < mEmailList.size()) {
				ContactDetails item = mEmailList.get(position);
				// The listener captures this row's position; a toggle flips isSelected and
				// repaints only this row's background and icon, then refreshes the button texts
				// without notifyDataSetChanged.
				fview.contactcheck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						boolean newValue = mEmailList.get(position).isSelected ? false
								: true;
						mEmailList.get(position).isSelected = newValue;
						if (newValue) {
							fconvertView.setBackgroundColor(mSelectedColor);
						} else {
							fconvertView.setBackgroundColor(mUnSelectedColor);
						}
						fview.contactcheck
								.setImageResource(newValue ? ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.drawable.evvevik_checkbox_fill_checked_login")
										: ActivityUtil
												.getResourcesIdentifier(
														getApplicationContext(),
														"R.drawable.evvevik_checkbox_solid_nochecked_login"));
						// update operation buttons
						updateOperationButton();
					}
				});

				fview.contactcheck
						.setImageResource(mEmailList.get(position).isSelected ? ActivityUtil
								.getResourcesIdentifier(
										getApplicationContext(),
										"R.drawable.evvevik_checkbox_fill_checked_login")
								: ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.drawable.evvevik_checkbox_solid_nochecked_login"));

				if (mEmailList.get(position).isSelected) {
					fconvertView.setBackgroundColor(mSelectedColor);
				} else {
					fconvertView.setBackgroundColor(mUnSelectedColor);
				}

				fview.name.setText(item.name);
				fview.adress.setText(item.email);
				fview.dept.setText(item.dept);
				// Type 2 shows the group icon; type 1 and every other value show the single-person
				// icon.
				switch (item.addressType) {
				case 1:
					fview.leftImage.setImageResource(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.drawable.evvevik_oneperson"));
					break;
				case 2:
					fview.leftImage.setImageResource(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.drawable.evvevik_group"));
					break;
				default:
					fview.leftImage.setImageResource(ActivityUtil
							.getResourcesIdentifier(getApplicationContext(),
									"R.drawable.evvevik_oneperson"));
					break;
				}
			}
			return convertView;
		}

		/**
		 * Changes only the flags; the caller must call notifyDataSetChanged so visible rows
		 * redraw.
		 */
		public void setAllSelectState(boolean isSelected) {
			if (mEmailList != null && !mEmailList.isEmpty()) {
				for (ContactDetails item : mEmailList) {
					item.isSelected = isSelected;
				}
			}
		}

		/**
		 * Counts by scanning every row, so each toggle and button update costs time that grows
		 * with the list length.
		 */
		public int getSelectedCount() {
			int count = 0;
			if (mEmailList != null && !mEmailList.isEmpty()) {
				for (ContactDetails item : mEmailList) {
					if (item.isSelected) {
						count++;
					}
				}
			}
			return count;
		}
	}
}
