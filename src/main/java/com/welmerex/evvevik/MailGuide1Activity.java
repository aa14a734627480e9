/*
 * Registers an external mailbox against the app's signed-in account. On creation the screen asks
 * the server for the supported mail domains and opens a picker. The info array for the picked
 * domain decides which input rows are visible and how the receive account is built. Submitting
 * from the header sends an add-account request on an HttpThread, and the replies reach Handlers
 * keyed by msg.what 10 and 29. A success code saves a MailAccountInfo locally and opens
 * MailGuide2Activity. The domain flags are written by the picker and read by sendAddMail and the
 * reply handler, so a domain must be picked before submitting.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqAddmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqGetmaildomainEvt;
import com.welmerex.evvevik.http.event.RspAddmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmialdomainEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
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
import java.util.Collections;
import java.util.HashMap;

public class MailGuide1Activity extends BaseActivity {

	/**
	 * Key passed to KAesUtil.encrypt for every password and token that this screen sends.
	 */
	private static final String AES_KEY = "YOUR_AES_KEY_16B";

	/**
	 * Loading dialog made by onLoading, handed to each HttpThread and cleared by dismissDialog;
	 * each onLoading call overwrites the reference, so only the latest dialog is tracked.
	 */
	private CustomDialog cDialog = null;
	/**
	 * The lastActivity intent extra; "top" makes the cancel button end the process instead of
	 * finishing, and the value is forwarded to MailGuide2Activity.
	 */
	private String topActivity = "";
	/**
	 * When true, the saved mail account is marked as the default sender (defaultfrom = 1).
	 */
	private boolean firstaddmail = false;
	/**
	 * Bound to the view with id accountEdit; read as the receive account when isemailisaccount is
	 * true.
	 */
	private EditText mailaccountEdit = null;
	/**
	 * Bound to the view with id mailaccountEdit; holds the user name to which mSelectedDomain is
	 * appended.
	 */
	private EditText accountEdit = null;
	private EditText passwordEdit = null;

	private EditText smtpaccountEdit = null;
	private EditText smtppasswordEdit = null;

	private TextView mDomailText = null;
	/**
	 * Domain picked from mSupportDomains and appended as-is to the user name; it stays null until
	 * a pick, and sendAddMail refuses to submit while it is null.
	 */
	private String mSelectedDomain = null;
	private RelativeLayout mMailDomainLayout = null;

	/**
	 * Sorted domain names listed by the picker; the dialog's which index points into this array.
	 * It starts empty, so tapping the domain row before the server reply opens an empty list.
	 */
	private String[] mSupportDomains = new String[0];
	private CheckBox showpassword = null;
	private Handler addMailHandler = null;

	/**
	 * Full address (user name plus domain) from the last submit, sent to the next screen as the
	 * "mail" extra.
	 */
	private String mail = "";

	private ArrayList<String> domaimlist = null;
	/**
	 * Maps each domain to a string array: index 0 selects the SMTP mode, index 1 the full-auth
	 * flag and index 2 the email-as-account flag.
	 */
	private HashMap<String, String[]> domaiminfolist = null;

	/**
	 * Set by the picker and true only when info[0] is "2"; it makes the SMTP fields visible and
	 * adds them to the request.
	 */
	private boolean isneedsmtp = false;
	/**
	 * False when info[1] is "0", in which case the receive account is the bare user name;
	 * otherwise it is the user name plus the domain.
	 */
	private boolean isfullauth = true;
	/**
	 * True when info[2] is "0"; the receive account is then taken from mailaccountEdit instead.
	 */
	private boolean isemailisaccount = false;
	
	/**
	 * Set in onStop when the whole app leaves the foreground, and consumed once in onRestart.
	 */
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
				"R.layout.evvevik_mailguide1_layout"));
		// initHandler runs before init, so addMailHandler exists before any submit; init binds the
		// views and then starts the domain request.
		initHeader();
		initHandler();
		init();
	}

	/**
	 * The left header button cancels and the right one submits.
	 */
	private void initHeader() {
		TextView goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_text_left"));
		goBackText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_cancel")));
		goBackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// quit ends the whole process, while finish only closes this screen.
				if ("top".equals(topActivity)) {
					quit();
				} else {
					finish();
				}
			}
		});
		TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_text"));
		headTitle.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_add_account")));

		TextView headSave = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_commit")));
		headSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A true result from checkOfflineStatus blocks the request.
			    if (!checkOfflineStatus()) {
			        sendAddMail();
			    }
			}
		});
	}

	private void initHandler() {
		// Handles add-account replies (what 10). The loading dialog is dismissed for any message
		// before the code is checked.
		addMailHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();

				// add mail account response
				if (msg.what == 10) {
					RspAddmailAccountEvt addaccountEvt = (RspAddmailAccountEvt) msg.obj;

					if (addaccountEvt != null) {
						// A reply whose request id was marked cancelled is dropped, and the queue
						// entry is removed either way.
						boolean isCancel = HttpManager.getCancelHttpQueueById(addaccountEvt.id_);
						Log.i("Addmail id_==" + addaccountEvt.id_);
						Log.i("Addmail isCancel==" + isCancel);
						HttpManager.removeHttpQueueById(addaccountEvt.id_);
						if (isCancel) {
							return;
						}
					}
					if (addaccountEvt != null && addaccountEvt.isValidResult()) {
						String code = addaccountEvt.getResultCode();
						Log.e("Addmail_code=\"" + code + "\"");
						// Codes are matched by suffix: "0000" means success, and "0001" to "0006"
						// each pick an alert text. For example, "000000" ends with "0000" but is
						// caught first by the inner "000000" branch. Any other suffix shows no
						// alert.
						if (code != null && code.endsWith("0000")) {

							// "000000" always shows the re-authentication toast. With SSO enabled
							// it starts the SSO login; in either case it returns without saving.
							if (code.endsWith("000000")) {
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								Config config = Global.getConfig();
								if (config.startsso) {
									Utils.checkSSOLogin(getApplicationContext(), null, true, false);
								}
								return;
							}

							// 添加账号表
							MailAccountInfo minfo = new MailAccountInfo();
							// The local record is keyed by the current account id from preferences
							// and copies that account's password.
							minfo.accountid = ActivityUtil.getPreference(MailGuide1Activity.this,
									AppConstants.currentMail, "");

							AccountInfo ainfo = Services.accountMng
									.getAccountInfoListByAccountId(minfo.accountid);

							if (ainfo != null) {
								minfo.password = ainfo.password;
							}

							if (isneedsmtp) {
								String smtpaccount = smtpaccountEdit.getText().toString();
								minfo.smtpaccountid = smtpaccount;
							}

							// Mirrors the rule in sendAddMail so the saved receive account matches
							// the one sent. With isemailisaccount false, user name U and domain D
							// give U+D when isfullauth is true and U when it is false.
							if (accountEdit != null) {
								if (!isemailisaccount) {
									if (isfullauth) {
										minfo.recvaccount = accountEdit.getText().toString()
												+ mSelectedDomain;
									} else {
										minfo.recvaccount = accountEdit.getText().toString();
									}
								} else {
									minfo.recvaccount = mailaccountEdit.getText().toString();
								}
							}
							if (mailaccountEdit != null) {
								// Rebuilt from the accountEdit text plus the domain, the same
								// string sendAddMail sent as the mail account.
								minfo.mailaccount = accountEdit.getText().toString()
										+ mSelectedDomain;
							}
							if (passwordEdit != null) {
								minfo.mailpassword = passwordEdit.getText().toString();
							}

							minfo.authStatus = 1;

							// The first mailbox added becomes the default sender.
							if (firstaddmail)
								minfo.defaultfrom = 1;
							minfo.authStatus = 1;
							// The account is saved before the next screen starts; finish then
							// drops this screen from the back stack.
							Services.mailaccountMng.addMailAccount(minfo);

							startMailGuide2Activity();
							finish();
						} else if (code != null && code.endsWith("0001")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_reqerror")),
									MailGuide1Activity.this);
						} else if (code != null && code.endsWith("0002")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_servererror")),
									MailGuide1Activity.this);
						} else if (code != null && code.endsWith("0003")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_notcontain")),
									MailGuide1Activity.this);
						} else if (code != null && code.endsWith("0004")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_nowuse")),
									MailGuide1Activity.this);
						} else if (code != null && code.endsWith("0005")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_failed")),
									MailGuide1Activity.this);
						} else if (code != null && code.endsWith("0006")) {
							Utils.showAlert(
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(),
											"R.string.evvevik_addmail_overrun")),
									MailGuide1Activity.this);
						}

						// Logged for every valid result, including codes that matched no branch.
						Log.e("accountEvt.getResultCode()=" + addaccountEvt.getResultCode());
					} else if (addaccountEvt != null && addaccountEvt.detail != null
							&& addaccountEvt.detail.length() > 0) {
						// An invalid result with a non-empty detail shows the server's text; a
						// null event or empty detail shows nothing.
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(), "R.string.evvevik_tip")),
								addaccountEvt.detail, MailGuide1Activity.this);

					}
				}
			}
		};
	}

	private void init() {
		// Reads the intent extras, binds the views, wires the domain picker and the password
		// toggle, and then requests the domain list.
		Intent intent = getIntent();

		if (intent != null) {
			topActivity = intent.getStringExtra(AppConstants.lastActivity);
			firstaddmail = getIntent().getBooleanExtra(AppConstants.firstAddmail, false);
		}

		// The view ids are crossed: the field mailaccountEdit takes id accountEdit and accountEdit
		// takes id mailaccountEdit; the rest of the class goes by the field names.
		mailaccountEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.accountEdit"));

		accountEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.mailaccountEdit"));
		passwordEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.passwordEdit"));
		showpassword = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.showpassword"));

		smtpaccountEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.smtpaccountEdit"));
		smtppasswordEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.smtppasswordEdit"));
		mDomailText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.domainResult"));

		mMailDomainLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.account_domain"));

		// Tapping the domain row reopens the picker over mSupportDomains, with the same per-domain
		// handling used after the first domain reply.
		mMailDomainLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				DialogUtil.showSelectMailDomaiDialog(MailGuide1Activity.this,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// which indexes mSupportDomains because that is the array the
								// dialog lists.
								mSelectedDomain = mSupportDomains[which];
								mDomailText.setText(mSelectedDomain);

								LinearLayout smtplayout = (LinearLayout) findViewById(ActivityUtil
										.getResourcesIdentifier(MailGuide1Activity.this,
												"R.id.smtplinearlayout"));

								String[] domainfo = domaiminfolist.get(mSelectedDomain);

								// With no info for the domain, the SMTP and account rows are
								// hidden and isneedsmtp is reset, but isfullauth and
								// isemailisaccount keep their earlier values.
								if (domainfo == null) {
									isneedsmtp = false;
									smtplayout.setVisibility(View.GONE);
									findViewById(
											ActivityUtil.getResourcesIdentifier(
													MailGuide1Activity.this, "R.id.account_layout"))
											.setVisibility(View.GONE);
									findViewById(
											ActivityUtil.getResourcesIdentifier(
													MailGuide1Activity.this, "R.id.line0"))
											.setVisibility(View.GONE);
								} else {
									// "0" and "1" both hide SMTP and "2" shows it; any other value
									// leaves isneedsmtp and the row unchanged.
									if ("0".equals(domainfo[0])) {
										isneedsmtp = false;
										smtplayout.setVisibility(View.GONE);
									} else if ("1".equals(domainfo[0])) {
										isneedsmtp = false;
										smtplayout.setVisibility(View.GONE);
									} else if ("2".equals(domainfo[0])) {
										isneedsmtp = true;
										smtplayout.setVisibility(View.VISIBLE);
									}

									// "0" shows the separate account row, whose text then becomes
									// the receive account.
									if ("0".equals(domainfo[2])) {
										isemailisaccount = true;
										findViewById(
												ActivityUtil.getResourcesIdentifier(
														MailGuide1Activity.this,
														"R.id.account_layout"))
												.setVisibility(View.VISIBLE);
										findViewById(
												ActivityUtil.getResourcesIdentifier(
														MailGuide1Activity.this, "R.id.line0"))
												.setVisibility(View.VISIBLE);
									} else {
										isemailisaccount = false;
										findViewById(
												ActivityUtil.getResourcesIdentifier(
														MailGuide1Activity.this,
														"R.id.account_layout"))
												.setVisibility(View.GONE);
										findViewById(
												ActivityUtil.getResourcesIdentifier(
														MailGuide1Activity.this, "R.id.line0"))
												.setVisibility(View.GONE);
									}

									if ("0".equals(domainfo[1])) {
										isfullauth = false;
									} else {
										isfullauth = true;
									}
								}

								dialog.dismiss();
							}
						}, mSupportDomains, -1);
			}
		});

		// Both password fields start masked.
		setPassword(false);
		if (showpassword != null) {
			showpassword
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							setPassword(isChecked);
						}
					});
		}

		todomaininfo();
	}

	/**
	 * Switches both password fields between masked and visible text, then puts the cursor at the
	 * end of each so typing continues after the existing text.
	 */
	private void setPassword(boolean value) {

		if (passwordEdit != null) {
			if (value) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable passwordText = passwordEdit.getText();
			if (passwordText != null) {
				Selection.setSelection(passwordText, passwordText.length());
			}
		}

		if (smtppasswordEdit != null) {
			if (value) {
				smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable smtpPasswordText = smtppasswordEdit.getText();
			if (smtpPasswordText != null) {
				Selection.setSelection(smtpPasswordText, smtpPasswordText.length());
			}
		}
	}

	private void todomaininfo() {
		// Requests the domain list. Without a local record for the current account, no request or
		// loading dialog happens and the picker stays empty.
		String version = ActivityUtil.getSoftwareVersion(MailGuide1Activity.this);

		String account = ActivityUtil.getPreference(MailGuide1Activity.this,
				AppConstants.currentMail, "");

		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		if (info != null) {
			try {
				// Under SSO the encrypted password is replaced by the encrypted token, and the
				// account becomes account@eid; for example, "u1" with eid "e9" gives "u1@e9".
				String password = KAesUtil.encrypt(AES_KEY, info.password);

				// The dialog is shown before the thread starts so that cDialog is set when it is
				// assigned to autoThread.dialog.
				onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.string.evvevik_receive_mailbody")));

				Config config = Global.getConfig();

				if (config != null && config.startsso) {
					String token = ActivityUtil.getPreference(MailGuide1Activity.this,
							AppConstants.token, "");
					String eid = ActivityUtil.getPreference(MailGuide1Activity.this,
							AppConstants.eid, "");
					password = KAesUtil.encrypt(AES_KEY, token);

					account = account + "@" + eid;
				}

				ReqGetmaildomainEvt reqAuth = new ReqGetmaildomainEvt(version, account, password);

				Handler mailbodyHandler = new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dismissDialog();

						// mail domain list response
						if (msg.what == 29) {
							RspGetmialdomainEvt evt = (RspGetmialdomainEvt) msg.obj;

							if (evt != null) {
								boolean isCancel = HttpManager
										.getCancelHttpQueueById(evt.id_);
								Log.i("SentMailbody toreceivebody id_==" + evt.id_);
								Log.i("SentMailbody toreceivebody isCancel==" + isCancel);
								HttpManager.removeHttpQueueById(evt.id_);
								// Replies that were cancelled, or that arrive while the activity
								// is finishing, are ignored because the picker needs a live
								// window.
								if (!isCancel && !isFinishing()) {
									// Only pms_exception "0" is acted on; "1" and any other value
									// do nothing beyond dismissing the dialog.
									if ("0".equals(evt.pms_exception)) {

										domaimlist = evt.getDomaimlist();
										domaiminfolist = evt.getDomaiminfolist();

										// Sorted in place in natural String order, so the picker
										// and mSupportDomains share the same indices.
										if (domaimlist != null) Collections.sort(domaimlist);

										if (domaimlist != null && domaimlist.size() > 0) {
											mSupportDomains = new String[domaimlist.size()];
											mSupportDomains = domaimlist.toArray(mSupportDomains);
											// The picker opens by itself once the list arrives.
											DialogUtil.showSelectMailDomaiDialog(MailGuide1Activity.this,
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(DialogInterface dialog,
																int which) {
															mSelectedDomain = mSupportDomains[which];
															mDomailText.setText(mSelectedDomain);

															LinearLayout smtplayout = (LinearLayout) findViewById(ActivityUtil
																	.getResourcesIdentifier(
																			MailGuide1Activity.this,
																			"R.id.smtplinearlayout"));

															String[] domainfo = domaiminfolist
																	.get(mSelectedDomain);

															if (domainfo == null) {
																isneedsmtp = false;
																smtplayout.setVisibility(View.GONE);
																findViewById(
																		ActivityUtil.getResourcesIdentifier(
																				MailGuide1Activity.this,
																				"R.id.account_layout"))
																		.setVisibility(View.GONE);
																findViewById(
																		ActivityUtil.getResourcesIdentifier(
																				MailGuide1Activity.this,
																				"R.id.line0"))
																		.setVisibility(View.GONE);
															} else {
																if ("0".equals(domainfo[0])) {
																	isneedsmtp = false;
																	smtplayout.setVisibility(View.GONE);
																} else if ("1".equals(domainfo[0])) {
																	isneedsmtp = false;
																	smtplayout.setVisibility(View.GONE);
																} else if ("2".equals(domainfo[0])) {
																	isneedsmtp = true;
																	smtplayout.setVisibility(View.VISIBLE);
																}

																if ("0".equals(domainfo[2])) {
																	isemailisaccount = true;
																	findViewById(
																			ActivityUtil.getResourcesIdentifier(
																					MailGuide1Activity.this,
																					"R.id.account_layout"))
																			.setVisibility(View.VISIBLE);
																	findViewById(
																			ActivityUtil.getResourcesIdentifier(
																					MailGuide1Activity.this,
																					"R.id.line0"))
																			.setVisibility(View.VISIBLE);
																} else {
																	isemailisaccount = false;
																	findViewById(
																			ActivityUtil.getResourcesIdentifier(
																					MailGuide1Activity.this,
																					"R.id.account_layout"))
																			.setVisibility(View.GONE);
																	findViewById(
																			ActivityUtil.getResourcesIdentifier(
																					MailGuide1Activity.this,
																					"R.id.line0"))
																			.setVisibility(View.GONE);
																}

																if ("0".equals(domainfo[1])) {
																	isfullauth = false;
																} else {
																	isfullauth = true;
																}
															}

															dialog.dismiss();
														}
													}, mSupportDomains, -1);
										}
									} else if ("1".equals(evt.pms_exception)) {
									}
								}
							}
						}
					}
				};
				// The thread gets the handler that processes what 29 and the current loading
				// dialog.
				HttpThread autoThread = new HttpThread(mailbodyHandler, reqAuth);
				autoThread.dialog = cDialog;
				autoThread.start();
			} catch (Exception e) {
			}
		}
	}

	private void sendAddMail() {

		try {

			String version = ActivityUtil.getSoftwareVersion(MailGuide1Activity.this);

			String account = ActivityUtil.getPreference(MailGuide1Activity.this,
					AppConstants.currentMail, "");

			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
			if (info != null) {
				String password = KAesUtil.encrypt(AES_KEY, info.password);
				String mailaccount = "";
				String mailpassword = "";
				if (accountEdit != null) {
					mailaccount = accountEdit.getText().toString();

					// An empty user name or no picked domain stops here, before the loading
					// dialog or any request.
					if (mailaccount == null || mailaccount.length() == 0 || mSelectedDomain == null) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(), "R.string.evvevik_tip")),
								getString(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.string.evvevik_addmail_mailerror")), this);
						return;
					}

					// The chosen domain is appended to the user name. A domain has been picked by
					// this point.
					mailaccount = mailaccount + mSelectedDomain;

					// Kept for the "mail" extra passed to the next screen.
					mail = mailaccount;
				}

				if (passwordEdit != null) {
					mailpassword = passwordEdit.getText().toString();
				}

				// The mailbox password is encrypted even when it is empty.
				mailpassword = KAesUtil.encrypt(AES_KEY, mailpassword);

				onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.string.evvevik_addmail")));

				Config config = Global.getConfig();

				if (config != null && config.startsso) {
					String token = ActivityUtil.getPreference(MailGuide1Activity.this,
							AppConstants.token, "");
					String eid = ActivityUtil.getPreference(MailGuide1Activity.this,
							AppConstants.eid, "");
					password = KAesUtil.encrypt(AES_KEY, token);

					account = account + "@" + eid;
				}

				// The SMTP and receive-account values are set on the request after it is built.
				ReqAddmailAccountEvt reqAuth = new ReqAddmailAccountEvt(version, account,
						password, mailaccount, mailpassword, "", "", isneedsmtp);

				// SMTP fields are read only when the picked domain needs them; the SMTP password
				// is encrypted and the SMTP account is sent as typed.
				if (isneedsmtp) {
					String smtppassword = smtppasswordEdit.getText().toString();
					smtppassword = KAesUtil.encrypt(AES_KEY, smtppassword);
					String smtpaccount = smtpaccountEdit.getText().toString();
					reqAuth.setGmailsmtpaccount(smtpaccount);
					reqAuth.setGmailsmtppassword(smtppassword);

				}

				// Same receive-account rule that the reply handler uses when saving the record.
				if (!isemailisaccount) {
					if (isfullauth) {
						reqAuth.setGmailrecvaccount(accountEdit.getText().toString()
								+ mSelectedDomain);
					} else {
						reqAuth.setGmailrecvaccount(accountEdit.getText().toString());
					}

				} else {
					reqAuth.setGmailrecvaccount(mailaccountEdit.getText().toString());
				}

				// The reply comes back to addMailHandler as what 10.
				HttpThread autoThread = new HttpThread(addMailHandler, reqAuth);
				autoThread.dialog = cDialog;
				autoThread.start();
			}
		} catch (Exception e) {
		}
	}

	public void onLoading(String msg) {
		// Each call makes a new dialog. If show throws, cDialog becomes null, so the thread gets
		// no dialog and dismissDialog does nothing.
		cDialog = new CustomDialog(MailGuide1Activity.this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		try {
			try {
				cDialog.show();
			} catch (Exception e) {
				cDialog = null;
			}
		} finally {

		}
	}

	@Override
	public void dismissDialog() {
		// Dismisses the dialog only if it is showing, and clears the reference either way.
		if (cDialog != null) {
			if (cDialog.isShowing()) {
				cDialog.dismiss();
			}
			cDialog = null;
		}
	}

	private void quit() {
		// finish and System.exit still run if killProcess throws, since that exception is caught.
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {

		}
		finish();
		System.exit(0);
	}

	private void startMailGuide2Activity() {
		try {
			Intent intent = null;
			intent = new Intent(MailGuide1Activity.this, MailGuide2Activity.class);
			// Forwards lastActivity and the address submitted last.
			intent.putExtra(AppConstants.lastActivity, topActivity);
			intent.putExtra("mail", mail);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
        // After a return from the background, the offline-login alert is shown once; its click
        // listener does nothing.
        if (isbackground) {
            isbackground = false;
            DialogUtil.showofflineLoginAlert(this, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                }
            }, 3);
        }
    }
	
	@Override
    protected void onStop() {
        // The flag is set only when the whole app is out of the foreground, so moving to another
        // screen of this app does not trigger the alert.
        if (!ActivityUtil.isAppOnForeground(this)) {
            isbackground = true;
        }
        super.onStop();
    }
}
