/*
 * Edits the settings of one external mail address that belongs to the signed-in user: display
 * name, sender name, password, signature, whether it is the default sender, receive account and
 * SMTP credentials. init fills the form from the stored MailAccountInfo for the current user and
 * the "mailaccount" extra. It then asks the server for domain info, and the reply decides which
 * extra rows are shown and sets the flags that shape later requests. Saving sends a set request
 * whose reply, handled by setmailHandler, updates local storage and the default-sender policy
 * before finishing with RESULT_OK. Deleting sends a delete request whose reply, handled by
 * delmailhandler, removes local messages and the account. The single loading dialog in cDialog is
 * shared by every request and closed by each handler.
 */
package com.welmerex.evvevik;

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
	 * Result code handed to setResult after a successful deletion, so the caller can tell a
	 * removed account apart from a RESULT_OK save.
	 */
	private static final int GMAIL_DELETE = 3000;
	// AES key used to encrypt passwords and tokens sent to the server
	private static final String AES_KEY = "AES_KEY_16_CHARS";
	/**
	 * Bottom menu whose optionClick maps id 0 to delete and id 2 to submit; it is built at the end
	 * of init.
	 */
	protected ButtonMenubar menubar;
	/**
	 * Loading dialog currently on screen. onLoading replaces it, dismissDialog nulls it, and each
	 * HttpThread receives it so the request can reach it.
	 */
	private CustomDialog cDialog = null;

	/**
	 * Mail password field; it is left empty on load whenever a non-empty password is already
	 * stored.
	 */
	private EditText mailpassmod = null;
	private EditText smtpaccountEdit = null;
	private EditText smtppasswordEdit = null;

	private RelativeLayout delete = null;
	/**
	 * The external mail address from the intent extras. It is the key for the local lookup, the
	 * set and delete requests and the local deletions, and it stays null when no extras are given.
	 */
	private String mailaccount = null;

	private EditText mailname = null;
	private EditText name = null;

	/**
	 * Header title and the "title" extra returned on exit; after load it changes only on a
	 * successful save.
	 */
	private String textName = null;
	private String textSendname = null;
	
	private Handler delmailhandler = null;
	private Handler setmailHandler = null;
	
	private EditText mailsigntext = null;
	private String mailsign = "";

	private CheckBox showpasswd = null;
	/**
	 * Default-sender checkbox drawn with an ImageView; its checked state lives in myCheckBox, so
	 * the drawable has to be swapped by hand every time that state changes.
	 */
	private myCheckBox setdefaultmail = null;
	/**
	 * The three flags keep these defaults until the domain reply arrives: no SMTP fields, receive
	 * account taken from the full address, and the receive-account field ignored.
	 */
	private boolean isneedsmtp = false;
	private boolean isfullauth = true;
	private boolean isemailisaccount = false;
	
	private EditText  accountEdit = null;
	/**
	 * Domain of mailaccount including the '@', used as the key into domaiminfolist.
	 */
	private String mSelectedDomain = null;
	private ArrayList<String> domaimlist = null;
	private HashMap<String, String[]> domaiminfolist = null;
	/**
	 * Set in onStop when the app leaves the foreground and consumed once in onRestart.
	 */
	private boolean isbackground = false;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_gmailset_layout"));
        // Handlers are created before init because the delete and save paths started from the form
        // post their replies to them.
        initHandler();
        init();
        
        // Must run after init, which sets textName for the header title.
        initHeader();
	}
	
	/**
	 * Sets up the header: the left text finishes without a result, the title shows textName, and
	 * the right text submits the form.
	 */
	private void initHeader(){
		TextView goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_text_left"));
		goBackText.setText(getString(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_goBack")));
		goBackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_text"));
		headTitle.setText(textName);
		
		TextView headSave = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_commit")));
		headSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same save path as the bottom menu's submit option.
				setMailAccount();
			}
		});
	}

	/**
	 * Looks up every view, fills the fields from the stored account, wires the listeners and menu,
	 * and finally starts the domain request.
	 */
	private void init() {
	
		mailname = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailnameEdit"));
		mailpassmod = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.showpasswdEdit"));
	
		smtpaccountEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtpaccountEdit"));
		smtppasswordEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtppasswordEdit"));
	
		accountEdit= (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailaccountEdit"));
		name = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.shownameEdit"));
		showpasswd = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.checkshowpassword"));

		setdefaultmail = new myCheckBox();
		setdefaultmail.setImageView( (ImageView) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setdefaultmail")));
		
		// Tapping the whole row flips the stored state and swaps between the same two drawables
		// that the initial load uses.
		RelativeLayout setshowpassword = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setshowpassword"));
		setshowpassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(setdefaultmail.isChecked()){
					setdefaultmail.setChecked(false);
					setdefaultmail.getImageView().setBackgroundDrawable(
										getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), 
										"R.drawable.evvevik_checkbox_solid_nochecked_login")));
				}else{
					setdefaultmail.setChecked(true);
					setdefaultmail.getImageView().setBackgroundDrawable(
										getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), 
										"R.drawable.evvevik_checkbox_fill_checked_login")));
				}
				
			}
		});
		
		
		mailsigntext = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailsignEdit"));

		delete = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.delete_layout"));
		
		delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When checkOfflineStatus returns true, the tap does nothing.
						if(checkOfflineStatus()) return;
						
						new AlertDialog.Builder(GmailSetActivity.this)
								.setTitle(
										getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_tip")))
								.setMessage(
										getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_gmailset_deletemail")))
								.setPositiveButton(
										getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_ok")),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

												// Closed by dismissDialog at the top of
												// delmailhandler once the reply arrives.
												onLoading("正在删除邮箱...");
												String version = ActivityUtil
														.getSoftwareVersion(GmailSetActivity.this);
												String account = ActivityUtil
														.getPreference(
																GmailSetActivity.this,
																AppConstants.currentMail,
																"");
												AccountInfo info = Services.accountMng
														.getAccountInfoListByAccountId(account);
												// With no stored AccountInfo the password stays
												// empty, and the delete request is still sent.
												String password = "";
												if (info != null) {

													try {
														// The stored login password is encrypted with
														// AES_KEY before it goes into the request.
														password = KAesUtil
																.encrypt(
																		AES_KEY,
																		info.password);
														
														Config config = Global
																.getConfig();
														if (config != null) {
															// Under single sign-on the encrypted token replaces
															// the password and the account gains the eid suffix,
															// e.g. account "u1" with eid "e9" becomes "u1@e9".
															if (config.startsso) {
																String token = ActivityUtil
																		.getPreference(
																				GmailSetActivity.this,
																				AppConstants.token,
																				"");
																String eid = ActivityUtil
																		.getPreference(
																				GmailSetActivity.this,
																				AppConstants.eid,
																				"");
																password = KAesUtil
																		.encrypt(
																				AES_KEY,
																				token);
																account = account+"@"+eid;
															}
														}
													} catch (Exception e) {
														e.printStackTrace();
														Log.debugMessage("KAesUtil.encrypt erro=="
																+ e.getMessage());
													}

												}

												// User credentials plus mailaccount, the address to
												// remove; the reply goes to delmailhandler.
												ReqDelmailAccountEvt reqAuth = new ReqDelmailAccountEvt(
														version, account,
														password, mailaccount);
												Services.deleteMail(reqAuth,
														delmailhandler);

											}
										})
								.setNegativeButton(
										getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_cancel")),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
						
					}
				});

		// The title extra is the fallback sender name when the stored record has none.
		String title = "";
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				title = bundle.getString("title");
				mailaccount = bundle.getString("mailaccount");
			}
		}
		String account = ActivityUtil.getPreference(
				GmailSetActivity.this, AppConstants.currentMail, "");

		// Stored record for this user and address; when it is null, every field is filled with
		// empty text.
		MailAccountInfo item = Services.mailaccountMng
				.getMailAccountInfoListByAccountIdandMailAccount(account,
						mailaccount);
		if (item != null && item.mailname != null
				&& item.mailname.length() != 0) {
			setTextName(item.mailname);
			textName = item.mailname;
		} else {
			textName = "";
			setTextName(textName);
		}
		// A non-empty stored password is never shown: the field is cleared. Otherwise the stored
		// empty value (or "" when there is no record) is written.
		if (item != null && item.mailpassword != null
				&& item.mailpassword.length() != 0) {
			setTextmailpassmod("");
		}else{
			setTextmailpassmod(item != null ? item.mailpassword : "");
		}

		// Sender name falls back to the title extra, and textSendname follows whichever value was
		// shown.
		if (item != null && item.name != null
				&& item.name.length() != 0) {
			setTextSendname(item.name);
			textSendname = item.name;
		} else {
			setTextSendname(title);
			textSendname = title;
		}

		
		if (item != null && item.recvaccount != null
				&& item.recvaccount.length() != 0) {
			accountEdit.setText(item.recvaccount);
		} else {
			accountEdit.setText("");
		}
		
		if (item != null && item.smtpaccountid != null
				&& item.smtpaccountid.length() != 0) {
			smtpaccountEdit.setText(item.smtpaccountid);
		} else {
			smtpaccountEdit.setText("");
		}
		
		
		
		// Switches both password fields between visible and masked together, then puts the cursor
		// back at the end of each text.
		showpasswd.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (showpasswd.isChecked()) {
							// 如果选中，显示密码
							mailpassmod
									.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable passwordText = mailpassmod.getText();
							Selection.setSelection(passwordText, passwordText.length());
							
							smtppasswordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable smtpPasswordText = smtppasswordEdit.getText();
							Selection.setSelection(smtpPasswordText, smtpPasswordText.length());
							
						} else {
							mailpassmod
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable passwordText = mailpassmod.getText();
							Selection.setSelection(passwordText, passwordText.length());
							
							smtppasswordEdit
							.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable smtpPasswordText = smtppasswordEdit.getText();
							Selection.setSelection(smtpPasswordText, smtpPasswordText.length());
						}

					}
				});
		// Only a stored defaultfrom of 1 starts the box checked; every other value starts it
		// unchecked.
		if (item != null) {
			if (item.defaultfrom == 1) {
				setdefaultmail.setChecked(true);
				setdefaultmail.getImageView().setBackgroundDrawable(
											getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), 
											"R.drawable.evvevik_checkbox_fill_checked_login")));
			} else {
				setdefaultmail.setChecked(false);
				setdefaultmail.getImageView().setBackgroundDrawable(
											getResources().getDrawable(ActivityUtil.getResourcesIdentifier(getApplicationContext(), 
											"R.drawable.evvevik_checkbox_solid_nochecked_login")));
			}

			// May be null; setMailSetting below ignores null or empty text.
			mailsign = item.mailsigntext;

		}
		if (mailpassmod != null) {
			mailpassmod.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		if (mailname != null) {
			mailname.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		if (name != null) {
			name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
		}

		// Writes the stored signature into its field if it is non-empty.
		setMailSetting(mailsign);
		//底部菜单
		menubar = new ButtonMenubar(findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.bottom")), 
		10, 5) {

		@Override
		public void optionClick(int id) {
			switch (id) {
			// Repeats the confirmation and delete request of the delete row exactly, except that
			// an encryption failure is only printed, not logged.
			case 0: // 删除
				if(checkOfflineStatus()) break;
				
				new AlertDialog.Builder(GmailSetActivity.this)
				.setTitle(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(), "R.string.evvevik_tip")))
				.setMessage(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(), "R.string.evvevik_gmailset_deletemail")))
				.setPositiveButton(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(), "R.string.evvevik_ok")),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {

								onLoading("正在删除邮箱...");
								String version = ActivityUtil
										.getSoftwareVersion(GmailSetActivity.this);
								String account = ActivityUtil
										.getPreference(
												GmailSetActivity.this,
												AppConstants.currentMail,
												"");
								AccountInfo info = Services.accountMng
										.getAccountInfoListByAccountId(account);
								String password = "";
								if (info != null) {

									try {
										password = KAesUtil
												.encrypt(
														AES_KEY,
														info.password);
										
										Config config = Global
												.getConfig();
										if (config != null) {
											if (config.startsso) {
												String token = ActivityUtil
														.getPreference(
																GmailSetActivity.this,
																AppConstants.token,
																"");
												String eid = ActivityUtil
														.getPreference(
																GmailSetActivity.this,
																AppConstants.eid,
																"");
												password = KAesUtil
														.encrypt(
																AES_KEY,
																token);
												account = account+"@"+eid;
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								ReqDelmailAccountEvt reqAuth = new ReqDelmailAccountEvt(
										version, account,
										password, mailaccount);
								Services.deleteMail(reqAuth,
										delmailhandler);

							}
						})
				.setNegativeButton(
						getString(ActivityUtil.getResourcesIdentifier(
								getApplicationContext(), "R.string.evvevik_cancel")),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int whichButton) {
							}
						}).show();
				
				break;
			// Submit takes the same path as the header save button.
			case 2: // 提交
				setMailAccount();
				break;
			}
		}
	};
	// Only the delete entry (id 0) is added before the menu is initialised.
	menubar.add(0, getResources().getText(
			ActivityUtil.getResourcesIdentifier(getApplicationContext(),
					"R.string.evvevik_menubar_delete")));
	menubar.init();
	
	// Runs last so the domain reply can change the visibility of rows that init has already
	// filled.
	togetdomaininfo();
	}

	/**
	 * Null or empty text leaves the signature field unchanged rather than clearing it.
	 */
	private void setMailSetting(String mailsetting) {
		if (mailsigntext != null&&mailsetting!=null&&mailsetting.length()!=0) {
			mailsigntext.setText(mailsetting);
		}
	}

	/**
	 * Also moves the cursor to the end; textname must be non-null because its length is read.
	 */
	private void setTextName(String textname) {
		if (mailname != null) {
			mailname.setText(textname);
			mailname.setSelection(textname.length());
		}
	}

	private String getTextName() {
		if (mailname != null) {
			return mailname.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Same as setTextName but for the sender-name field; textname must be non-null.
	 */
	private void setTextSendname(String textname) {
		if (name != null) {
			name.setText(textname);
			name.setSelection(textname.length());
		}
	}

	private String getTextSendname() {
		if (name != null) {
			return name.getText().toString();
		} else {
			return "";
		}
	}

	private void setTextmailpassmod(String textname) {
		if (mailpassmod != null) {
			mailpassmod.setText(textname);
		}
	}

	private String getTextmailpassmod() {
		if (mailpassmod != null) {
			return mailpassmod.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Reads myCheckBox's flag, not the ImageView; false if the box was never created.
	 */
	private boolean getDefaultChecked() {
		if (setdefaultmail != null) {
			return setdefaultmail.isChecked();
		} else {
			return false;
		}
	}

	private String getmailsign() {
		if (mailsigntext != null) {
			return mailsigntext.getText().toString();
		} else {
			return "";
		}
	}

	/**
	 * Builds an edit dialog prefilled with edittext. Type 1 edits the display name, 2 the sender
	 * name, 3 the signature. Any other type gets a null title and an OK button that changes
	 * nothing.
	 */
	protected Dialog onCreateDialog(int type,String edittext) {

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_alert_dialog_text_entry"),
				null);
		final EditText edit = (EditText) textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.cell_edit"));

		final int ftype = type;
		String originalvalue = edittext;
		edit.setText(originalvalue);
		// Selecting everything lets the first keystroke replace the old value.
		edit.selectAll();
		edit.requestFocus();
		edit.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);

		String editcell = null;
		if (type == 1) {
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_name"));
		} else if (type == 2) {
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_sendname"));
		}else if (type == 3) {
			editcell = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_sign"));
		} 

		String ok = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_ok"));
		String cancel = getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_cancel"));

		return new AlertDialog.Builder(GmailSetActivity.this)
				.setTitle(editcell).setView(textEntryView)
				.setPositiveButton(ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String value = edit.getText().toString();

								if (value == null) {
									value = "";
								}
								if (ftype == 1) {
									setTextName(value);
									
								} else if (ftype == 2) {
									setTextSendname(value);
								}else if (ftype == 3) {
									// Type 3 also updates mailsign, but setMailSetting ignores an
									// empty value, so an empty signature leaves the field as it
									// was.
									mailsign = value;
									setMailSetting(mailsign);
								}

							}
						})
				.setNegativeButton(cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
	}
	
	/**
	 * Creates the two reply handlers used by saving and deleting; both close the loading dialog
	 * before looking at the message.
	 */
	private void initHandler() {
		
		this.setmailHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				switch (msg.what) {
				// 12 is the set-account reply; any other what only closes the dialog.
				case 12:
					RspSetmailAccountEvt evt = (RspSetmailAccountEvt) msg.obj;
					
				
					if (evt != null) {
						// The queue entry is removed either way; a cancelled request then returns
						// without touching the UI.
						boolean isCancel = HttpManager.getCancelHttpQueueById( evt.id_);
						Log.i("GmailSet id_=="+evt.id_);
						Log.i("GmailSet isCancel=="+isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						
						if (isCancel) {
							return;  
						}
					}
				
					if (evt != null && evt.isValidResult()) {
						
						String code = evt.getResultCode();
						Log.e("evt.getResultCode()="+code);
						// Result codes are matched by suffix: "…0000" saves, while "…0001",
						// "…0002" and "…0003" show request, server and parameter errors. Any other
						// suffix only closes the dialog.
						if (code != null && code.endsWith("0000")) {
							
							// A code ending in "000000" also ends in "0000", so the
							// expired-authentication case is tested inside the success branch.
							// Under single sign-on it starts the login flow; in either case it
							// returns before any local change is saved.
							if(code.endsWith("000000")){		
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								//判断是否需要单点登录
								Config config = Global.getConfig();
								if(config.startsso){
									Utils.checkSSOLogin(getApplicationContext(), null,true,false);
								}
								return;
							}
							
							// textName takes the edited value here, so the title returned by
							// exitGmailSetActivity reflects the save.
							textName = getTextName();
							textSendname = getTextSendname();
							String accountid = ActivityUtil.getPreference(
									GmailSetActivity.this,
									AppConstants.currentMail, "");
							// Every mail account of the user is walked, because the default-sender
							// flag must stay on at most one of them.
							List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(accountid);
							
							boolean isRadioYChecked = getDefaultChecked();
							if (infos != null) {
								for (int i = 0; i < infos.size(); i++) {
									MailAccountInfo item = infos.get(i);
									item.authStatus = 1;
									if (item != null) {
										if(mailaccount!=null&&mailaccount.equals(item.mailaccount)){
											if (isRadioYChecked) {
												item.defaultfrom = 1;
												// The default-sender policy is kept both in the
												// in-memory map and in storage, keyed by the user
												// account.
												Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,mailaccount);
												Services.mailPolicy.addMailPolicy(accountid, AppConstants.defaultmailaccount, mailaccount);
											} else {
												// Unchecking clears the policy only if this account
												// was the stored default; unchecking a non-default
												// leaves the policy alone.
												if(item.defaultfrom ==1){
													Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,"");
													Services.mailPolicy.deleteMailPolicyByKey(accountid, AppConstants.defaultmailaccount);
												}
												item.defaultfrom = 0;
											}
											item.mailname = textName;
											item.name = textSendname;
											item.mailsigntext = getmailsign();
											if(!isemailisaccount){
												if(isfullauth){
													item.recvaccount =mailaccount;
												}else{
													item.recvaccount =mailaccount.substring(0, mailaccount.indexOf("@")>-1?mailaccount.indexOf("@"):mailaccount.length()-1);
												}
											}else{
												item.recvaccount =accountEdit.getText().toString();
											}
											
											// Without SMTP the stored smtpaccountid keeps its
											// previous value.
											if(isneedsmtp){
												item.smtpaccountid = smtpaccountEdit.getText().toString();
											}
											Services.mailaccountMng.addMailAccount(item);
										}else{
											// Other accounts lose the default flag only when this
											// one became the default; each is written back either
											// way.
											if (isRadioYChecked) {
												item.defaultfrom = 0;
											} 
											Services.mailaccountMng.addMailAccount(item);
										}
									}
									
								}

							}
							// Finishes with RESULT_OK and the saved display name.
							exitGmailSetActivity();

						}else if (code != null && code.endsWith("0001")) {
							
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")),GmailSetActivity.this);

						} else if (code != null && code.endsWith("0002")) {
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_servererror")),GmailSetActivity.this);

						}else if (code != null && code.endsWith("0003")) {
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_paramerror")),GmailSetActivity.this);

						} 
						

					} else {
						
						// An invalid reply shows the server's detail text when present, otherwise
						// a generic response error.
						if (evt != null
								&& evt.detail != null
								&& evt.detail.length() > 0) {

							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									evt.detail,GmailSetActivity.this);

						} else {
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_reponsexml_error")), GmailSetActivity.this);
						}

					}
				}
			}
			
		};
		
		// Handles the delete reply: on success it clears local data for the address and finishes;
		// on failure it only shows a toast and stays open.
		this.delmailhandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				switch (msg.what) {
				case 11:
					RspDelmailAccountEvt delaccountEvt = (RspDelmailAccountEvt) msg.obj;
					
					if (delaccountEvt != null) {

						// A pms_exception of "0" is treated as a successful delete; any other
						// value, including null, is a failure.
						if ("0".equals(delaccountEvt.pms_exception)) {
							String account = ActivityUtil.getPreference(
									GmailSetActivity.this,
									AppConstants.currentMail, "");
							// Received messages for the address are removed for last-argument
							// values 0 and 1, and sent messages below for 0, 1 and 2.
							Services.messageMng
									.deleteAllMessagebyMaillAccout(
											mailaccount,
											account,
											0);
							Services.messageMng
									.deleteAllMessagebyMaillAccout(
											mailaccount,
											account,
											1);
							
							Services.messageMng
							.deleteAllSentMessagebyMaillAccout(
									mailaccount,
									account,
									0);
					Services.messageMng
							.deleteAllSentMessagebyMaillAccout(
									mailaccount,
									account,
									1);
					Services.messageMng
					.deleteAllSentMessagebyMaillAccout(
							mailaccount,
							account,
							2);

							Services.mailaccountMng
									.deleteMailAccountbyMailaccount(
											mailaccount);
							
							// Set before finish so the caller receives GMAIL_DELETE instead of
							// RESULT_OK.
							setResult(GMAIL_DELETE,new Intent());
							
							// Uses the checkbox state on screen, not the stored flag, to decide
							// whether the default-sender policy is cleared.
							if(getDefaultChecked()){
								Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,"");
								Services.mailPolicy.deleteMailPolicyByKey(account, AppConstants.defaultmailaccount);
							}
							
							Toast toast = Toast.makeText(
									getApplicationContext(),
									"删除成功", Toast.LENGTH_LONG); // 显示long时间吐丝
							toast.show();
							finish();
						} else {

							Toast toast = Toast.makeText(
									getApplicationContext(),
									"删除失败", Toast.LENGTH_LONG); // 显示long时间吐丝
							toast.show();
						}

						
						// Logged whether the delete succeeded or failed.
						Log.e("delaccountEvt.getResultCode()="+delaccountEvt.getResultCode());
					}
				}
			}
			
		};
	}
	
	/**
	 * Sends the form to the server; local storage changes only later, in setmailHandler, once
	 * success comes back.
	 */
	private void setMailAccount() {

		try {
			// Opened first; it is closed here on a missing account or an exception, and otherwise
			// by setmailHandler.
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_modify")));

			String version = ActivityUtil
					.getSoftwareVersion(GmailSetActivity.this);
			String account = ActivityUtil
					.getPreference(GmailSetActivity.this,
							AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng
					.getAccountInfoListByAccountId(account);
			// Without a stored AccountInfo nothing is sent, and the loading dialog opened above is
			// closed again.
			if (info != null) {
				String password = KAesUtil.encrypt(
						AES_KEY, info.password);

				String pmailname = getTextName();
				String pname = getTextSendname();
				String mpass = getTextmailpassmod();
				String lmailsign = getmailsign();
				// Sent as text: "1" when the default box is checked, else "0".
				String defaultfrom = "0";

				if (getDefaultChecked()) {

					defaultfrom = "1";
				}

				// The new mail password is encrypted even when the field is empty.
				String mailpassword = KAesUtil.encrypt(
						AES_KEY, mpass);
				Config config = Global.getConfig();
				if (config != null) {
					// Same single sign-on substitution as in the delete request: the encrypted
					// token and "account@eid".
					if (config.startsso) {
						String token = ActivityUtil.getPreference(
								GmailSetActivity.this, AppConstants.token,
								"");
						String eid = ActivityUtil
								.getPreference(GmailSetActivity.this,
										AppConstants.eid, "");
						password = KAesUtil.encrypt(
								AES_KEY, token);
						account = account+"@"+eid;
					}
				}

				ReqSetmailAccountEvt reqAuth = new ReqSetmailAccountEvt(
						version, account, password, mailaccount,
						pmailname, pname, mailpassword, defaultfrom,
						lmailsign, "", "",isneedsmtp);

				// SMTP account and encrypted SMTP password are attached only when the domain reply
				// asked for SMTP.
				if(isneedsmtp){
					String smtppassword = smtppasswordEdit.getText().toString();
					smtppassword = KAesUtil.encrypt(
							AES_KEY, smtppassword);
					String smtpaccount ="";
					smtpaccount=smtpaccountEdit.getText().toString();
					reqAuth.setGmailsmtpaccount(smtpaccount);
					reqAuth.setGmailsmtppassword(smtppassword);
				}
				
				// Receive account uses the same rule as the local save: the full address, its
				// local part, or the typed field.
				if(accountEdit!=null){
					if(!isemailisaccount){
						if(isfullauth){
							reqAuth.setGmailrecvaccount(mailaccount);
						}else{
							reqAuth.setGmailrecvaccount(mailaccount.substring(0, mailaccount.indexOf("@")>-1?mailaccount.indexOf("@"):mailaccount.length()-1));
						}
					}else{
						reqAuth.setGmailrecvaccount(accountEdit.getText().toString());
					}
				}
				
				
				// The thread posts the reply to setmailHandler, which closes cDialog.
				HttpThread autoThread = new HttpThread(setmailHandler,
						reqAuth);
				autoThread.dialog = cDialog;
				autoThread.start();

			} else {
				dismissDialog();
			}

		} catch (Exception e) {
			dismissDialog();
			Log.e("getMailHeadTest_e=" + e.getMessage());
		}

	}
	
	
	/**
	 * Creates a new bottom-positioned loading dialog with the given text and keeps it in cDialog
	 * for dismissDialog and the HttpThreads.
	 */
	public void onLoading(String info) {
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom = true;
        cDialog.setMessage(info);
        cDialog.show();

	}
	
	/**
	 * A second call finds cDialog null and does nothing, so several handlers can call it without
	 * harm.
	 */
	@Override
	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}
	
	/**
	 * Returns RESULT_OK with textName, which holds the last saved name and not unsaved edits.
	 */
	private void exitGmailSetActivity() {
		Intent intent = new Intent();
		intent.putExtra("title", textName);
		setResult(RESULT_OK, intent);
		finish();

	}
	
	
	/**
	 * Back returns RESULT_OK through exitGmailSetActivity instead of finishing without a result;
	 * other keys keep the default behaviour.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
        	
			ret = true;
			exitGmailSetActivity();

		}

			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}	
	
	
	/**
	 * Fetches the supported domain list. It runs only when the user has a stored AccountInfo; any
	 * exception is caught and ignored.
	 */
	private void togetdomaininfo() {

		String version = ActivityUtil.getSoftwareVersion(GmailSetActivity.this);
		String account = ActivityUtil.getPreference(GmailSetActivity.this,
				AppConstants.currentMail, "");

		AccountInfo info = Services.accountMng
				.getAccountInfoListByAccountId(account);
		if (info != null) {
			String password;
			try {
				password = KAesUtil.encrypt(AES_KEY, info.password);
				
				onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_receive_mailbody")));

				Config config = Global.getConfig();
				if (config != null) {
					if (config.startsso) {
						String token = ActivityUtil
								.getPreference(GmailSetActivity.this,
										AppConstants.token, "");
						String eid = ActivityUtil.getPreference(
								GmailSetActivity.this, AppConstants.eid, "");
						password = KAesUtil.encrypt(
								AES_KEY, token);
						account = account+"@"+eid;
					}
				}
				ReqGetmaildomainEvt reqAuth = new ReqGetmaildomainEvt(version, account,
						password);
				// Local reply handler; it changes the SMTP and receive-account rows and the flags
				// isneedsmtp, isemailisaccount and isfullauth.
				Handler mailbodyHandler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						dismissDialog();
						switch (msg.what) {
						// 29 is the domain-list reply; any other what only closes the dialog.
						case 29:
							RspGetmialdomainEvt evt = (RspGetmialdomainEvt) msg.obj;

				
							if (evt != null) {
								boolean isCancel = HttpManager
										.getCancelHttpQueueById(evt.id_);
								Log.i("SentMailbody toreceivebody id_=="
										+ evt.id_);
								Log.i("SentMailbody toreceivebody isCancel=="
										+ isCancel);
								HttpManager
										.removeHttpQueueById(evt.id_);
							
								if (isCancel) {
									return;
								}
							
								// A reply that arrives after the activity is finishing is dropped
								// without touching views.
								if (isFinishing()) {
									return;
								}
							
								if ("0".equals(evt.pms_exception)) {
									domaimlist = evt.getDomaimlist();
									domaiminfolist = evt.getDomaiminfolist();
									if (domaimlist != null) Collections.sort(domaimlist);
									
									// Needs a non-empty domain list and an address containing '@';
									// otherwise the rows and flags keep their current state.
									if (domaimlist != null
											&& domaimlist.size() > 0&&mailaccount!=null&&mailaccount.indexOf("@")>-1) {
										
										mSelectedDomain = mailaccount.substring(mailaccount.indexOf("@"));
										
										LinearLayout smtplayout = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.smtplinearlayout"));
										String[] domainfo = domaiminfolist.get(mSelectedDomain);
										// An unknown domain hides the SMTP and receive-account
										// rows but leaves all three flags at their previous
										// values.
										if(domainfo==null){
											isneedsmtp =false;
											smtplayout.setVisibility(View.GONE);
											
											findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.GONE);
											findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.GONE);
										}else{
											// domainfo[0]: "0" and "1" both mean no SMTP, "2"
											// shows the SMTP fields; any other value leaves the
											// flag and visibility unchanged.
											if("0".equals(domainfo[0])){
												isneedsmtp =false;
												smtplayout.setVisibility(View.GONE);
											}else if("1".equals(domainfo[0])){
												isneedsmtp =false;
												smtplayout.setVisibility(View.GONE);
											}else if("2".equals(domainfo[0])){
												isneedsmtp =true;
												smtplayout.setVisibility(View.VISIBLE);
											}
											
											// domainfo[2] of "0" means the receive account comes
											// from the typed field, so its row is shown. The array
											// needs at least three entries.
											if("0".equals(domainfo[2])){
												//选择的是邮箱账号
												isemailisaccount = true;
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.VISIBLE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.VISIBLE);
											}else{//选择的是其他值
												isemailisaccount = false;
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.mailaccount_layout")).setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(GmailSetActivity.this, "R.id.linedomain")).setVisibility(View.GONE);
											}

											
											// domainfo[1] of "0" makes the receive account the
											// local part of the address; any other value keeps the
											// full address.
											if("0".equals(domainfo[1])){
												isfullauth = false;
											}else{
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
	
	/**
	 * After a return from the background, shows the offline-login alert once and resets the flag;
	 * the click listener does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isbackground){
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			},3);
		}
	}
	

	
	@Override
	protected void onStop() {
		// Only a stop that leaves the app out of the foreground marks the activity, not a switch
		// to another screen of the same app.
		if(!ActivityUtil.isAppOnForeground(this)){
			isbackground = true;
		}
		super.onStop();
	}
	
	/**
	 * Plain holder that pairs an ImageView with a checked flag. Setting the flag does not redraw
	 * the image, so callers swap the drawable themselves.
	 */
	private class myCheckBox
	{
		private ImageView imageView;
		private boolean checked;
		
		public void setImageView(ImageView _imageView)
		{
			imageView = _imageView;
		}
		
		public ImageView getImageView()
		{
			return imageView;
		}
		
		public void setChecked(boolean _checked)
		{
			checked = _checked;
		}
		
		public boolean isChecked()
		{
			return checked;
		}
	}
}
