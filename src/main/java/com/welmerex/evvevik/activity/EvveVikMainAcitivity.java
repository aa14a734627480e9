/*
 * Runs the main mail list screen: it locks orientation, sends the user to EvvevikActivity when no
 * current account is stored, and otherwise builds a list of mails for one folder type and one
 * account. A header lets the user switch accounts by swipe or dialog and enter an edit mode for
 * batch delete, mark-read or restore, and a search box filters the list. Pull-to-refresh calls
 * synMail, which requests mail headers through Services.getMailHead, merges each returned
 * MessageInfo into the local message store, and then pages or fetches bodies. Most handlers share
 * datatype, mailAccount, data, mAdapter and checkedItemsManager. Because initMailList replaces the
 * adapter and the selection manager, handlers call it again after any change.
 */
package com.welmerex.evvevik.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.EvvevikActivity;
import com.welmerex.evvevik.ReceiveActivity;
import com.welmerex.evvevik.SentMailbodyActivity;
import com.welmerex.evvevik.SlidingMenuBaseActivity;
import com.welmerex.evvevik.fragment.ReceivecontentFragment;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.ReqClientConfirmEvt;
import com.welmerex.evvevik.http.event.ReqGetBodyEvt;
import com.welmerex.evvevik.http.event.ReqGetMailExtEvt;
import com.welmerex.evvevik.http.event.ReqGetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspGetmailHeadEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.CheckedItemsManager;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.InboxManager;
import com.welmerex.evvevik.manage.OutboxManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.model.OutMailinfo;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.NetworkUtil;
import com.welmerex.evvevik.util.Utils;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.SlidingMenu.OnOpenListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EvveVikMainAcitivity extends SlidingMenuBaseActivity {

	/**
	 * Items currently listed: Mailinfo objects for datatype 3, 4 and 5, or OutMailinfo objects for
	 * 0, 1 and 2. initMailList replaces this list each time it runs.
	 */
	protected List data = null;
	private CustomRefreshListView mMailList;
	private InboxManager inboxManager = null;
	private OutboxManager outboxManager = null;
	private MailListAdapter mAdapter;
	/**
	 * Folder type being shown: 3, 4 and 5 are loaded through InboxManager, 0, 1 and 2 through
	 * OutboxManager; 6 never becomes a datatype because it only opens settings.
	 */
	private int datatype = 3;
	/**
	 * First visible row saved in onStop and on item clicks, then restored by initMailList after it
	 * rebuilds the adapter.
	 */
	private int scollposition = 0;
	private String mailAccount;
	private int scrolledX = 0;
	private int scrolledY = 0;
	/**
	 * Holds the keys of the selected rows: mail uids (String) for inbox types and sent ids
	 * (Integer) for outbox types. It is recreated, and the selection lost, on every initMailList.
	 */
	protected CheckedItemsManager checkedItemsManager;
	private boolean isEditState = false;

	/**
	 * True between onStop and onRestart; the broadcast receiver skips list refreshes while it is
	 * set.
	 */
	private boolean isStopping = false;
	private BroadcastReceiver broadcastReceiver = null;
	private TextView mDeleteMail;
	private TextView mSignAsReadMail;
	private TextView mSelectAllMail;
	private TextView mUnSelectMail;
	/**
	 * Time of the last back press that showed the exit toast, used for the 2000 ms double-press
	 * exit.
	 */
	private long mExitTime = 0;
	private EditText searchEdit;
	private String searchStr = "";
	/**
	 * Response handler of the current sync; the delayed paging request in synMail passes this
	 * field back to Services.getMailHead.
	 */
	private Handler handler;
	/**
	 * X position of the ACTION_DOWN on the middle title; together with mHeaderMoveX it decides
	 * whether a drag switches account.
	 */
	private float mHeaderDownX = 0;
	private float mHeaderMoveX = 0;
	/**
	 * Accounts for the login account; when there is more than one, a blank MailAccountInfo is
	 * inserted at index 0 to stand for all mailboxes.
	 */
	private List<MailAccountInfo> mMailAccountList;
	/**
	 * Index into mMailAccountList; 0 means all mailboxes only when the placeholder entry is
	 * present.
	 */
	private int mCurrentSelected = 0;
	/**
	 * Lets the offline alert in onStart appear only once per activity instance.
	 */
	private boolean netnotify = true;
	/**
	 * Set in onStop when the app has left the foreground, so onRestart can show the offline-login
	 * alert once.
	 */
	private boolean isbackground = false;

	@Override
	public void onBackPressed() {
		// In edit mode, back leaves edit mode instead of closing the screen.
		if (isEditState) {
			this.updateHeaderLeft();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Any non-null value works here: after a configuration change
		// getLastCustomNonConfigurationInstance returns it, and onCreate then skips the initial
		// sync.
		return "1";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("EvveVikMainAcitivity.onCreate()");
		if (ActivityUtil.isPad(this)) {
			//强制水平屏幕显示界面
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			//强制竖屏显示界面
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		String uaccount = Global.getGlobal().mailPolicy
				.get(AppConstants.currentMail);
		// A blank current account means nobody is set up, so the user is sent to EvvevikActivity
		// and this screen closes before any view is built.
		if (uaccount == null || uaccount.trim().length() == 0) {
			Log.i("EvveVikMainAcitivity.onCreate()--account  == null");
			Intent intent = new Intent(EvveVikMainAcitivity.this,
					EvvevikActivity.class);
			startActivity(intent);
			finish();

		} else {
			// The no-title feature has to be requested before setContentView, or the platform
			// rejects the request.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(ActivityUtil.getResourcesIdentifier(this,
					"R.layout.evvevik_layout_main_activity"));
			// The receivecontent container is present only in layouts that show the mail content
			// beside the list; there a hidden ReceivecontentFragment is placed until a mail is
			// opened.
			if (findViewById(ActivityUtil.getResourcesIdentifier(this,
					"R.id.receivecontent")) != null) {

				FragmentTransaction t = this.getSupportFragmentManager()
						.beginTransaction();
				ReceivecontentFragment receivecontentFragment = new ReceivecontentFragment();

				receivecontentFragment.setHiddendata(true);

				t.add(ActivityUtil.getResourcesIdentifier(this,
						"R.id.receivecontent"), receivecontentFragment);
				t.commit();
			}
			// initMailList runs with datatype 3 and a null account before initHeader, which loads
			// mMailAccountList; the search listener relies on mAdapter, which exists only after
			// initMailList.
			initSearch();
			initMailList(3, null);
			initCreateNewMail();
			initHeader();
			initOptView();

			ActivityUtil.activityList.add(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.welmerex.evvevik.receivedmessage");
			filter.addAction("com.welmerex.evvevik.sendmailmessage");
			filter.addAction("evvevik_categoryfragment_itemselected_broadcast");
			// Null only on a fresh start, so a rotation does not start a second network sync.
			if (this.getLastCustomNonConfigurationInstance() == null) {
				this.synMail();
			}
			broadcastReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					// New mail refreshes the list only while folder type 3 is shown and the
					// activity is not stopped; a sent-mail broadcast refreshes any folder type.
					if ("com.welmerex.evvevik.receivedmessage".equals(action)) {
						if (!isStopping && datatype == 3) {
							updateUIlist();
						}
					} else if (!isStopping
							&& "com.welmerex.evvevik.sendmailmessage".equals(action)) {
						updateUIlist();
					} else if ("evvevik_categoryfragment_itemselected_broadcast".equalsIgnoreCase(action)) {
						// Exceptions from switching category are swallowed so a failed fragment
						// transaction cannot crash the receiver.
						try{
							handleCategoryFragment(intent);
						}catch(IllegalStateException e){
						}catch(Exception e){
						}
					}
				}
			};
			// From Android 13 a runtime-registered receiver must declare whether other apps may
			// send to it; these actions are marked not exported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(broadcastReceiver, filter);
			}
			SlidingMenu sm = this.getSlidingMenu();
			if(sm != null){
				// Opening the sliding menu reloads accounts and the list so the menu and list
				// match the stored data.
				sm.setOnOpenListener(new OnOpenListener() {
					
					@Override
					public void onOpen() {
						updateMailAccount(mailAccount, datatype);
						updateUIlist();
					}
				});
			}
		}

	}

	/**
	 * Runs off the UI thread to load the accounts for the given login account and collect those
	 * whose authStatus is 0. An account with defaultfrom 1 is put at the front. Only the first
	 * collected account is posted, so at most one alert appears per call. The Handler is created
	 * on the calling (UI) thread, so the alert is shown on that thread, and the account address is
	 * used when the display name is empty.
	 */
	private void checkmailstatus(final String mailAccount) {

		final Handler errorHandler = new Handler() {
			public void handleMessage(Message msg) {
				MailAccountInfo mi = (MailAccountInfo) msg.obj;
				if (TextUtils.isEmpty(mi.mailname)) {
					mi.mailname = mi.mailaccount;
				}
				DialogUtil.showsetMailaccountAlert(
						EvveVikMainAcitivity.this, mi.mailname, mi.mailaccount);
			};
		};
		new Thread() {
			public void run() {
				ArrayList<MailAccountInfo> errorList = new ArrayList<MailAccountInfo>();
				List<MailAccountInfo> infos = Services.mailaccountMng.
						getMailAccountInfoListByAccountId(mailAccount);
				for (MailAccountInfo info : infos) {
					if (info.authStatus == 0) {
						if (info.defaultfrom != 1) {
							errorList.add(info);
						} else
							errorList.add(0, info);
					}
				}
				if (errorList.size() > 0) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = errorList.get(0);
					errorHandler.sendMessage(msg);
				}

			};
		}.start();
	}

	/**
	 * Applies a choice from the category menu. It clears the search text, sets the left title to
	 * the folder label with a "〈 " prefix, puts back the hidden content fragment, persists pending
	 * changes and closes the menu. For any type other than 6 it reloads the list, then adjusts the
	 * second batch button for that folder.
	 */
	private void handleCategoryFragment(Intent intent) {

		searchStr = "";
		searchEdit.setText(searchStr);

		int type = intent.getIntExtra(
				"evvevik_categoryfragment_clickeditem_integer_tag", 0);
		final TextView left = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_left"));
		switch (type) {
		case 5:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_trash"));
			left.setText("〈 " + left.getText());
			break;
		case 3:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_inbox"));
			left.setText("〈 " + left.getText());
			break;
		case 0:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_outbox"));
			left.setText("〈 " + left.getText());
			break;
		case 2:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_draft"));
			left.setText("〈 " + left.getText());
			break;
		case 1:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_sendfailed"));
			left.setText("〈 " + left.getText());
			break;
		// Type 6 leaves the title and datatype as they are and opens the pad or phone
		// SettingActivity after 300 ms. The delay lets the menu toggle below start first.
		case 6:
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (ActivityUtil.isPad(EvveVikMainAcitivity.this)) {
						startActivity(new Intent(EvveVikMainAcitivity.this,
								com.welmerex.evvevik.pad.activity.SettingActivity.class));
						overridePendingTransition(0, 0);
					} else {
						startActivity(new Intent(EvveVikMainAcitivity.this,
								SettingActivity.class));
						overridePendingTransition(0, 0);
					}
				}
			}, 300);
			break;
		case 4:
			left.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_mark"));
			left.setText("〈 " + left.getText());
			break;
		default:
			break;
		}

		if (findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.receivecontent")) != null) {
			// 创建新的Fragment
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			ReceivecontentFragment receivecontentFragment = new ReceivecontentFragment();
			// 请务必设置隐藏
			receivecontentFragment.setHiddendata(true);

			t.add(ActivityUtil.getResourcesIdentifier(this,
					"R.id.receivecontent"), receivecontentFragment);
			// 使新的Fragment生效
			t.commit();
		}

		inboxManager.persistDirtyMails();
		updateMailAccount(mailAccount, datatype);

		this.getSlidingMenu().toggle();

		// Assigning datatype before initMailList matters because the click and delete handlers
		// read the field, not the argument.
		if (6 != type) {
			// 重置为选择的type，初始化数据
			datatype = type;
			this.initMailList(datatype, mailAccount);
		}
		// 重置选择状态
		LinearLayout optLayout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_opt_mails"));
		// Inbox and marked folders (3, 4) show mark-as-read, trash (5) shows restore, and outbox
		// folders (0, 1, 2) hide the button. It starts disabled until updateOptText sees a
		// selection.
		if (optLayout != null) {
			if (type == 3 || type == 4) {
				mSignAsReadMail = (TextView) optLayout
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_sign_mails_text"));
				mSignAsReadMail.setText(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_opt_sign_as_read"));
				mSignAsReadMail.setVisibility(TextView.VISIBLE);
			} else if (type == 5) {
				// 将"标记为已读"改变为"恢复"
				mSignAsReadMail = (TextView) optLayout
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_sign_mails_text"));
				mSignAsReadMail.setVisibility(TextView.VISIBLE);
				mSignAsReadMail.setText(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_menubar_recovery"));
			} else if (type == 0 || type == 1 || type == 2) {
				mSignAsReadMail = (TextView) optLayout
						.findViewById(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.id.evvevik_sign_mails_text"));
				mSignAsReadMail.setText(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_opt_sign_as_read"));
				mSignAsReadMail.setVisibility(TextView.GONE);
			}
			// For type 6, mSignAsReadMail still refers to the view found in an earlier call.
			mSignAsReadMail.setEnabled(false);

		}

	}

	/**
	 * Hooks the search box: an InputFilter drops a lone newline so Enter adds no line, and each
	 * text change lowercases the query, hands it to the adapter and clears the selection, because
	 * selected rows may now be filtered out.
	 */
	private void initSearch() {
		searchEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.inbox_searchEditArea"));
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Returning "" replaces the typed text with nothing, while returning null keeps
				// the input as typed.
				if (source.toString().equals("\n"))
					return "";
				return null;
			}
		};
		searchEdit.setFilters(new InputFilter[] { filter });
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchStr = s.toString().toLowerCase();
				mAdapter.setSearchStr(searchStr);
				mAdapter.notifyDataSetChanged();
				checkedItemsManager.clear();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Clears the new-mail notification, warns once if the network is down, and reloads the account
	 * and the manager's data for the current folder.
	 */
	protected void onStart() {
		this.cancelNotification(this);
		if (!NetworkUtil.isNetworkAvailable(this) && netnotify) {
			Utils.showAlert(
					getString(ActivityUtil.getResourcesIdentifier(
							getApplicationContext(), "R.string.evvevik_tip")),
					getString(ActivityUtil.getResourcesIdentifier(
							getApplicationContext(),
							"R.string.evvevik_offlinelogin_notify")), this);

			netnotify = false;
		}

		super.onStart();
		updateMailAccount(mailAccount, datatype);
		// The returned list is discarded; the call only reloads the manager state, while the
		// adapter keeps the list it was given.
		this.initData(datatype, mailAccount);
	}

	protected void onResume() {
		super.onResume();
		// Clearing the box fires the TextWatcher, which also resets the adapter query and the
		// selection.
		searchStr = "";
		searchEdit.setText("");
		if (mAdapter != null) {
			updateMailAccount();
			this.updateUIlist();
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Reloads the account list for the stored current account. It returns early when the stored
	 * list is exactly one longer than the fresh one, which is the case when the all-mailboxes
	 * placeholder sits on top of an unchanged account count. For example, 3 stored entries against
	 * 2 fresh accounts returns at once. Otherwise the list is rebuilt and the selection clamped if
	 * it no longer fits, and the indicator dots are redrawn.
	 */
	private void updateMailAccount() {
		String account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		List<MailAccountInfo> mailAccountList = Services.mailaccountMng
				.getMailAccountInfoListByAccountId(account);

		if (mMailAccountList.size() == mailAccountList.size() + 1)
			return;
		mMailAccountList = mailAccountList;
		if (mMailAccountList != null && mMailAccountList.size() > 1) {
			mMailAccountList.add(0, new MailAccountInfo());
		}
		// Example: index 2 was selected and a reload finds one account, so there is no
		// placeholder, the index becomes 0 and mailAccount becomes that account. With no accounts
		// the index becomes -1 and mailAccount becomes "".
		if (mCurrentSelected >= mMailAccountList.size()) {
			mCurrentSelected = mMailAccountList.size() - 1;

			mailAccount = mCurrentSelected > -1 ? mMailAccountList
					.get(mCurrentSelected).mailaccount : "";

			TextView middle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(
					EvveVikMainAcitivity.this, "R.id.setting_text"));
			// The all-mailboxes title is used only at index 0 while the placeholder exists (size
			// above 1); the size-0 case cannot reach it here because the index is then -1.
			if (mCurrentSelected == 0
					&& (mMailAccountList == null
							|| mMailAccountList.size() == 0 || mMailAccountList != null
							&& mMailAccountList.size() > 1)) {
				middle.setText(EvveVikMainAcitivity.this.getString(ActivityUtil
						.getResourcesIdentifier(getApplicationContext(),
								"R.string.evvevik_allmailbox")));
			} else {
				String display = mCurrentSelected > -1 ? mMailAccountList
						.get(mCurrentSelected).mailname : "";
				if (display != null && display.trim().length() > 0) {
					middle.setText(display);
				} else {
					middle.setText(mailAccount);
				}
			}
			// A new account means a new list, so the query is reset and the list rebuilt before
			// the adapter is told to redraw.
			searchStr = "";
			searchEdit.setText("");
			this.updateUIlist();
			mAdapter.notifyDataSetChanged();
		}

		updateAccountIndicator(mMailAccountList.size(), mCurrentSelected);
	}

	/**
	 * Clears isStopping so broadcasts refresh the list again, and after a return from the
	 * background shows the offline-login alert once, with a click handler that does nothing.
	 */
	protected void onRestart() {
		isStopping = false;
		super.onRestart();
		if (this.isbackground) {
			this.isbackground = false;
			DialogUtil.showofflineLoginAlert(EvveVikMainAcitivity.this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}, 3);
		}
	}

	/**
	 * Records whether the app went to the background and saves the scroll state, so initMailList
	 * can restore the first visible row later.
	 */
	protected void onStop() {
		isStopping = true;
		if (!ActivityUtil.isAppOnForeground(this)) {
			this.isbackground = true;
		}
		if (mMailList != null) {
			scollposition = mMailList.getFirstVisiblePosition();
			scrolledX = mMailList.getScrollX();
			scrolledY = mMailList.getScrollY();
		}
		super.onStop();
	}

	/**
	 * Wires the edit-mode bar. Delete and mark or restore act on checkedItemsManager and then
	 * rebuild the list, while select-all and cancel only change selection state. The labels and
	 * enabled state come from updateOptText.
	 */
	private void initOptView() {
		LinearLayout optLayout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_opt_mails"));
		// 删除邮件
		mDeleteMail = (TextView) optLayout.findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_del_mails_text"));
		mDeleteMail.setEnabled(false);
		mDeleteMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateHeaderLeft();
				// Each sync entry has the form "uid,code,account". In this handler 3 marks
				// permanent deletion and 2 a move to trash.
				ArrayList<String> todeletelist = new ArrayList<String>();

				// Trash (5) deletes for good, folders 3 and 4 move mails to trash, and outbox
				// folders delete by sent id without any server sync.
				if (datatype == 5) {// 彻底删除
					Set<Mailinfo> toBeDeleted = new HashSet<Mailinfo>();
					// The cast holds because, for inbox types, checkedItemsManager.add stores mail
					// uids.
					for (String mailuid : (Set<String>) checkedItemsManager.getSet()) {
						final Mailinfo mail = getDataItem(mailuid);
						toBeDeleted.add(mail);
						todeletelist.add(mailuid + ",3," + mail.getMailaccount());
					}
					inboxManager.deleteMail(toBeDeleted);
					// Services.context is filled from the application context before syncdelete
					// when it has not been set yet.
					if (Services.context == null) {
						Services.context = EvveVikMainAcitivity.this
								.getApplicationContext();
					}
					Services.syncdelete(todeletelist);
				} else if(datatype == 3 || datatype == 4){// 移至已删除
					for (String mailuid : (Set<String>) checkedItemsManager.getSet()) {
						Mailinfo mail = getDataItem(mailuid);
						todeletelist.add(mailuid + ",2," + mail.getMailaccount());
						inboxManager.removeMail(mail, true);
					}
					// removeMail only marks mails as changed; persistDirtyMails writes them before
					// the list is reloaded.
					inboxManager.persistDirtyMails();
					Services.syncdelete(todeletelist);
				} else if(datatype == 0 || datatype == 1 || datatype == 2){
					Set<OutMailinfo> needDelete = new HashSet<OutMailinfo>();
					// For outbox types the set holds Integer sent ids, which getODataItem matches
					// against each OutMailinfo.
					for (Integer p : (Set<Integer>) checkedItemsManager.getSet()) {
						needDelete.add(getODataItem(p));
					}
					checkedItemsManager.clear();
					outboxManager.deleteBySentid(needDelete);
				}
				
				checkedItemsManager.clear();
				initMailList(datatype, mailAccount);
				mAdapter.notifyDataSetChanged();
				// initMailList built a new adapter without the current query; setting the text
				// again fires the TextWatcher, which passes the query to that adapter.
				searchEdit.setText(searchStr);
			}
		});

		// 全选邮件
		mSelectAllMail = (TextView) optLayout.findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_select_mails_text"));
		mSelectAllMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mAdapter.setSelectState(true);
				checkedItemsManager.clear();
				// Passes every index, and checkedItemsManager.add turns each one into a uid or
				// sent id, skipping mails whose fitType(datatype) is false.
				for (int i = 0; i < data.size(); i++) {
					checkedItemsManager.add(i);
				}
				mAdapter.notifyDataSetChanged();
				updateOptText();
			}
		});

		// 取消选择
		mUnSelectMail = (TextView) optLayout.findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_cancel_mails_text"));
		mUnSelectMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mAdapter.setSelectState(false);
				checkedItemsManager.clear();
				mAdapter.notifyDataSetChanged();
				updateOptText();
			}
		});

		// 标记为已读
		mSignAsReadMail = (TextView) optLayout.findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_sign_mails_text"));
		mSignAsReadMail.setEnabled(false);
		mSignAsReadMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				updateHeaderLeft();
				// In trash this restores mails and in folders 3 and 4 it marks them read and syncs
				// with code 1. Other folder types only leave edit mode and reload.
				if (datatype == 5) {// 恢复
					for (String mailuid : (Set<String>) checkedItemsManager.getSet()) {
						Mailinfo mail = getDataItem(mailuid);
						inboxManager.recoveyMail(mail);
					}
					inboxManager.persistDirtyMails();
					checkedItemsManager.clear();
				} else if(datatype == 3 || datatype == 4){// 标记为已读
					ArrayList<String> todeletelist = new ArrayList<String>();
					for (String mailuid : (Set<String>) checkedItemsManager.getSet()) {
						Mailinfo mail = getDataItem(mailuid);
						inboxManager.setMailReaded(mail, true);
						todeletelist.add(mailuid + ",1," + mail.getMailaccount());
					}
					Services.syncdelete(todeletelist);
					inboxManager.persistDirtyMails();
					checkedItemsManager.clear();
				}
				initMailList(datatype, mailAccount);
				mAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Sets the batch button labels from the adapter's selection count. With a count of 3 both
	 * labels get "(3)" appended and are enabled, and with 0 they go back to the plain labels,
	 * disabled. The second button reads restore in trash and mark-as-read elsewhere.
	 */
	private void updateOptText() {
		int count = mAdapter.getSelectedCounts();
		String value;
		if (count > 0) {
			value = getResources().getString(
					ActivityUtil.getResourcesIdentifier(
							EvveVikMainAcitivity.this,
							"R.string.evvevik_menubar_delete"));
			value += ("(" + String.valueOf(count) + ")");
			mDeleteMail.setText(value);
			mDeleteMail.setEnabled(true);
			if (datatype == 5) {
				value = getResources().getString(
						ActivityUtil.getResourcesIdentifier(
								EvveVikMainAcitivity.this,
								"R.string.evvevik_menubar_recovery"));
			} else {
				value = getResources().getString(
						ActivityUtil.getResourcesIdentifier(
								EvveVikMainAcitivity.this,
								"R.string.evvevik_opt_sign_as_read"));
			}
			value += ("(" + String.valueOf(count) + ")");
			mSignAsReadMail.setText(value);
			mSignAsReadMail.setEnabled(true);
		} else {
			mDeleteMail.setText(ActivityUtil.getResourcesIdentifier(
					EvveVikMainAcitivity.this,
					"R.string.evvevik_menubar_delete"));
			mDeleteMail.setEnabled(false);
			if (datatype == 5) {
				mSignAsReadMail.setText(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_menubar_recovery"));
			} else {
				mSignAsReadMail.setText(ActivityUtil.getResourcesIdentifier(
						EvveVikMainAcitivity.this,
						"R.string.evvevik_opt_sign_as_read"));
			}
			mSignAsReadMail.setEnabled(false);
		}
	}

	/**
	 * 更新邮箱选择指示器，圆点
	 */
	private void updateAccountIndicator(int total, int current) {
		LinearLayout indicator = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_account_indicator"));
		indicator.setVisibility(View.VISIBLE);
		indicator.removeAllViews();
		for (int i = 0; i < total; i++) {
			ImageView item = new ImageView(EvveVikMainAcitivity.this);
			item.setLayoutParams(new ViewGroup.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			if (i == current) {
				item.setImageResource(ActivityUtil.getResourcesIdentifier(
						EvveVikMainAcitivity.this,
						"R.drawable.evvevik_selected_account"));
			} else {
				item.setImageResource(ActivityUtil.getResourcesIdentifier(
						EvveVikMainAcitivity.this,
						"R.drawable.evvevik_unselected_account"));
			}
			item.setPadding(0, 0, 5, 0);
			indicator.addView(item);
		}
	}

	/**
	 * Builds the header. The left title persists changes and toggles the sliding menu outside edit
	 * mode, and the middle title shows the selected account and switches accounts by horizontal
	 * drag or by dialog. The right button toggles edit mode. The middle label rule (all mailboxes
	 * only at index 0 with a placeholder) is repeated in each place that changes the selection.
	 */
	private void initHeader() {
		// 初始化左标题
		final TextView left = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.setting_text_left"));
		left.setText(ActivityUtil.getResourcesIdentifier(
				EvveVikMainAcitivity.this, "R.string.evvevik_inbox"));
		left.setText("〈 " + left.getText());
		left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isEditState) {
					inboxManager.persistDirtyMails();
					updateMailAccount(mailAccount, datatype);
					initData(datatype, mailAccount);
					EvveVikMainAcitivity.this.getSlidingMenu().toggle();
				}
			}
		});

		// 初始化中标题
		String account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		// This list is later read by updateMailAccount, the drag handler and the dialog, all of
		// which index into it with mCurrentSelected.
		mMailAccountList = Services.mailaccountMng
				.getMailAccountInfoListByAccountId(account);

		if (mMailAccountList != null && mMailAccountList.size() > 1) {
			mMailAccountList.add(0, new MailAccountInfo());
		}

		mCurrentSelected = 0;
		final TextView middle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.setting_text"));
		if (mCurrentSelected == 0
				&& (mMailAccountList == null || mMailAccountList.size() == 0
						|| mMailAccountList != null
						&& mMailAccountList.size() > 1)) {
			middle.setText(EvveVikMainAcitivity.this
					.getString(ActivityUtil.getResourcesIdentifier(
							getApplicationContext(),
							"R.string.evvevik_allmailbox")));
		} else {
			// Reached when there is exactly one account and no placeholder; the mail address is
			// shown if the account has no display name.
			String display = mMailAccountList.get(mCurrentSelected).mailname;
			if (display != null && display.trim().length() > 0) {
				middle.setText(display);
			} else {
				middle.setText(mailAccount);
			}
		}
		updateAccountIndicator(mMailAccountList.size(), 0);

		middle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mHeaderDownX = event.getX();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A positive distance means a drag to the left, which moves to the next entry;
					// a drag of more than a third of the screen width switches. Wrap-around
					// example: with 3 entries, moving back from 0 gives (0 + 3 - 1) % 3 = 2.
					float xDis = mHeaderDownX - event.getX();
					mHeaderMoveX = Math.abs(xDis);
					if (mHeaderMoveX > Global.getGlobal().getScreenWidth() / 3) {

						if (xDis > 0) {
							mCurrentSelected = (mCurrentSelected + 1)
									% mMailAccountList.size();
						} else {
							mCurrentSelected = (mCurrentSelected
									+ mMailAccountList.size() - 1)
									% mMailAccountList.size();
						}
						mailAccount = mMailAccountList.get(mCurrentSelected).mailaccount;

						if (mCurrentSelected == 0
								&& (mMailAccountList == null
										|| mMailAccountList.size() == 0 || mMailAccountList != null
										&& mMailAccountList.size() > 1)) {
							middle.setText(EvveVikMainAcitivity.this
									.getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_allmailbox")));
						} else {
							String display = mMailAccountList
									.get(mCurrentSelected).mailname;
							if (display != null && display.trim().length() > 0) {
								middle.setText(display);
							} else {
								middle.setText(mailAccount);
							}
						}

						searchStr = "";
						searchEdit.setText("");
						updateUIlist();
						updateAccountIndicator(mMailAccountList.size(),
								mCurrentSelected);
						mAdapter.notifyDataSetChanged();
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// After a drag of more than a quarter of the width, returning true from
					// ACTION_UP consumes the gesture so the click listener below does not also
					// open the dialog.
					if(mHeaderMoveX > Global.getGlobal().getScreenWidth() / 4)
						return true;
				}
				return false;
			}
		});
		middle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isEditState) {
					// Builds one dialog label per entry, using the all-mailboxes text for the
					// placeholder and otherwise the name or the address, and preselects the entry
					// whose address matches mailAccount ignoring case.
					final String items[] = new String[mMailAccountList.size()];
					for (int i = 0; i < mMailAccountList.size(); i++) {
						String tempAccount = mMailAccountList.get(i).mailaccount;
						String tempName = mMailAccountList.get(i).mailname;
						if (i == 0
								&& (mMailAccountList == null
										|| mMailAccountList.size() == 0 || mMailAccountList != null
										&& mMailAccountList.size() > 1)) {
							items[i] = EvveVikMainAcitivity.this
									.getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_allmailbox"));
						} else if (tempName != null && tempName.trim().length() > 0) {
							items[i] = tempName;
						} else {
							items[i] = tempAccount;
						}
						if (tempAccount.equalsIgnoreCase(mailAccount)) {
							mCurrentSelected = i;
						}

					}

					DialogUtil.showSelectMailAccountDialog(
							EvveVikMainAcitivity.this,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen index updates mailAccount and the title, then
									// resets the search and rebuilds the list for that account.
									mCurrentSelected = which;
									mailAccount = mMailAccountList.get(mCurrentSelected).mailaccount;
									middle.setText(items[mCurrentSelected]);
									// 收件箱搜索
									searchStr = "";
									searchEdit.setText("");
									updateUIlist();
									updateAccountIndicator(
											mMailAccountList.size(),
											mCurrentSelected);
									mAdapter.notifyDataSetChanged();
									dialog.dismiss();
								}
							}, items, mCurrentSelected);
				}
			}
		});

		// 初始化右标题：编辑
		final TextView right = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.setting_text_right"));
		right.setVisibility(View.VISIBLE);
		right.setText(ActivityUtil.getResourcesIdentifier(
				EvveVikMainAcitivity.this, "R.string.evvevik_edit_text"));
		right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Toggles edit mode; in the side-by-side layout it also adds a fresh hidden
				// content fragment so a mail opened earlier is covered.
				updateHeaderLeft();
				if (findViewById(ActivityUtil.getResourcesIdentifier(
						EvveVikMainAcitivity.this, "R.id.receivecontent")) != null) {
					// 创建新的Fragment
					FragmentTransaction t = EvveVikMainAcitivity.this
							.getSupportFragmentManager().beginTransaction();
					ReceivecontentFragment receivecontentFragment = new ReceivecontentFragment();
					// 请务必设置隐藏
					receivecontentFragment.setHiddendata(true);

					t.add(ActivityUtil.getResourcesIdentifier(
							EvveVikMainAcitivity.this, "R.id.receivecontent"),
							receivecontentFragment);
					// 使新的Fragment生效
					t.commit();
				}

			}
		});

	}

	/**
	 * Toggles edit mode, showing the batch bar and hiding the compose button while editing.
	 * Leaving edit mode clears the adapter's selection marks and resets the button labels, but
	 * checkedItemsManager is not cleared here.
	 */
	private void updateHeaderLeft() {
		TextView right = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.setting_text_right"));
		LinearLayout optLayout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_opt_mails"));
		ImageView createNewMail = (ImageView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_write_new_mail"));
		isEditState = !isEditState;
		if (isEditState) {
			optLayout.setVisibility(LinearLayout.VISIBLE);
			createNewMail.setVisibility(ImageView.INVISIBLE);
			right.setText(ActivityUtil.getResourcesIdentifier(
					EvveVikMainAcitivity.this, "R.string.evvevik_edit_ok"));

		} else {
			optLayout.setVisibility(LinearLayout.GONE);
			createNewMail.setVisibility(ImageView.VISIBLE);
			right.setText(ActivityUtil.getResourcesIdentifier(
					EvveVikMainAcitivity.this, "R.string.evvevik_edit_text"));
			mAdapter.setSelectState(false);
			updateOptText();
		}
		mAdapter.setEditState(isEditState);
		mAdapter.notifyDataSetChanged();

	}

	private void initCreateNewMail() {
		ImageView createNewMail = (ImageView) findViewById(ActivityUtil
				.getResourcesIdentifier(EvveVikMainAcitivity.this,
						"R.id.evvevik_write_new_mail"));
		createNewMail.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Starts compose with feedback -1.
				toNewMail(-1);
			}
		});
	}

	/**
	 * Outbox items also pass through this cast, because checkedItemsManager.add uses it for every
	 * folder type.
	 */
	public Mailinfo getDataItem(int position) {
		return (Mailinfo) data.get(position);
	}

	/**
	 * Linear search by uid; it returns null when no listed mail matches, and the batch handlers
	 * use the result without a null check.
	 */
	private Mailinfo getDataItem(String mailuid) {
		for (int i = 0; i < data.size(); i++) {
			Mailinfo dataItem = getDataItem(i);
			if (mailuid.equals(dataItem.getMailuid())) {
				return dataItem;
			}
		}
		return null;
	}

	/**
	 * Linear search by sent id over the current list; null when not found.
	 */
	private OutMailinfo getODataItem(int sentid) {
		for (int i = 0; i < data.size(); i++) {
			OutMailinfo mailinfo = (OutMailinfo) data.get(i);
			if (sentid == mailinfo.getSentid()) {
				return mailinfo;
			}
		}
		return null;
	}

	/**
	 * Reloads data for the folder and account, shows the empty view for an empty list, and creates
	 * a new selection manager and adapter. It restores the saved scroll row and sets the click and
	 * refresh listeners. Every call discards the old selection.
	 */
	private void initMailList(int type, String mailAccount) {
		data = initData(type, mailAccount);

		findViewById(
				ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.id.evvevik_mail_empety_view")).setVisibility(
				data != null && data.size() > 0 ? View.GONE : View.VISIBLE);
		datatype = type;

		// add and remove take a list index and store a stable key: the sent id for an OutMailinfo,
		// the uid otherwise, so the selection does not depend on row order. contains takes a mail
		// object rather than an index, and LinkedHashSet keeps keys in selection order.
		checkedItemsManager = new CheckedItemsManager(
				new LinkedHashSet<String>()) {
			public void add(Object object) {
				Integer position = (Integer) object;
				Mailinfo mail = getDataItem(position);
				if (mail.fitType(datatype)) {
					if (mail instanceof OutMailinfo) {
						set.add(((OutMailinfo) mail).getSentid());
					} else {
						set.add(mail.getMailuid());
					}

				}
			}

			public void remove(Object object) {
				Mailinfo mail = getDataItem((Integer) object);
				set.remove(mail instanceof OutMailinfo ? (Object) ((OutMailinfo) mail).getSentid() : mail.getMailuid());
			}

			public boolean contains(Object obj) {
				Mailinfo info = (Mailinfo) obj;
				return set.contains(info instanceof OutMailinfo ? (Object) ((OutMailinfo) info).getSentid() : info.getMailuid());
			}
		};

		mMailList = (CustomRefreshListView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_mail_list"));

		mMailList.setDivider(null);
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout searchBar = (RelativeLayout) inflater.inflate(
				ActivityUtil.getResourcesIdentifier(this,
						"R.layout.evvevik_searchbar_layout"), null);

		final Button cancel = (Button) searchBar.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_cancel"));
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.setVisibility(Button.GONE);
			}
		});
		searchBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel.setVisibility(Button.VISIBLE);
			}
		});
		mAdapter = new MailListAdapter(this, data, type);
		mAdapter.setEditState(isEditState);
		mMailList.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();

		// Restores the saved row, or the last row when the list has shrunk below it; an empty list
		// passes -1.
		if (data != null) {

			if (data.size() > scollposition) {
				mMailList.setSelection(scollposition);
			} else {
				mMailList.setSelection(data.size() - 1);
			}
		}
		mMailList.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click position is saved so returning from the opened mail restores the list
				// here; a click on the last row is saved as that row.
				scollposition = mMailList.getFirstVisiblePosition();
				if (position == mMailList.getCount() - 1) {
					scollposition = position;
				}
				scrolledX = mMailList.getScrollX();
				scrolledY = mMailList.getScrollY();
				Log.e("mMailList.setOnItemClickListener");
				if (isEditState) {
					// Click positions are one ahead of data indices, so position - 1 addresses
					// data; the adapter's toggled state decides whether the key is added or
					// removed.
					if (mAdapter.reverseMailSelectState(position - 1))
						checkedItemsManager.add(position - 1);
					else
						checkedItemsManager.remove(position - 1);
					mAdapter.notifyDataSetChanged();
					updateOptText();
				} else {
					cancelNotification(EvveVikMainAcitivity.this);
					// For inbox folders the mail is marked read; only when that changed its state
					// is it persisted and synced with code 1. It then opens at the manager's
					// position, in the side fragment when that container exists or in
					// ReceiveActivity otherwise.
					if (datatype == 3 || datatype == 4 || datatype == 5) {

						final Mailinfo mail = position - 1 >= 0 ? getDataItem(position - 1) : null;
						if (position - 1 >= 0 && mail != null) {
							// Read state is captured before setMailReaded, so showreadreply is set
							// only when an unread mail that asks for a read reply is opened for
							// the first time.
							final boolean isread = mail.isRead();
							if (inboxManager.setMailReaded(mail, true)) {
								inboxManager.persistDirtyMails();
								mAdapter.notifyDataSetChanged();
								ArrayList<String> todeletelist = new ArrayList<String>();
								todeletelist.add(mail.getMailuid() + ",1,"
										+ mail.getMailaccount());
								Services.syncdelete(todeletelist);
							}
							checkedItemsManager.clear();
							int pos = inboxManager.getMailPosition(mail);
							if (pos >= 0) {
								if (findViewById(ActivityUtil
										.getResourcesIdentifier(
												EvveVikMainAcitivity.this,
												"R.id.receivecontent")) != null) {

									FragmentTransaction t = EvveVikMainAcitivity.this
											.getSupportFragmentManager()
											.beginTransaction();
									ReceivecontentFragment receivecontentFragment = new ReceivecontentFragment();
									t.replace(ActivityUtil
											.getResourcesIdentifier(
													EvveVikMainAcitivity.this,
													"R.id.receivecontent"),
											receivecontentFragment);

									Bundle intent = new Bundle();
									intent.putInt("mailPositon", pos);
									intent.putInt("type", datatype);
									if (!isread && mail.isReadreply()) {
										intent.putBoolean("showreadreply", true);
									}
									receivecontentFragment.setArguments(intent);
									t.commit();
								} else {
									Intent intent = new Intent(
											EvveVikMainAcitivity.this,
											ReceiveActivity.class);
									intent.putExtra("mailPositon", pos);
									intent.putExtra("type", datatype);
									if (!isread && mail.isReadreply()) {

										intent.putExtra("showreadreply", true);
									}
									startActivity(intent);
								}
							}

						}
					} else {

						// For outbox folders the row is bounds-checked against data and opened in
						// SentMailbodyActivity with the sent id as a string plus its account.
						OutMailinfo mailinfo = (data != null && position - 1 >= 0 && data.size() > position - 1) ? (OutMailinfo) data
								.get(position - 1) : null;
						if (position - 1 >= 0 && mailinfo != null) {
							checkedItemsManager.clear();
							int pos = outboxManager.getMailPosition(mailinfo);
							if (pos >= 0) {

								Intent intent = new Intent(
										EvveVikMainAcitivity.this,
										SentMailbodyActivity.class);
								intent.putExtra("sentid",
										"" + mailinfo.getSentid());

								intent.putExtra("mailPositon", pos);

								intent.putExtra("mailuaccout",
										mailinfo.getMailaccount());

								startActivity(intent);

							}

						}
					}
				}
				// Runs after every click, in edit mode too; outside edit mode it also reloads the
				// manager so the read state persisted above is picked up.
				inboxManager.persistDirtyMails();// 持久化
				updateMailAccount(mailAccount, datatype);
				if (!isEditState) {
					initData(datatype, mailAccount);
				}

			}
		});
		mMailList.setonRefreshListener(new CustomRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// No network sync while editing, since the refresh would rebuild the list under
				// the selection.
				if (isEditState) {
					mMailList.onRefreshComplete();
				} else {
					synMail();
				}
			}
		});

	}

	/**
	 * Sets the flag on the mail, marks it dirty and writes it at once, then redraws the rows.
	 */
	public void setMailAttred(Mailinfo mail, boolean isChecked) {
		mail.setFlag(isChecked);
		inboxManager.addDirty(mail);
		inboxManager.persistDirtyMails();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Unregisters the receiver once and removes this activity from ActivityUtil.activityList,
	 * undoing what onCreate did.
	 */
	protected void onDestroy() {
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Points the InboxManager or OutboxManager singleton at the account, loads the items of that
	 * folder type and returns the manager's list. An unknown type or an exception yields a new
	 * empty list, and the manager field of the other group is left unchanged.
	 */
	protected List initData(int type, String mailAccount) {
		try {
			if (type == 3 || type == 4 || type == 5) {
				inboxManager = InboxManager.getInstance();
				inboxManager.setMailAccount(mailAccount);
				inboxManager.initInboxItems(this, type);
				return inboxManager.getMailList();
			} else if (type == 0 || type == 1 || type == 2) {
				outboxManager = OutboxManager.getInstance();
				outboxManager.setMailAccount(mailAccount);
				outboxManager.initOutboxItems(this, type);
				return outboxManager.getMailList();
			}

		} catch (Exception e) {
			Log.debugMessage("EvveVikMainAcitivity.initData(): "
					+ e.getMessage());
		}

		return new ArrayList();
	}

	private void toNewMail(int type) {

		try {
			Intent intent = new Intent(this, SentMailbodyActivity.class);
			intent.putExtra("feedback", type);
			// The account is passed only when a specific entry above index 0 is selected; with a
			// single account and no placeholder, index 0 is that account and nothing is passed.
			if (mCurrentSelected > 0) {
				intent.putExtra("mailuaccout", mailAccount);
			}
			startActivity(intent);

		} catch (Exception e) {
			Log.debugMessage("EvveVikMainAcitivity.toNewMail(): "
					+ e.getMessage());
		}

	}

	/**
	 * Writes pending mail changes, then rebuilds list and adapter for the current folder and
	 * account.
	 */
	public void updateUIlist() {
		inboxManager.persistDirtyMails();
		initMailList(datatype, mailAccount);
	}

	@SuppressWarnings("unused")
	private void synMail() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			mMailList.onRefreshComplete();
		} else {
			String version = Global.getGlobal().mailPolicy
					.get(AppConstants.version);
			String account = Global.getGlobal().mailPolicy
					.get(AppConstants.currentMail);
			String pass = Global.getGlobal().mailPolicy
					.get(AppConstants.userpass);
			if (account == null || TextUtils.isEmpty(pass)) {
				account = ActivityUtil.getPreference(this,
						AppConstants.currentMail, "");
				Global.getGlobal().mailPolicy = Services.mailPolicy
						.getMailPolicyInfoListByAccountId(account);
				AccountInfo info = Services.accountMng
						.getAccountInfoListByAccountId(account);
				pass = info.password;
			}
			checkmailstatus(account);
			HashMap<String, String> userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
			// Receive mode "2" asks for bodies as well, so new uids are queued in
			// Services.mailwaitgetbody during the merge.
			boolean isgetbody = "2".equals(userpolicy.get(AppConstants.receiveMode));
			if (pass == null || pass.length() == 0) {
				pass = "";
			}
			try {
				String password = KAesUtil.encrypt("AES_KEY_16_BYTES",
						pass);
				Config config = Global.getConfig();
				if (config != null && config.startsso) {
					String token = ActivityUtil.getPreference(this,
							AppConstants.token, "");
					String eid = ActivityUtil.getPreference(this,
							AppConstants.eid, "");
					password = KAesUtil
							.encrypt("AES_KEY_16_BYTES", token);
					account += "@" + eid;
				}

				final ReqGetmailHeadEvt event = new ReqGetmailHeadEvt(version,
						account, password, null, isgetbody);

				// A new handler per sync replaces the field, so later paging requests report to
				// this handler.
				handler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {

						case 3:

							RspGetmailHeadEvt evt = (RspGetmailHeadEvt) msg.obj;
							if(evt == null){
								mMailList.onRefreshComplete();
								return;
							}
							// A cancelled request is dropped from the HTTP queue and its data
							// ignored; the queue entry is removed either way.
							boolean isCancel = HttpManager
									.getCancelHttpQueueById(evt.id_);
							HttpManager.removeHttpQueueById(evt.id_);
							if (isCancel) {
								mMailList.onRefreshComplete();
								return;
							}
							Log.e("EvveVikMainAcitivity.synMail(): evt.pms_exception === "
									+ evt.pms_exception);
							// Exception code "0" is success; anything else goes to the error
							// branch below.
							if ("0".equals(evt.pms_exception)) {

								ArrayList<MessageInfo> list = evt.infoList;
								if (list != null && list.size() > 0) {
									Log.d("infoList---" + list.size());
									ArrayList<String> mailuid = new ArrayList<String>();
									try {
										// The contact map turns a bare address into the stored
										// contact text; it is built once per response.
										ContactManager mng = new ContactManager(EvveVikMainAcitivity.this);
										mng.initInboxItems(
								EvveVikMainAcitivity.this, null);
										HashMap<String,String> infos = (mng != null ? mng.getContactMap() : null);
										
										for (MessageInfo mess : list) {
											Log.d("subject==" + mess.subject
													+ "\nread==" + mess.isread);
											MessageInfo hasmess = null;// 收取去重优化
											
											// Each message is tagged with the current account,
											// falling back to the stored preference when the
											// policy value is empty.
											mess.accountid = Global.getGlobal().mailPolicy.get(AppConstants.currentMail);
											if(TextUtils.isEmpty(mess.accountid))
												mess.accountid = ActivityUtil.getPreference(EvveVikMainAcitivity.this,
													AppConstants.currentMail, "");
											// Deduplication looks up an existing message by uid
											// alone when there is no message id, otherwise by
											// account, uid and message id together.
											if(TextUtils.isEmpty(mess.messageid)){
												hasmess = Services.messageMng.
														getMessageInfoListByMailuid(mess.mailuid);
											}else{

												hasmess = Services.messageMng.
														getMessageInfoListByMailuidOrMessageid(mess.accountid,mess.mailuid,mess.messageid);
											}
											mailuid.add(mess.mailuid);
											if(hasmess == null){
												//联系人邮件地址过滤并转换
												String addressfrom = mess.from.trim();
												int pof = addressfrom.indexOf("<");
												if(pof == 0){
													addressfrom = addressfrom.substring(pof+1, addressfrom.indexOf(">") > pof ? addressfrom.indexOf(">") : addressfrom.length());
												}
												String finfo = (infos != null? infos.get(addressfrom) : null);
												if(finfo != null){
													if(finfo == null)
														finfo = mess.from;
													mess.from = finfo;
												}else{
													mess.from = addressfrom;
												}
												for(int index = 0; mess.to != null && index < mess.to.length; index++){
													String address = mess.to[index].trim();
													int po = address.indexOf("<");
													if(po == 0){
														address = address.substring(po+1, address.indexOf(">") > po ? address.indexOf(">") : address.length());
													}
													String toinfo = (infos != null? infos.get(address) : null);
													if(toinfo != null){
														mess.to[index] = toinfo;
													}else{
														mess.to[index] = address;
													}
												}

												for(int index = 0; mess.cc != null && index < mess.cc.length; index++){
													String address = mess.cc[index].trim();
													int po = address.indexOf("<");
													if(po == 0){
														address = address.substring(po+1, address.indexOf(">") > po ? address.indexOf(">") : address.length());
													}
													String toinfo = (infos != null? infos.get(address) : null);
													if(toinfo != null){
														mess.cc[index] = toinfo;
													}
												}

												for(int index = 0; mess.mcc != null && index < mess.mcc.length; index++){
													String address = mess.mcc[index].trim();
													int po = address.indexOf("<");
													if(po == 0){
														address = address.substring(po+1, address.indexOf(">") > po ? address.indexOf(">") : address.length());
													}
													String s = (infos != null? infos.get(address) : null);
													if(s != null){
														mess.mcc[index] = s;
													}
												}
												//至此就拿到了mss中存的信息
												switch (mess.isread) {// 判断是否已读
												case 0://新邮件
												case 1://老邮件
													Services.messageMng.addMessage(mess);
													if(event.isGetBody()){
														Services.mailwaitgetbody.add(mess.mailuid);
													}
													break;
												case 2:// 已读不回
													mess.isread = 1;
													mess.isdelete = 1;
													Services.messageMng.addMessage(mess);
													break;
												default:
													break;
												}
												// New messages are stored and skip the update path
												// below.
												continue;
											}
											// The same message came back under a new uid, so
											// references are moved from the old uid to the new one
											// and the body is queued again.
											if(!mess.mailuid.equals(hasmess.mailuid)){
												mess.oldmailuid = hasmess.mailuid;
												Services.messageMng.syncSentMessageReferenceidfinfo(mess.mailuid, hasmess.mailuid);										
												if(event.isGetBody()){
													Services.mailwaitgetbody.add(mess.mailuid);
												}
											}else{
												mess.oldmailuid = mess.mailuid;
											}
											// The body is cleared for the stored record, while the
											// flag and deleted state are copied from the local
											// copy so local marks survive the resync.
											mess.mailbody = " ";
											mess.ishasbody = 0;
											mess.flag = hasmess.flag;
											mess.isdelete = hasmess.isdelete;
											switch (mess.isread) {// 判断是否已读
											case 0://新邮件
											case 1://老邮件
												Services.messageMng.syncMessageinfo(mess);
												break;
											case 2:// 已读不回
												mess.isread = 1;
												mess.isdelete = 1;
												Services.messageMng.syncMessageinfo(mess);
												break;
											// Server-side deletion removes the message, its
											// attachment records and its attachment folders on
											// storage; each path is removed only if its canonical
											// form stays inside the attachment folder, so a uid
											// containing ".." cannot point outside it.
											case 3://彻底删除
											case 4://移至已删除
												Services.messageMng.deleteMessage(mess.mailuid);
												Services.messageMng.deleteAttchmentbyMailId(mess.mailuid);
												File attachDir = new File(Global.mSdCardPath + AppConstants.attachLocation);
												File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + mess.mailuid);
												if(file.exists() && isInsideFolder(attachDir, file)){
													Utils.deleteFolder(file);
												}
												File fileenk = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + mess.mailuid + "#####");
												if(fileenk.exists() && isInsideFolder(attachDir, fileenk)){
													Utils.deleteFolder(fileenk);
												}
												break;
											default:
												break;
									}
									}

									} catch (Exception e1) {
										e1.printStackTrace();
									}

									// Confirms every uid seen in this batch back to the server
									// with the same credentials.
									ReqClientConfirmEvt reqAuth = new ReqClientConfirmEvt(
											event.getVersion(),
											event.getAccount(),
											event.getPassword());

									Services.clientConfig(mailuid, reqAuth);
									inboxManager.persistDirtyMails();// 持久化
									updateMailAccount(mailAccount, datatype);
									initData(datatype, mailAccount);
									updateUIlist();

									// "Y" means more headers wait; the same request is sent again
									// after 1000 ms through the current handler. The last page
									// instead triggers the optional mail-ext update and, in body
									// mode, a fetch of the first queued uid.
									if ("Y".equals(evt.ismore)) {
										new Handler() {
											public void handleMessage(
													Message msg) {
												Services.getMailHead(event,
														handler, null);
											};
										}.sendEmptyMessageDelayed(0, 1000);
									} else {
										String tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
										if (tagmailext == null) {
											tagmailext = "N";
										}
										if ("Y".equals(tagmailext)) {
											Services.updateMailExt(new ReqGetMailExtEvt(event.getVersion(),
											event.getAccount(),
											event.getPassword()));
										}
										if(event.isGetBody() && Services.mailwaitgetbody != null && Services.mailwaitgetbody.size() > 0){
											final ReqGetBodyEvt reqGetBody = new ReqGetBodyEvt(event.getVersion(), 
													event.getAccount(), event.getPassword(), Services.mailwaitgetbody.get(0), true, false);
											new Handler() {
												public void handleMessage(Message msg) {
													Services.getBody(reqGetBody, null);
												};
											}.sendEmptyMessageDelayed(0, 1000);
										}
									}
								} else {

									// An empty page still triggers the mail-ext update when the
									// policy value is "Y"; a missing value counts as "N".
									String tagmailext = Global.getGlobal().mailPolicy.get(AppConstants.mailext);
									if (tagmailext == null) {
										tagmailext = "N";
									}
									if ("Y".equals(tagmailext)) {
										Services.updateMailExt(new ReqGetMailExtEvt(event.getVersion(),
												event.getAccount(),
												event.getPassword()));

									}
									
								}

							} else {

								// For exception "1" with a result code longer than 4 characters,
								// the code's ending picks the message; any other failure shows
								// evt.detail.
								if (evt != null
										&& "1".equals(evt.pms_exception)
										&& evt.getResultCode() != null
										&& evt.getResultCode().trim()
												.length() > 4) {
									mMailList.onRefreshComplete();
									if (evt.getResultCode().endsWith(
											"0002")) {
										Toast.makeText(
												getApplicationContext(),
												"邮箱"
														+ evt.mailcount
														+ "不存在", Toast.LENGTH_LONG)
												.show();
									} else if (evt.getResultCode()
											.endsWith("0001")) {
										Toast.makeText(
												getApplicationContext(),
												"请求格式不正确",
												Toast.LENGTH_LONG).show();
									} else if (evt.getResultCode()
											.endsWith("0003")) {
										Toast.makeText(
												getApplicationContext(),
												"获取邮件信息失败",
												Toast.LENGTH_LONG).show();
									} else if (evt.getResultCode()
											.endsWith("000000")) {
										Utils.showToast(
												"认证失效，请重新认证！",
												getApplicationContext());
										// In SSO mode an expired login starts SSO re-login and
										// returns; the refresh was already ended above.
										if (Global.getConfig().startsso) {
 
											Utils.checkSSOLogin(
													getApplicationContext(),
													null, true, false);
											return;
										}
									}
								} else if (evt != null) {
									mMailList.onRefreshComplete();
									Toast.makeText(getApplicationContext(),
											evt.detail,
											Toast.LENGTH_LONG).show();

								}

							}
							break;
						default:
							break;
						}
						// Reached by all paths except the early returns, which end the refresh
						// themselves.
						mMailList.onRefreshComplete();
					}
				};
				Services.getMailHead(event, handler, null);

			} catch (Exception e) {
				Log.debugMessage("EvveVikMainAcitivity.synMail(): "
						+ e.getMessage());
			}
		}

	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the appended separator keeps a sibling
	 * such as base + "2" from matching. Example: base /sd/att and file /sd/att/../x resolve to
	 * /sd/x, giving false. Any IOException also gives false.
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Back in edit mode leaves edit mode; a "backDirect" extra lets the default behaviour run.
	 * Otherwise a first press shows a toast and a second within 2000 ms quits; for example presses
	 * at 0 ms and 1500 ms quit. When PMailObject.isfromthird is set, the first press quits.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEditState) {
				this.updateHeaderLeft();
			} else {
				boolean backdirect = getIntent().getBooleanExtra("backDirect",
						false);
				if (backdirect)
					return super.onKeyDown(keyCode, event);
				if ((System.currentTimeMillis() - mExitTime) > 2000
						&& !PMailObject.isfromthird) {
					Toast.makeText(
							this,
							this.getResources().getString(
									ActivityUtil.getResourcesIdentifier(this,
											"R.string.evvevik_exit_press_one_more")),
							Toast.LENGTH_SHORT).show();
					mExitTime = System.currentTimeMillis();
				} else {
					quit();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Logout policy "2" deletes the unencrypted files and moves the task to the back, keeping the
	 * activity alive; any other value deletes them and finishes the activity. Attachments are kept
	 * only when attachmentencrypt is exactly "0", and mail files are deleted in both cases.
	 */
	private void quit() {
		String logoutpolicy = Global.getGlobal().mailPolicy
				.get(AppConstants.logoutpolicy);
		if ("2".equalsIgnoreCase(logoutpolicy)) {
			String attachmentencrypt = Global.getGlobal().mailPolicy
					.get(AppConstants.attachmentencrypt);
			if (attachmentencrypt != null
					&& attachmentencrypt.trim().length() > 0
					&& "0".equals(attachmentencrypt)) {

			} else
				Global.delUnencryptedAttachFile(this);
			Global.delUnencryptedMailFile(this);
			moveTaskToBack(true);
		} else {
			try {
				String attachmentencrypt = Global.getGlobal().mailPolicy
						.get(AppConstants.attachmentencrypt);
				if (attachmentencrypt != null
						&& attachmentencrypt.trim().length() > 0
						&& "0".equals(attachmentencrypt)) {

				} else
					Global.delUnencryptedAttachFile(this);
				Global.delUnencryptedMailFile(this);
				finish();
			} catch (Exception e) {
				Log.debugMessage("EvveVikMainAcitivity.quit(): "
						+ e.getMessage());
			}
		}
	}

	/**
	 * Resets the Services.countm counter and cancels the notification whose id is the resource id
	 * of R.drawable.evvevik_icon.
	 */
	public void cancelNotification(Context context) {
		Services.countm = 0;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ActivityUtil.getResourcesIdentifier(
				context, "R.drawable.evvevik_icon"));
	}

}
