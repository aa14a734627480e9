/*
 * Shows the mail accounts stored locally for the current login and keeps that list in step with
 * the server. onCreate wires up the header, the handler and the list, and loadAdapter rebuilds one
 * row per stored account through generateView whenever the screen restarts, a matching broadcast
 * arrives or a child screen returns OK. Adding a mailbox opens MailGuide1Activity for a result,
 * and an "OK" answer triggers getMailAccount, whose background request is answered on
 * getmailHandler. That handler merges the server list into the local store and then reloads the
 * rows.
 */
package com.welmerex.evvevik;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqGetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmailAccountEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.MailService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>邮箱账户设置界面</p>
 *
 */
public class GmailAccountActivity extends BaseActivity {
	/**
	 * Loading dialog shown while the server list is fetched; it is null when none is showing, so
	 * dismissDialog can be called any number of times.
	 */
	private CustomDialog cDialog = null;
	private LinearLayout accountlist = null;
	public ArrayList<AccountItem> accounts = new ArrayList<AccountItem>(0);
	private Handler getmailHandler = null;
	/**
	 * Login account read from preferences in init; it keys every local lookup of mail accounts,
	 * policies and messages, and onRestart treats a non-empty value as enough for a plain reload.
	 */
	private String mailaccount = "";
	private Button addmailbutton = null;
	/**
	 * Value of the lastActivity extra; "top" in any case makes back run quit instead of returning
	 * to a caller.
	 */
	private String topActivity = "";

	/**
	 * Request code for MailGuide1Activity; onActivityResult reloads on it and refetches from the
	 * server when the result says OK.
	 */
	private static final int ADDMAIL_ACCOUNT = 1000;
	private static final int GMAIL_ACCOUNT = 1001;

	private boolean offlineLogin;

