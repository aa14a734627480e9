/*
 * Edits the settings of one mail account that belongs to the current app account, and can also
 * delete that mail account. init reads the address from the intent extras, fills the fields from
 * the locally stored MailAccountInfo, wires the header and the bottom bar, then asks the server
 * for domain info. The domain reply sets isneedsmtp, isemailisaccount and isfullauth, which decide
 * which rows are shown and what a later save sends. Saving and deleting each send a request on a
 * background thread; the matching Handler writes the result back to local storage and finishes
 * with RESULT_OK or GMAIL_DELETE. Each request shows a loading dialog through onLoading, and its
 * handler closes it with dismissDialog.
 */
package com.welmerex.evvevik.pad.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqDelmailAccountEvt;
import com.welmerex.evvevik.http.event.ReqGetmaildomainEvt;
import com.welmerex.evvevik.http.event.ReqSetmailAccountEvt;
import com.welmerex.evvevik.http.event.RspDelmailAccountEvt;
import com.welmerex.evvevik.http.event.RspGetmialdomainEvt;
import com.welmerex.evvevik.http.event.RspSetmailAccountEvt;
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
import com.welmerex.evvevik.view.ButtonMenubar;
import com.welmerex.evvevik.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GmailSetActivity extends BaseActivity {
	/**
	 * Result code passed to setResult after a successful delete, so the caller can tell a deletion
	 * apart from the RESULT_OK that exitGmailSetActivity returns.
	 */
	private static final int GMAIL_DELETE = 3000;
	/**
	 * Key used by every KAesUtil.encrypt call in this class: for the app password, the SSO token,
	 * the mail password and the SMTP password.
	 */
	private static final String AES_KEY = "AES_KEY_16_CHARS";
	/**
	 * Loading dialog currently on screen. onLoading replaces it, dismissDialog closes it and sets
	 * it back to null, and it is handed to each HttpThread.
	 */
	private CustomDialog cDialog = null;
	private EditText mailpassmod = null;
	private EditText smtpaccountEdit = null;
	private EditText smtppasswordEdit = null;
	private RelativeLayout delete = null;
	/**
	 * Address being edited, taken from the intent extra "mailaccount". It is the key for the local
	 * lookup, the save and delete requests, the domain match and the message cleanup.
	 */
	private String mailaccount = null;
	private EditText mailname = null;
	private EditText name = null;
	/**
	 * Header title. init sets it from the stored mailname, a successful save refreshes it from the
	 * field, and exitGmailSetActivity returns it as the "title" extra.
	 */
	private String textName = null;
	private String textSendname = null;
	private Handler delmailhandler = null;
	private Handler setmailHandler = null;
	private EditText mailsigntext = null;
	/**
	 * Signature text, from the stored record or from the type 3 text-entry dialog. setMailSetting
	 * copies it into mailsigntext only when it is non-empty.
	 */
	private String mailsign = "";
	private CheckBox showpasswd = null;
	/**
	 * The "default sender" flag, drawn as an ImageView. The checked state lives only in
	 * myCheckBox, so every toggle must also swap the drawable by hand.
	 */
	private myCheckBox setdefaultmail = null;
	/**
	 * Set to true only when the domain info type is "2". It then shows the SMTP rows, adds the
	 * SMTP fields to the save request, and stores smtpaccountid locally.
	 */
	private boolean isneedsmtp = false;
	/**
	 * When true, the receive account is the full address. It is set to false when domain info
	 * index 1 is "0", and the local part before '@' is used instead.
	 */
	private boolean isfullauth = true;
	/**
	 * When true, the receive account is whatever was typed in accountEdit. It is set when domain
	 * info index 2 is "0", which also shows that row.
	 */
	private boolean isemailisaccount = false;
	private EditText accountEdit = null;
	private String mSelectedDomain = null;
	private ArrayList<String> domaimlist = null;
	private HashMap<String, String[]> domaiminfolist = null;
	/**
	 * Set in onStop when the whole app has left the foreground, and cleared in onRestart, which
	 * then shows the offline login alert once.
	 */
	private boolean isbackground = false;
	protected ButtonMenubar menubar = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout, like every view and string here, is looked up by resource name through
		// ActivityUtil.getResourcesIdentifier.
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_gmailset_layout"));

		initHandler();
		init();
		// initHeader runs after init because it shows textName as the title, and init is what sets
		// textName.
		initHeader();
		
	}
	/**
	 * Left header text closes the screen, and the right header text submits the form through
	 * setMailAccount.
	 */
	private void initHeader(){
		TextView goBackText = (TextView)this.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goBackText.setText(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_goBack")));
		goBackText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Finishes without setResult, unlike the hardware back key, which goes through
				// exitGmailSetActivity and returns RESULT_OK.
				finish();
			}
		});
		TextView headTitle = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(textName);
		TextView headSave = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_commit")));
		headSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setMailAccount();
			}
		});
	}
	
	/**
	 * Binds the views and loads the record stored under the current app account and mailaccount.
	 * It fills each field from that record or from a fallback, wires the listeners and the
	 * menubar, and starts the domain request last.
	 */
	private void init() {
		mailname = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailnameEdit"));
		mailpassmod = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.showpasswdEdit"));
		smtpaccountEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtpaccountEdit"));
		smtppasswordEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtppasswordEdit"));
		accountEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailaccountEdit"));
		name = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.shownameEdit"));
		
		showpasswd = (CheckBox)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkshowpassword"));
		setdefaultmail = new myCheckBox();
		setdefaultmail.setImageView((ImageView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setdefaultmail")));
		RelativeLayout setshowpassword = (RelativeLayout)this.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setshowpassword"));
		// The whole row toggles the default flag. The drawable is swapped in step with myCheckBox
		// because an ImageView has no checked state of its own.
		setshowpassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(setdefaultmail.isChecked()){
					setdefaultmail.setChecked(false);
					setdefaultmail.getImageView().setBackgroundDrawable(getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_checkbox_solid_nochecked_login" )));
				}else{
					setdefaultmail.setChecked(true);
					setdefaultmail.getImageView().setBackgroundDrawable(getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.drawable.evvevik_checkbox_fill_checked_login" )));
				}
			}
		});
		mailsigntext = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailsignEdit"));

		delete = (RelativeLayout)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.delete_layout"));
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The delete confirmation appears only when checkOfflineStatus returns false.
				if(!checkOfflineStatus()){
					new AlertDialog.Builder(GmailSetActivity.this)
					.setTitle(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")))
					.setMessage(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_deletemail")))
					.setPositiveButton(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// This loading dialog stays up until delmailhandler calls
								// dismissDialog.
								onLoading("正在删除邮箱...");
								String version = ActivityUtil.getSoftwareVersion(GmailSetActivity.this);
								String account = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.currentMail, "");
								// Credentials for the request: the stored app password is
								// encrypted. With SSO on, the encrypted token replaces it and the
								// account becomes account@eid. When no AccountInfo is found, the
								// request still goes out with an empty password.
								AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
								String password = "";
								if(info != null){
									try {
										password = KAesUtil.encrypt(AES_KEY, info.password);
										Config config = Global.getConfig();
										if(config != null && config.startsso){
											String token = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.token, "");
											String eid = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.eid, "");
											password = KAesUtil.encrypt(AES_KEY, token);
											account = account + "@" + eid;
										}
									} catch (Exception e) {
										e.printStackTrace();
										Log.debugMessage("KAesUtil.encrypt erro=="+e.getMessage());
									}
								}
								ReqDelmailAccountEvt reqAuth = new ReqDelmailAccountEvt(version, account, password, mailaccount);
								// Reply arrives on delmailhandler as message 11.
								Services.deleteMail(reqAuth, delmailhandler);		
							}
					}).setNegativeButton(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_cancel")),
						new DialogInterface.OnClickListener() {                      
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).show();
				}
			}
		});

		String title = "";
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// Fallback for the sender name when the stored record has none.
				title = bundle.getString("title");
				mailaccount = bundle.getString("mailaccount");
			}
		}
		String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		MailAccountInfo item = Services.mailaccountMng.getMailAccountInfoListByAccountIdandMailAccount(account, mailaccount);
		// A stored mailname fills both the name field and the header title. Otherwise both are set
		// to "".
		if(item != null && item.mailname != null && item.mailname.length() != 0) {
			setTextName(item.mailname);
			textName = item.mailname;
		} else {
			textName = "";
			setTextName(textName);
		}
		// A stored password is never shown: the field is cleared when one exists. Because
		// setMailAccount encrypts the field as typed, a save carries a password only if the user
		// types one.
		if(item != null && item.mailpassword != null && item.mailpassword.length() != 0) {
			setTextmailpassmod("");
		} else {
			setTextmailpassmod(item != null ? item.mailpassword : "");
		}
		// Sender name falls back to the intent's "title" extra when the record has none.
		if(item != null && item.name != null && item.name.length() != 0) {
			setTextSendname(item.name);
			textSendname = item.name;
		} else {
			setTextSendname(title);
			textSendname = title;
		}
		// Receive account and SMTP account are shown only when stored; otherwise they are blanked.
		if(item != null && item.recvaccount != null && item.recvaccount.length() != 0) {
			accountEdit.setText(item.recvaccount);
		} else {
			accountEdit.setText("");
		}
		if(item != null && item.smtpaccountid != null && item.smtpaccountid.length() != 0) {
			smtpaccountEdit.setText(item.smtpaccountid);
		} else {
			smtpaccountEdit.setText("");
		}
		// One checkbox switches both password fields between visible and hidden text. After each
		// setInputType the cursor is put back at the end of the text.
		showpasswd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (showpasswd.isChecked()) {
					mailpassmod.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable passwordText = mailpassmod.getText();
					Selection.setSelection(passwordText, passwordText.length());
					
					smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable smtpPasswordText = smtppasswordEdit.getText();
					Selection.setSelection(smtpPasswordText, smtpPasswordText.length());
				} else {
					mailpassmod.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable passwordText = mailpassmod.getText();
					Selection.setSelection(passwordText, passwordText.length());
					
					smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable smtpPasswordText = smtppasswordEdit.getText();
					Selection.setSelection(smtpPasswordText, smtpPasswordText.length());
				}
			}
		});
		// The default flag is restored from defaultfrom == 1. With no stored record the flag stays
		// false and no drawable is set here.
		if(item != null) {
			if(item.defaultfrom == 1) {
				setdefaultmail.setChecked(true);
				setdefaultmail.getImageView().setBackgroundDrawable(getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext() , "R.drawable.evvevik_checkbox_fill_checked_login" )));
			} else {
				setdefaultmail.setChecked(false);
				setdefaultmail.getImageView().setBackgroundDrawable(getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext() , "R.drawable.evvevik_checkbox_solid_nochecked_login" )));
			}
			mailsign = item.mailsigntext;
		}
		if(mailpassmod != null) {
			mailpassmod.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		if(mailname != null) {
			mailname.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		if(name != null) {
			name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
		}
		// Only a non-empty stored signature overwrites the signature field.
		setMailSetting(mailsign);
		// Bottom bar: option 0 asks for confirmation and deletes, just like the delete row; option
		// 2 saves like the header commit. The add call below registers option 0.
		menubar = new ButtonMenubar(findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.bottom")),10,5) {
			@Override
			public void optionClick(int id) {
				switch (id) {
				case 0:
					if(!checkOfflineStatus()){
					new AlertDialog.Builder(GmailSetActivity.this)
					.setTitle(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")))
					.setMessage(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_deletemail")))
					.setPositiveButton(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								onLoading("正在删除邮箱...");
								String version = ActivityUtil.getSoftwareVersion(GmailSetActivity.this);
								String account = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.currentMail, "");
								AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
								String password = "";
								if(info != null){
									try {
										password = KAesUtil.encrypt(AES_KEY, info.password);
										Config config = Global.getConfig();
										if(config != null && config.startsso){
											String token = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.token, "");
											String eid = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.eid, "");
											password = KAesUtil.encrypt(AES_KEY, token);
											account = account + "@" + eid;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								ReqDelmailAccountEvt reqAuth = new ReqDelmailAccountEvt(version, account, password, mailaccount);
								// Same request as the delete row, except that an encryption
								// failure here is only printed and not logged.
								Services.deleteMail(reqAuth, delmailhandler);		
							}
					}).setNegativeButton(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_cancel")),
						new DialogInterface.OnClickListener() {                      
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).show();
					}
					break;
				case 2:
					  setMailAccount();
					break;
				default:
					break;
				}
			}
		};

		menubar.add(0, getResources().getText(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_menubar_delete")));
		menubar.init();

		// Runs last so its reply can show or hide rows that are already bound. It also sets the
		// flags that setMailAccount reads.
		togetdomaininfo();
	}

	/**
	 * A null or empty value leaves the current signature text untouched.
	 */
	private void setMailSetting(String value) {
		if(mailsigntext != null) {
			if(value != null && value.length() != 0) {
				mailsigntext.setText(value);
			}
		}
	}

	/**
	 * Each getter returns "" (or false) when its view is missing, so the request builders never
	 * read null text.
	 */
	private String getTextName() {
		return mailname != null ? mailname.getText().toString() : "";
	}
	
	/**
	 * Places the cursor after the new text; value.length() needs value to be non-null.
	 */
	private void setTextName(String value) {
		if(mailname != null) {
			mailname.setText(value);
			mailname.setSelection(value.length());
		};
	}

	private String getTextSendname() {
		return name != null ? name.getText().toString() : "";
	}

	private void setTextSendname(String value) {
		if(name != null) {
			name.setText(value);
			name.setSelection(value.length());
		};
	}

	private String getTextmailpassmod() {
		return mailpassmod != null ? mailpassmod.getText().toString() : "";
	}

	private void setTextmailpassmod(String value) {
		if(mailpassmod != null) mailpassmod.setText(value);
	}

	private boolean getDefaultChecked() {
		return setdefaultmail != null ? setdefaultmail.isChecked() : false;
	}

	private String getmailsign() {
		return mailsigntext != null ? mailsigntext.getText().toString() : "";
	}

	/**
	 * Builds a single-field edit dialog prefilled and selected with edittext. Type 1 edits the
	 * mail name, 2 the sender name and 3 the signature. For any other type the title is null and
	 * OK changes nothing.
	 */
	protected Dialog onCreateDialog(int type, String edittext) {
		
		final int ftype = type;
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_alert_dialog_text_entry"), null);
		final EditText edit = (EditText)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.cell_edit"));
		String originalvalue = edittext;
		edit.setText(originalvalue);
		edit.selectAll();
		edit.requestFocus();
		// Replaces whatever input type the inflated layout declared.
		edit.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		String editcell = null;
		if(type == 1) {
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_name"));
		} else if(type == 2) {
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_sendname"));
		} else if(type == 3){ 
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_sign"));
		}

		String ok = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_ok"));
		String cancel = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_cancel"));
		return new AlertDialog.Builder(this).setTitle(editcell).setView(textEntryView)
			.setPositiveButton(ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = edit.getText().toString();
					if(value == null) value = "";
					if(ftype == 1) {
						GmailSetActivity.this.setTextName(value);
					} else if(ftype == 2) {
						GmailSetActivity.this.setTextSendname(value);
					} else if(ftype == 3) {
						// The signature is kept in mailsign as well as in the field, then shown
						// through setMailSetting.
						GmailSetActivity.this.mailsign = value;
						GmailSetActivity.this.setMailSetting(GmailSetActivity.this.mailsign);
					}
					
				}
			}).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();
	}

	/**
	 * Creates the two reply handlers: setmailHandler for saving (message 12) and delmailhandler
	 * for deleting (message 11).
	 */
	private void initHandler() {
		setmailHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed on every reply, whatever its what code, so the loading dialog never
				// outlives a response.
				dismissDialog();
				if(msg.what == 12)  {
					RspSetmailAccountEvt evt = (RspSetmailAccountEvt)(msg.obj);
					if(evt != null) {
						// The queue entry is removed whether or not the request was cancelled; a
						// cancelled request stops here with no alert.
						boolean isCancel = HttpManager.getCancelHttpQueueById(evt.id_);
						Log.i("GmailSet id_=="+evt.id_);
						Log.i("GmailSet isCancel=="+isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						if(isCancel) {
							return;
						}
					}
					if(evt != null && evt.isValidResult()){
						String code = evt.getResultCode();
						Log.e("evt.getResultCode()="+code);
						// Result codes are matched by suffix, and order matters: "000000" also
						// ends in "0000", so it is tested first inside that branch. For example,
						// "1000000" means re-authenticate, "10000" is success and "10003" is a
						// parameter error. Codes with other endings show nothing.
						if(code != null && code.endsWith("0000")){
							if(code.endsWith("000000")){
								// Stays on the screen. With SSO on, it also triggers the SSO login
								// check.
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								Config config = Global.getConfig();
								if(config != null && config.startsso){
									Utils.checkSSOLogin(getApplicationContext(), null, true, false);
								}
								return;
							}
							// Captured before the loop so the stored record and the exit title
							// both use the names that were just saved.
							textName = GmailSetActivity.this.getTextName();
							textSendname = GmailSetActivity.this.getTextSendname();

							String accountid = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.currentMail, "");
							// Every mail account of the current app account is rewritten, not only
							// the edited one, because at most one should keep defaultfrom 1.
							List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(accountid);
							boolean isRadioYChecked = getDefaultChecked();
							if(infos != null) {
								for(int i = 0; i < infos.size() ; i++) {
									MailAccountInfo item = infos.get(i);
									// Each listed record is marked authStatus 1 before it is
									// written back.
									item.authStatus = 1;
									if(item != null) {
										if(mailaccount != null && mailaccount.equals(item.mailaccount)){
											// Checked: the edited account becomes the default,
											// both in the in-memory mailPolicy map and in the
											// stored policy.
											if(isRadioYChecked) {
												item.defaultfrom = 1;
												Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, mailaccount);
												Services.mailPolicy.addMailPolicy(accountid, AppConstants.defaultmailaccount, mailaccount);
											} else {
												// Unchecked: the default policy is cleared only if
												// this account held the default before, so another
												// account's default is left alone.
												if(item.defaultfrom == 1) {
													Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, "");
													Services.mailPolicy.deleteMailPolicyByKey(accountid, AppConstants.defaultmailaccount);
												}
												item.defaultfrom = 0;
											}
											item.mailname = textName;
											item.name = textSendname;
											item.mailsigntext = getmailsign();
											// The same receive-account choice as in
											// setMailAccount, so the local record matches what was
											// sent.
											if(!isemailisaccount) {
												if(isfullauth) {
													item.recvaccount = mailaccount;
												} else {
													item.recvaccount = mailaccount.substring(0, mailaccount.indexOf("@") > -1? mailaccount.indexOf("@") : mailaccount.length() - 1);
												}
											} else {
												item.recvaccount = accountEdit.getText().toString();
											}
											
											// The SMTP account is stored only when the domain
											// needs SMTP; otherwise the earlier value is kept.
											if(isneedsmtp) {
												item.smtpaccountid = smtpaccountEdit.getText().toString();
											}

											Services.mailaccountMng.addMailAccount(item);
										}else {
											// When the edited account became the default, every
											// other account loses its default flag; otherwise
											// their flags are left as they were.
											if(isRadioYChecked){
												item.defaultfrom = 0;
											}
											Services.mailaccountMng.addMailAccount(item);
										}
									}
								}
							}
							// Leaves only on success; the error branches below keep the screen
							// open with an alert.
							exitGmailSetActivity();
						} else if(code != null && code.endsWith("0001")){
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")), GmailSetActivity.this);
						} else if(code != null && code.endsWith("0002")) {
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_servererror")), GmailSetActivity.this);
						} else if(code != null && code.endsWith("0003")) {
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_paramerror")), GmailSetActivity.this);
						} 
					} else if(evt != null && (evt.detail != null && evt.detail.length() > 0)){
						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), evt.detail, GmailSetActivity.this);
					} else {
						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_reponsexml_error")), GmailSetActivity.this);
					}
				}
			}
		};
		delmailhandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				if(msg.what == 11)  {
					RspDelmailAccountEvt delaccountEvt = (RspDelmailAccountEvt)(msg.obj);
					if(delaccountEvt != null) {
						// pms_exception "0" marks success. Any other value shows a failure toast
						// and keeps the screen open.
						if("0".equals(delaccountEvt.pms_exception)){
							String account = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.currentMail, "");
							// Removes the local received and sent messages of this mail address
							// under the current app account, once for each third-argument value
							// listed, then removes the account record.
							Services.messageMng.deleteAllMessagebyMaillAccout(mailaccount, account, 0);
							Services.messageMng.deleteAllMessagebyMaillAccout(mailaccount, account, 1);
							Services.messageMng.deleteAllSentMessagebyMaillAccout(mailaccount, account, 0);
							Services.messageMng.deleteAllSentMessagebyMaillAccout(mailaccount, account, 1);
							Services.messageMng.deleteAllSentMessagebyMaillAccout(mailaccount, account, 2);
							Services.mailaccountMng.deleteMailAccountbyMailaccount(mailaccount);
							
							// Set before finish so the caller receives GMAIL_DELETE instead of
							// RESULT_OK.
							setResult(GMAIL_DELETE, new Intent());
							
							// Uses the checkbox state at delete time, not the stored flag, to
							// decide whether to clear the default-sender policy.
							if(getDefaultChecked()) {
								Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, "");
								Services.mailPolicy.deleteMailPolicyByKey(account, AppConstants.defaultmailaccount);
							}
							Toast toast = Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_LONG);
							toast.show();
							finish();
						}else{
							Toast toast = Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_LONG);
							toast.show();
						}
						Log.e("delaccountEvt.getResultCode()="+delaccountEvt.getResultCode());
					};
				}
			}
		};
	}

	/**
	 * Builds the save request from the current fields and sends it on an HttpThread; the reply
	 * goes to setmailHandler. If no AccountInfo is found, or anything throws, the dialog is closed
	 * and nothing is sent.
	 */
	private void setMailAccount(){
		try{
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_modify")));
			String version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
			if(info != null){
				String password = KAesUtil.encrypt(AES_KEY, info.password);
				String pmailname = getTextName();
				String pname = getTextSendname();
				String mpass = getTextmailpassmod();
				String lmailsign = getmailsign();
				String defaultfrom;
				if(getDefaultChecked()){
					// defaultfrom is sent as the string "1" or "0".
					defaultfrom = "1"; // 1 true
				}else{
					defaultfrom = "0"; // 0 false
				}
				// The mail password field is encrypted even when it is empty.
				String mailpassword = KAesUtil.encrypt(AES_KEY, mpass);
				
				Config config = Global.getConfig();
				// With SSO on, the token replaces the app password and the account becomes
				// account@eid, as in the other requests.
				if(config != null && config.startsso){
					String token = ActivityUtil.getPreference(this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
					password = KAesUtil.encrypt(AES_KEY, token);
					account = account + "@" + eid;
				}
				
				ReqSetmailAccountEvt reqAuth = new ReqSetmailAccountEvt(version, account, password, mailaccount, pmailname, pname,
						mailpassword, defaultfrom, lmailsign, "", "", isneedsmtp);
				// SMTP credentials are added through setters, and only when the domain info asked
				// for SMTP.
				if(isneedsmtp) {
					String smtppassword = smtppasswordEdit.getText().toString();
					smtppassword = KAesUtil.encrypt(AES_KEY, smtppassword);
					String smtpaccount = smtpaccountEdit.getText().toString();
					reqAuth.setGmailsmtpaccount(smtpaccount);
					reqAuth.setGmailsmtppassword(smtppassword);
				}
				if(accountEdit != null) {
					if(!isemailisaccount) {
						if(isfullauth) {
							reqAuth.setGmailrecvaccount(mailaccount);
						} else {
							reqAuth.setGmailrecvaccount(mailaccount.substring(0, mailaccount.indexOf("@") > -1 ? mailaccount.indexOf("@"):mailaccount.length() - 1));
						}
					} else {
						reqAuth.setGmailrecvaccount(accountEdit.getText().toString());
					}
				}
				
				HttpThread autoThread = new HttpThread(setmailHandler, reqAuth);
				// Hands the thread the dialog that onLoading created at the start of this method.
				autoThread.dialog = cDialog;
				autoThread.start();
			} else {
				dismissDialog();
			}
		} catch(Exception e) {
			dismissDialog();
			Log.e("getMailHeadTest_e="+e.getMessage());
		}
	}

	/**
	 * Creates and shows a new bottom-flagged dialog and keeps it in cDialog so dismissDialog and
	 * the HttpThread can reach it.
	 */
	public void onLoading(String msg){
		cDialog = new CustomDialog(this,0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);
		cDialog.show();
	}
	
	@Override
	public void dismissDialog(){
		if(cDialog != null){
			cDialog.dismiss();
			cDialog = null;
		}
	}

	/**
	 * Returns RESULT_OK with textName as "title": the saved name after a successful save,
	 * otherwise the name loaded in init.
	 */
	private void exitGmailSetActivity() {
		Intent intent = new Intent();
		intent.putExtra("title", textName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The back key always ends through exitGmailSetActivity and is consumed, so the caller gets
	 * RESULT_OK even when nothing was saved.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
            	exitGmailSetActivity();
            }
            break;
            default: {
                flag = super.onKeyDown(keyCode, event);
            }
            break;
        }
        return flag;
    }

	/**
	 * Pairs an ImageView with a boolean. It draws nothing itself, so callers set the matching
	 * drawable after each setChecked.
	 */
	private class myCheckBox {
		private ImageView imageView;
		private boolean checked;

		public void setImageView(ImageView img){
			imageView = img;
		}

		public ImageView getImageView(){
			return imageView;
		}

		public void setChecked(boolean check) {
			checked = check;
		}

		public boolean isChecked() {
			return checked;
		}
	}

	/**
	 * Requests the server's mail domain list and applies the entry for this address's domain to
	 * the rows and to the flags used by saving. It runs only when the current AccountInfo exists.
	 */
	private void togetdomaininfo() {

		String version = ActivityUtil.getSoftwareVersion(GmailSetActivity.this);
		String account = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.currentMail, "");
		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		if(info != null){
			try {
				String password = KAesUtil.encrypt(AES_KEY, info.password);
				// Shown only after the app password has been encrypted. The inline handler below
				// dismisses it on any reply.
				onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_mailbody")));
				Config config = Global.getConfig();
				if(config != null && config.startsso){
					String token = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(GmailSetActivity.this, AppConstants.eid, "");
					password = KAesUtil.encrypt(AES_KEY, token);
					account = account + "@" + eid;
				}
				ReqGetmaildomainEvt reqAuth = new ReqGetmaildomainEvt(version, account, password);

				Handler mailbodyHandler = new Handler()
				{
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						dismissDialog();
						// 29 marks the domain reply; the queue entry is removed, and a cancelled
						// request stops here.
						if(msg.what == 29)					{
							RspGetmialdomainEvt evt = (RspGetmialdomainEvt)(msg.obj);
							if(evt != null){
								boolean isCancel = HttpManager.getCancelHttpQueueById(evt.id_);
								Log.i("SentMailbody toreceivebody id_=="+evt.id_);
								Log.i("SentMailbody toreceivebody isCancel=="+isCancel);
								HttpManager.removeHttpQueueById(evt.id_);
								if(isCancel){
									return;
								}
								// Skipped while finishing, because the code below looks up and
								// changes views.
								if(isFinishing()){
									return;
								}
								// Used only on success and when the list is non-empty. The list is
								// sorted in place before the lookup.
								if("0".equals(evt.pms_exception)){
									domaimlist = evt.getDomaimlist();
									domaiminfolist = evt.getDomaiminfolist();
									if(domaimlist != null && domaimlist.size() > 0) {
										Collections.sort(domaimlist);
										
										// Without an '@' in mailaccount, the flags keep their
										// defaults and every row stays as the layout set it.
										if(mailaccount != null && mailaccount.indexOf("@") > -1){
											mSelectedDomain = mailaccount.substring(mailaccount.indexOf("@"));
											LinearLayout smtplayout = (LinearLayout)findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.smtplinearlayout"));
											String[] domainfo = domaiminfolist.get(mSelectedDomain);
											// An unknown domain hides the SMTP, account and
											// divider rows and keeps the default receive-account
											// flags.
											if(domainfo == null) {
												isneedsmtp = false;
												smtplayout.setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.GONE);
												return;
											}
											
											// Index 0 sets the SMTP mode: "2" shows the SMTP rows
											// and turns isneedsmtp on, while "0" and "1" hide
											// them. Any other value leaves both unchanged.
											if("0".equals(domainfo[0])){
												isneedsmtp = false;
												smtplayout.setVisibility(View.GONE);
											} else if("1".equals(domainfo[0])) {
												isneedsmtp = false;
												smtplayout.setVisibility(View.GONE);
											} else if("2".equals(domainfo[0])) {
												isneedsmtp = true;
												smtplayout.setVisibility(View.VISIBLE);
											}
											// Index 2 equal to "0" lets the user type the receive
											// account; index 1 equal to "0" sends only the local
											// part.
											if("0".equals(domainfo[2])) {
												isemailisaccount = true;
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.VISIBLE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.VISIBLE);
											} else {
												isemailisaccount = false;
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.GONE);
											}
											if("0".equals(domainfo[1])) {
												isfullauth = false;
											} else {
												isfullauth = true;
											}
										}
									}
								}
							}
						}
					}
				};

				HttpThread autoThread = new HttpThread(mailbodyHandler, reqAuth);
				autoThread.dialog = cDialog;
				autoThread.start();
			} catch (Exception e1) {
			}
			
		}
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// The alert appears only after onStop found the app in the background; the flag is cleared
		// first so it shows once.
		if(isbackground)
		{
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					},3);
		}
	}
	@Override
	protected void onStop()
	{
		// Checks the whole app, so moving to another activity of the same app does not set the
		// flag.
		if(!ActivityUtil.isAppOnForeground(this))
		{
			isbackground = true;
		}
		super.onStop();
	}
	
}