	/**
	 * Rebuilds the rows from the local store whenever the received-message action arrives; it is
	 * only registered between onStart and onStop.
	 */
	private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.welmerex.evvevik.receivedmessage".equals(action)) {
				loadAdapter(2);
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welmerex.evvevik.receivedmessage");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From API 33 a receiver must declare whether it is exported; NOT_EXPORTED keeps other
			// apps from delivering this action to it.
			registerReceiver(broadcastReceive, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceive, filter);
		}
	}

	/**
	 * 判断应用程序是否在后台
	 */
	private boolean isbackground = false;

	@Override
	protected void onStop() {
		// The flag is set before super.onStop so that onRestart can tell a return from the
		// background from a return from another screen of this app.
		if (!ActivityUtil.isAppOnForeground(this)) {
			// app 进入后台，记录当前已经进入后台
			isbackground = true;
		}
		super.onStop();
		// Paired with the registration in onStart so each register has exactly one unregister;
		// unregistering a receiver that is not registered throws.
		unregisterReceiver(broadcastReceive);
	}

	protected void onRestart() {
		super.onRestart();
		// With a known login the stored rows are just rebuilt; an empty value means init found no
		// login, so init runs again to reread the extra and preferences and rebind the views.
		if (mailaccount != null && mailaccount.length() > 0) {
			loadAdapter(2);
		} else {
			// 初始化界面
			init();
		}
		// 从后台返回
		if (isbackground) {
			isbackground = false;
			// The flag is cleared first so the alert appears once per return from the background;
			// its listener does nothing beyond closing the alert.
			DialogUtil.showofflineLoginAlert(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}, 3);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.layout.evvevik_gmailaccount_layout"));
		if (ActivityUtil.activityList != null) {
			// Registered in a shared list of open screens and removed again in onDestroy.
			ActivityUtil.activityList.add(this);
		}
		// 初始化界面
		initHandler();
		initHeader();
		// Must run after setContentView because it looks up accountlist before loadAdapter clears
		// it, and the receiver registered in onStart relies on that same field.
		init();
	}

	/**
	 * 
	 * <p>初始化头部</p>
	 *
	 */
	private void initHeader() {
		TextView goBackText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_left"));
		goBackText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opened as the top screen there is no caller to return to, so the logout policy
				// applies; otherwise 2001 is returned to the caller, the same code the back key
				// sets.
				if (topActivity != null
						&& "top".equalsIgnoreCase(topActivity)) {
					quit();
				} else {
					Intent intent = new Intent();
					GmailAccountActivity.this.setResult(2001, intent);
					GmailAccountActivity.this.finish();
				}
			}
		});
		TextView headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text"));
		headTitle
				.setText(getString(ActivityUtil
						.getResourcesIdentifier(GmailAccountActivity.this,
								"R.string.evvevik_menu_manager")));
		TextView headSave = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(
				GmailAccountActivity.this, "R.string.evvevik_setting_add")));
		// The header's right text and the add button both start the add flow with type "default".
		headSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAddmail("default");
			}
		});
	}

	/**
	 * 
	 * <p>初始化各个控件</p>
	 *
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent != null) {
			// getStringExtra gives null when the extra is absent; the later checks test for null
			// before comparing with "top".
			topActivity = intent.getStringExtra(AppConstants.lastActivity);
		}
		intiGlobal(this);
		mailaccount = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		// 是否离线登录
		offlineLogin = Utils.getOffline(mailaccount);
		accountlist = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.accountlist"));
		// Rows come only from the local store here; the server is asked only after a mailbox has
		// been added.
		loadAdapter(2);
		addmailbutton = (Button) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.addmailbutton"));
		addmailbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startAddmail("default");
			}
		});
	}

	private void initHandler() {
		// Created in onCreate, so it runs on the main looper and may update views. Every message
		// first closes the loading dialog, and what 0, sent when the request can't be built, does
		// nothing more.
		getmailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				int what = msg.what;
				switch (what) {
				// obj carries the RspGetmailAccountEvt for this reply.
				case 13:
					RspGetmailAccountEvt evt = (RspGetmailAccountEvt) msg.obj;
					int showstatu = -1; // 0 错误的 1 系统异常 -1无异常
					// pms_exception "1" marks an error reply; this branch only maps the result
					// code to an alert and leaves the local store alone.
					if (evt != null
							&& "1".equalsIgnoreCase(evt.pms_exception)) {
						if (evt != null && evt.isValidResult()) {
							String code = evt.getResultCode();
							// A code ending in "000000" gets the re-authenticate toast, and with
							// SSO on a new SSO login starts and the method returns before the
							// reload and any alert. Without SSO it falls through; "000000" ends in
							// neither "0001" nor "0002", so showstatu stays -1 and only the toast
							// is shown.
							if (code.endsWith("000000")) {
								Utils.showToast("认证失效，请重新认证！",
										getApplicationContext());
								Config config = Global.getConfig();
								if (config.startsso) {
									Utils.checkSSOLogin(
											getApplicationContext(), null,
											true, false);
									return;
								}
							}
							// Example: "E0001" gives 1 and the request-error alert, "E0002" gives
							// 2 and the failed alert; any other code leaves -1 and shows no alert.
							if (code != null && code.endsWith("0001")) {
								showstatu = 1;
							} else if (code != null && code.endsWith("0002")) {
								showstatu = 2;
							}
						} else {
							// An error reply that fails isValidResult shows the detail text or the
							// generic response error.
							showstatu = 0;
						}
					} else {
						if (evt != null && evt.isValidResult()) {
							// 系统返回的邮箱地址列表
							ArrayList<MailAccountInfo> totalItems = evt
									.getInfoList();
							// 本地数据库邮箱地址列表
							if (totalItems != null && totalItems.size() > 0) {
								// dis[j] becomes 1 for each local account also present on the
								// server, and entries left at 0 are deleted after the loop. It
								// stays null when nothing is stored locally, which skips the
								// delete pass.
								int dis[] = null;
								List<MailAccountInfo> infos = Services.mailaccountMng
										.getMailAccountInfoListByAccountId(mailaccount);
								if (infos != null && infos.size() > 0) {
									dis = new int[infos.size()];
								}
								String defaultmail = null;
								// The cached default address still counts if any server entry
								// carries it; otherwise a server entry with defaultfrom 1 must set
								// it, or it is cleared after the loop.
								defaultmail = Global.getGlobal().mailPolicy
										.get(AppConstants.defaultmailaccount);
								boolean ishasdefaultmail = false;
								for (int i = 0; i < totalItems.size(); i++) {
									MailAccountInfo serverInfo = totalItems.get(i);
									if (defaultmail != null) {
										if (serverInfo.mailaccount
												.equals(defaultmail)) {
											ishasdefaultmail = true;
										}
									}
									if (infos != null) {
										boolean isExist = false;
										for (int j = 0; j < infos.size(); j++) {
											MailAccountInfo localInfo = infos
													.get(j);
											// Local and server entries pair up by address. On a
											// match, isExist ends true only if mailname, name,
											// defaultfrom, mailsigntext and authStatus all agree;
											// a null server mailname or name counts as a mismatch.
											if (serverInfo.mailaccount
													.equals(localInfo.mailaccount)) {
												isExist=true;
												boolean nameok = false;
												if (serverInfo.mailname != null
														&& serverInfo.mailname
																.equals(localInfo.mailname)) {
													nameok = true;
												}
												if (nameok) {
													boolean nickok = false;
													if (serverInfo.name != null
															&& serverInfo.name
																	.equals(localInfo.name)) {
														nickok = true;
													}
													if (nickok) {
														boolean defaultfome = false;
														if (serverInfo.defaultfrom == localInfo.defaultfrom) {
															defaultfome = true;
														}
														if (defaultfome) {
															boolean signOk = false;
															if (serverInfo.mailsigntext
																	.equals(localInfo.mailsigntext)) {
																signOk = true;
															}
															if (signOk) {
																boolean authstatusOK = false;
																if (serverInfo.authStatus == localInfo.authStatus) {
																	authstatusOK = true;
																}
																if (authstatusOK) {
																	isExist = true;
																} else {
																	isExist = false;
																}
															} else {
																isExist = false;
															}
														} else {
															isExist = false;
														}
													} else {
														isExist = false;
													}
												} else {
													isExist = false;
												}
												// The local entry is marked as kept whether or not
												// its fields agree; a mismatch only makes the server
												// copy be written again below.
												dis[j] = 1;
												break;
											}
											// Reset after each address that doesn't match, so a
											// server entry with no local twin ends with isExist
											// false.
											isExist=false;
										}
										// New or changed server entries are stored under the
										// current login from preferences; this runs only when the
										// local lookup returned a list.
										if (!isExist) {
											String account = ActivityUtil
													.getPreference(
															GmailAccountActivity.this,
															AppConstants.currentMail,
															"");
											serverInfo.accountid = account;
											Services.mailaccountMng
													.addMailAccount(serverInfo);
										}
									}
									// A server-flagged default overrides the cache both in memory
									// and in the stored policy for this login; if several entries
									// carry the flag, the last one wins.
									if (1 == serverInfo.defaultfrom) {
										ishasdefaultmail = true;
										Global.getGlobal().mailPolicy.put(
												AppConstants.defaultmailaccount,
												serverInfo.mailaccount);
										Services.mailPolicy
												.addMailPolicy(
														mailaccount,
														AppConstants.defaultmailaccount,
														serverInfo.mailaccount);
									}
								}
								if (!ishasdefaultmail) {
									Global.getGlobal().mailPolicy.put(
											AppConstants.defaultmailaccount,
											"");
									Services.mailPolicy
											.deleteMailPolicyByKey(mailaccount,
													AppConstants.defaultmailaccount);
								}
								// 删除本地多余的邮箱账户
								if (dis != null && dis.length > 0) {
									// Example: the server has A and B and the local store has A
									// and C. A matches (dis[0]=1) and B is added, while C keeps
									// dis[1]=0, so its received messages of types 0 and 1, its
									// sent messages of types 0 to 2 and then the account itself
									// are deleted.
									for (int i = 0; i < dis.length; i++) {
										if (dis[i] != 1) {
											Services.messageMng
													.deleteAllMessagebyMaillAccout(
															infos.get(i).mailaccount,
															mailaccount, 0);
											Services.messageMng
													.deleteAllMessagebyMaillAccout(
															infos.get(i).mailaccount,
															mailaccount, 1);
											Services.messageMng
													.deleteAllSentMessagebyMaillAccout(
															infos.get(i).mailaccount,
															mailaccount, 0);
											Services.messageMng
													.deleteAllSentMessagebyMaillAccout(
															infos.get(i).mailaccount,
															mailaccount, 1);
											Services.messageMng
													.deleteAllSentMessagebyMaillAccout(
															infos.get(i).mailaccount,
															mailaccount, 2);
											Services.mailaccountMng
													.deleteMailAccountbyMailaccount(infos
															.get(i).mailaccount);
										}
									}
								}
							}else{
								//删除本地多余的邮箱账户，清空本地
								List<MailAccountInfo>  infos = Services.mailaccountMng
										.getMailAccountInfoListByAccountId(mailaccount);
								// An empty or null server list means no mailboxes remain, so every
								// local account of this login is removed with its messages, in the
								// same order as above.
								for (int i = 0; (infos != null) && infos.size()>0  && (i < infos.size());i++) {
									Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,
											mailaccount, 0);
									Services.messageMng.deleteAllMessagebyMaillAccout(infos.get(i).mailaccount,
											mailaccount, 1);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,
											mailaccount, 0);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,
											mailaccount, 1);
									Services.messageMng.deleteAllSentMessagebyMaillAccout(infos.get(i).mailaccount,
											mailaccount, 2);
									Services.mailaccountMng
											.deleteMailAccountbyMailaccount(infos.get(i).mailaccount);
								}
							}
						} else {
							showstatu = 0;
						}
					}
					// Rows are rebuilt after any sync or error so that the screen matches the
					// store before an alert is shown on top.
					loadAdapter(1);
					switch (showstatu) {
					case 0:
						// The server's own detail text is preferred; a missing or empty detail
						// falls back to the generic response-error string.
						if (evt != null && evt.detail != null
								&& evt.detail.length() > 0) {
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									evt.detail,
									GmailAccountActivity.this);
						} else {
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_reponsexml_error")),
									GmailAccountActivity.this);
						}
						break;
					case 1:
						Utils.showAlert(
								getString(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.string.evvevik_tip")),
								getString(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.string.evvevik_gmailaccount_reqerror")),
								GmailAccountActivity.this);
						break;
					case 2:
						Utils.showAlert(
								getString(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.string.evvevik_tip")),
								getString(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.string.evvevik_gmailaccount_failed")),
								GmailAccountActivity.this);
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Inflates one row for an AccountItem. Odd ids show the right image unless id2 is 0. Even ids
	 * show an add icon when the text is "邮箱帐户" and no address is set; otherwise they show an arrow
	 * that becomes an error icon when authstatus is 0. Tapping the row opens GmailSetActivity with
	 * the item's text and address.
	 */
	public View generateView(final AccountItem item) {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.layout.evvevik_gmailaccount_item"),
				null);
		TextView text = (TextView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(), "R.id.text"));
		TextView textsecond = (TextView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.textsecond"));
		ImageView defaultmail = (ImageView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.defaultmail"));
		ImageView imageright = (ImageView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.imageright"));
		View itemView = view.findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.gmail_item"));

		if (item != null) {
			if (item.id % 2 == 1) {
				if (imageright != null) {
					if (item.id2 == 0) {
						imageright.setVisibility(View.GONE);
					} else {
						imageright.setVisibility(View.VISIBLE);
					}
				}
			} else {
				if (imageright != null) {
					imageright.setVisibility(View.VISIBLE);
					if ("邮箱帐户".equals(item.text) && item.mailaccount == null) {
						imageright.setBackgroundResource(ActivityUtil
								.getResourcesIdentifier(
										getApplicationContext(),
										"R.drawable.evvevik_addaccount"));
						imageright.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								startAddmail("");
							}
						});
					} else {
						imageright
								.setImageResource(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.drawable.evvevik_arrow_item_apple_right"));
						// authstatus 0 replaces the arrow set just above; any other value keeps
						// the arrow.
						if (item.authstatus == 0) {
							imageright
									.setImageResource(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.drawable.evvevik_account_error"));
						}
					}
				}
			}
			if (text != null) {
				text.setText(item.text);
			}
			if (textsecond != null) {
				textsecond.setText(item.mailaccount);
			}
			if (defaultmail != null) {
				// Only isDefault 1 shows the default marker; the value mirrors defaultfrom from
				// the store.
				if (item.isDefault == 1) {
					defaultmail.setVisibility(View.VISIBLE);
				} else {
					defaultmail.setVisibility(View.GONE);
				}
			}
		}
		itemView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startGmailSetting(item.text, item.mailaccount);
			}
		});
		return view;
	}

	/**
	 * Clears and rebuilds every row from the store for the current login, so repeated calls never
	 * duplicate rows. Each row is labelled with mailname, or with the address when mailname is
	 * null or empty. Each gets id 2, so generateView always takes its even-id branch here; id2 is
	 * the position plus 2.
	 */
	private void loadAdapter(int type) {
		accountlist.removeAllViews();
		List<MailAccountInfo> infos = Services.mailaccountMng
				.getMailAccountInfoListByAccountId(mailaccount);
		if (infos != null && infos.size() > 0) {
			for (int i = 0; i < infos.size(); i++) {
				MailAccountInfo accountInfo = infos.get(i);
				String text = "";
				if (accountInfo.mailname != null && accountInfo.mailname.length() != 0) {
					text = accountInfo.mailname;
				} else {
					text = accountInfo.mailaccount;
				}
				AccountItem item = new AccountItem(2, i + 2, text);
				item.mailaccount = accountInfo.mailaccount;
				item.isDefault = accountInfo.defaultfrom;
				item.authstatus = accountInfo.authStatus;
				accountlist.addView(generateView(item));
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with non-null data is handled; any other result leaves the rows as they
		// are and skips super.
		if (RESULT_OK == resultCode) {
			super.onActivityResult(requestCode, resultCode, data);
			if (data != null) {
				switch (requestCode) {
				case GMAIL_ACCOUNT:
					loadAdapter(1);
					break;
				case ADDMAIL_ACCOUNT:
					loadAdapter(1);
					// Rows are rebuilt from the store before the optional server fetch, which
					// rebuilds them again when it answers.
					String addmailtype = data.getStringExtra("addmailtype");
					// After a mailbox has been added successfully, the account list is fetched
					// from the server again.
					if ("OK".equalsIgnoreCase(addmailtype)) {
						getMailAccount();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private void startGmailSetting(String title,String mail) {
		try {
			// Any failure to start the screen is caught and dropped, so such a tap does nothing.
			Intent intent = new Intent(this, GmailSetActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("mailaccount", mail);
			startActivity(intent);
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void startAddmail(String type) {
		Intent intent = new Intent(this, MailGuide1Activity.class);
		intent.putExtra("type", type);
		// The request code routes the result to the ADDMAIL_ACCOUNT case of onActivityResult.
		startActivityForResult(intent, ADDMAIL_ACCOUNT);
	}

	/**
	 * <p>拉取邮箱</p>
	 *
	 */
	private void getMailAccount() {
		// Offline logins skip the fetch entirely, so no dialog is shown and the list stays as
		// stored.
		if (!offlineLogin) {
			onLoading(getString(ActivityUtil.getResourcesIdentifier(
					getApplicationContext(), "R.string.evvevik_gmailaccount_getmail")));
			// Preference, database and encryption work runs off the main thread; only the
			// HttpThread reply or message 0 reaches the handler, which closes the dialog.
			new Thread(new Runnable() {
				public void run() {
					try {
						String version = ActivityUtil
								.getSoftwareVersion(GmailAccountActivity.this);
						String account = ActivityUtil.getPreference(
								GmailAccountActivity.this,
								AppConstants.currentMail, "");
						AccountInfo info = Services.accountMng
								.getAccountInfoListByAccountId(account);
						if (info != null) {
							String password = KAesUtil.encrypt(
									"AES_KEY_16_BYTES", info.password);
							Config config = Global.getConfig();
							// With SSO, the encrypted token replaces the password and the eid is
							// appended; for example, account "user" with eid "e1" becomes
							// "user@e1".
							if (config != null && config.startsso) {
								String token = ActivityUtil.getPreference(
										GmailAccountActivity.this,
										AppConstants.token, "");
								String eid = ActivityUtil.getPreference(
										GmailAccountActivity.this,
										AppConstants.eid, "");
								password = KAesUtil.encrypt(
										"AES_KEY_16_BYTES", token);
								account = account + "@" + eid;
							}
							ReqGetmailAccountEvt reqAuth = new ReqGetmailAccountEvt(
									version, account, password);
							HttpThread autoThread = new HttpThread(
									getmailHandler, reqAuth);
							autoThread.start();
						} else {
							// With no stored account info, message 0 only closes the loading
							// dialog.
							getmailHandler.sendEmptyMessage(0);
						}
					} catch (Exception e) {
						Log.e("getMailAccount=" + e.getMessage());
						getmailHandler.sendEmptyMessage(0);
					}
				}
			}).start();
		}
	}

	private void onLoading(String msg) {
		// Not cancelable, so it stays up until the handler dismisses it.
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.setCancelable(false);
		cDialog.show();
	}

	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}

	/**
	 * Applies the logoutpolicy from mailPolicy: "1" exits at once, "2" sends the task to the back
	 * and keeps the process, and anything else, including no policy, asks for confirmation before
	 * exiting.
	 */
	private void quit() {
		String logoutpolicy = null;
		logoutpolicy = Global.getGlobal().mailPolicy
				.get(AppConstants.logoutpolicy);
		if (logoutpolicy != null) {
			if ("1".equals(logoutpolicy)) {
				// Notifications are cleared before the process is killed, since nothing runs
				// afterwards to clear them.
				cancelNotification(this);
				finish();
				try {
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				} catch (Exception e) {
					e.getMessage();
				}
				System.exit(0);
				return;
			} else if ("2".equals(logoutpolicy)) {
				moveTaskToBack(true);
				return;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_tip")))
				.setMessage(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_quit")))
				.setPositiveButton(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								cancelNotification(GmailAccountActivity.this);
								GmailAccountActivity.this.finish();
								try {
									int pid = android.os.Process.myPid();
									android.os.Process.killProcess(pid);
								} catch (Exception e) {
									e.getMessage();
								}
								System.exit(0);
							}
						})
				.setNegativeButton(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(),
								"R.string.evvevik_cancel")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back on the top screen is handled by quit and consumed. Otherwise control falls through
		// to default, which sets result 2001 and lets super handle the key; every other key also
		// passes through default.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (topActivity != null && "top".equalsIgnoreCase(topActivity)) {
				quit();
				return true;
			}
		}
		default: {
			Intent intent = new Intent();
			GmailAccountActivity.this.setResult(2001, intent);
			result = super.onKeyDown(keyCode, event);
			break;
		}
		}

		return result;
	}

	/**
	 * Row model for generateView: id picks the icon branch, id2 matters only for odd ids, and
	 * isDefault and authstatus take defaultfrom and authStatus.
	 */
	public class AccountItem {
		public AccountItem(int pid, int pid2, String ptext) {
			id = pid;
			id2 = pid2;
			text = ptext;
		}

		public int id;
		public int id2;
		public String text;
		public String mailaccount;
		public int messagecount = -1;
		public int isDefault = 0;
		public int authstatus = 1;
	}

	private void cancelNotification(Context context) {
		// Resets the shared counter and cancels the notification whose id equals the icon
		// drawable's resource id.
		com.welmerex.evvevik.manage.Services.countm = 0;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.drawable.evvevik_icon"));
	}

	private void intiGlobal(Context context) {
		String dataRootPath = Global.getGlobal().dataRootPath;
		if (Global.getGlobal().getConfig() != null) {
			String ip = Global.getGlobal().getConfig().ip;
			String port = Global.getGlobal().getConfig().port;
			if (null == dataRootPath || dataRootPath.trim().length() <= 0
					|| null == ip || ip.trim().length() <= 0 || null == port
					|| port.trim().length() <= 0) {
			}
		}
	}

	@SuppressWarnings("unused")
	private void reStart(Context context) {
		// Reinitialises Global, stops MailService and starts EvvevikActivity in a new task with
		// the restart extra before killing this process, so the relaunch is requested before the
		// process ends.
		Global.getGlobal().init(context);
		Intent i = new Intent(this, MailService.class);
		stopService(i);
		Intent intent = new Intent(this, EvvevikActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("restart", true);
		startActivity(intent);
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			e.getMessage();
		}
		finish();
		System.exit(0);
	}

	/**
	 * Stops the mail service, closes this screen and starts EvvevikActivity again.
	 */
	private Handler restartHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The action is set, but setClass makes the intent explicit, so only MailService is
			// addressed.
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(GmailAccountActivity.this, MailService.class);
			stopService(i);
			GmailAccountActivity.this.finish();
			Intent intent = new Intent(GmailAccountActivity.this,
					EvvevikActivity.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate so the shared list holds no destroyed screens.
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
	}
}
