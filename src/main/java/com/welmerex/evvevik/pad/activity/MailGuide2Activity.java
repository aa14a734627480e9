/*
 * Edits the settings of one mail account of the current user and submits them to the server:
 * display title, sender name, signature and the default-sender flag. onCreate builds the response
 * handler first. init then reads the mail address and caller tag from the Intent and fills the
 * form from the stored MailAccountInfo, and initHeader wires up cancel and commit. Commit sends a
 * ReqSetmailAccountEvt on an HttpThread, and the reply comes back to setmailHandler. On success
 * the handler writes the values into local storage and the default-mail policy, then
 * exitMailgride2Activity either opens the main screen or broadcasts a mail-list refresh, and
 * finishes.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqSetmailAccountEvt;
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
import com.welmerex.evvevik.view.CustomDialog;

import java.util.List;

public class MailGuide2Activity extends BaseActivity  {

	/**
	 * Loading dialog shown while a request is pending. onLoading creates it, the HttpThread is
	 * handed it, and dismissDialog closes it and sets it back to null.
	 */
	private CustomDialog cDialog = null;
	/**
	 * Caller tag from the Intent. The value "top" makes exit open the main activity instead of
	 * broadcasting a refresh.
	 */
	private String topActivity = "";
	/**
	 * Address of the account being edited, from the "mail" extra. It is used to load the stored
	 * record and to pick that record out of the list after a successful save.
	 */
	private String mail="";
	private EditText mailnameEdit = null;
	private EditText shownameEdit = null;
	private EditText mailsignEdit = null;
	private CheckBox setdefaultmail = null;
	private Handler setmailHandler = null;
	/**
	 * Set in onStop when the app is no longer in the foreground; onRestart clears it and shows the
	 * offline-login alert once.
	 */
	private boolean isbackground = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_mailguide2_layout"));
		
		initHandler();
		
		init();
		
		initHeader();
	}

	private void initHandler(){
		setmailHandler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every reply closes the loading dialog first, whatever its what value; only what
				// == 12 is processed further.
				dismissDialog();
				if(msg.what == 12){
					RspSetmailAccountEvt evt = (RspSetmailAccountEvt)(msg.obj);
					if(evt != null){
						// The cancel state is read before the entry is removed from the HTTP
						// queue. The entry is removed in every case, and the reply to a cancelled
						// request is then ignored.
						boolean isCancel = HttpManager.getCancelHttpQueueById(evt.id_); 
						Log.i("GmailSet id_=="+evt.id_);
						Log.i("GmailSet isCancel=="+isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						if (isCancel){
							return;
						}
					}
					if(evt != null && evt.isValidResult()){
						String code = evt.getResultCode();
						Log.e("evt.getResultCode()="+code);
						// Result codes are matched by suffix. A code ending in 000000 also ends in
						// 0000, so it is caught by the nested check first. For example, 000000
						// leads to re-authentication, while 100000 ends in 0000 but not in 000000
						// and counts as success.
						if(code!=null && code.endsWith("0000")){
							if(code.endsWith("000000")){
								// On the re-authentication code nothing is saved. It shows a toast
								// and, if SSO is enabled in config, runs the SSO login check
								// again, then returns without closing the screen.
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								Config config = Global.getConfig();
								if(config.startsso){
									Utils.checkSSOLogin(getApplicationContext(), null, true,false);
								}
								return;
							}
							Toast.makeText(MailGuide2Activity.this, MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_success")), Toast.LENGTH_SHORT).show();
							// Reloads every stored mail account of the current user so the
							// default-sender flag can be set on the edited one and cleared on the
							// rest.
							String accountid = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.currentMail, "");
							List<MailAccountInfo>infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(accountid);
							boolean isRadioYChecked = getDefaultMail();
							if (infos != null) {
								for (int i = 0; i < infos.size(); i++) {
									MailAccountInfo item = infos.get(i);
									if (item == null)
										continue;
									// The edited account takes the form values and the checkbox
									// state. If the box is cleared on an account that was the
									// default, the default-mail policy entry is emptied in memory
									// and deleted from storage.
									if(MailGuide2Activity.this.mail != null && MailGuide2Activity.this.mail.equals(item.mailaccount)){
										if(isRadioYChecked){
											item.defaultfrom = 1;
											Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,mail);
											Services.mailPolicy.addMailPolicy(accountid,AppConstants.defaultmailaccount,mail);
										}else{
											if(item.defaultfrom == 1){
												Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,"");
												Services.mailPolicy.deleteMailPolicyByKey(accountid,AppConstants.defaultmailaccount);
											}
											item.defaultfrom = 0;
										}
										item.mailname = getMailname();
										item.name = getShowname();
										item.mailsigntext = getMailsign();
										Services.mailaccountMng.addMailAccount(item);
									}else{
										// When the edited account becomes the default, every other
										// account's defaultfrom drops to 0. Otherwise their flags
										// are left as they are, and each item is saved again
										// either way.
										if(isRadioYChecked){
											item.defaultfrom = 0;
										}
										Services.mailaccountMng.addMailAccount(item);
									}
								}
							}
							// The screen closes only after a success; error codes show an alert
							// and leave the form open for another try.
							exitMailgride2Activity();
						}else if(code!=null && code.endsWith("0001")){
							Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")), MailGuide2Activity.this);
						}else if(code!=null && code.endsWith("0002")){
							Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_servererror")), MailGuide2Activity.this);
						}else if(code!=null && code.endsWith("0003")){
							Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
									MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_paramerror")), MailGuide2Activity.this);
						}
					}else if(evt != null && evt.detail != null && evt.detail.length() > 0){
						Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),evt.detail, MailGuide2Activity.this);
					}else{
						Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
								MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_reponsexml_error")), MailGuide2Activity.this);
					}
				}
			}
		};
	}
	
	private void initHeader(){
		TextView goback = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goback.setText(this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_cancel")));
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitMailgride2Activity();
			}
		});
		TextView gohead = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		gohead.setText(this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_add_account")));
		// The title switches from the add-account text to the mail name, which init has already
		// filled from the stored record.
		if(getMailname() != null && getMailname().length()>0){
			gohead.setText(getMailname());
		}
		TextView gonextstep = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		gonextstep.setVisibility(View.VISIBLE);
		gonextstep.setText(this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_commit")));
		gonextstep.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request is sent only when checkOfflineStatus returns false.
				if(!checkOfflineStatus())
					setMailAccount();
			}
		});
	}
	
	private void init() {
		Intent intent = this.getIntent();
		if(intent != null){
			mail = intent.getStringExtra("mail");
			topActivity = intent.getStringExtra(AppConstants.lastActivity);
		}
		this.mailnameEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailnameEdit"));
		this.shownameEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.shownameEdit"));
		this.mailsignEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailsignEdit"));
		this.setdefaultmail = (CheckBox)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setdefaultmail"));
		
		String account = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.currentMail, "");
		MailAccountInfo item = Services.mailaccountMng.getMailAccountInfoListByAccountIdandMailAccount(account,mail);
		// Without a stored record, the fields keep their layout defaults and the checkbox stays as
		// laid out.
		if(item !=null){
			if(item.mailname != null && item.mailname.length() != 0){
				setMailname(item.mailname);
			}else{
				setMailname(item.mailaccount);
			}
			if(item.name != null && item.name.length() !=0){
				setShowname(item.name);
			}else{
				String username = Global.getGlobal().mailPolicy.get(AppConstants.username);
				if(username == null || username.length() ==0){
					// Fall back to the local part of the mail address
					username = item.mailaccount.substring(0, item.mailaccount.indexOf("@"));
				}
				setShowname(username);
			}
			if(item.mailsigntext != null && item.mailsigntext.length() != 0){
				setMailsign(item.mailsigntext);
			}else{
				setMailsign("");
			}
			// Only defaultfrom == 1 checks the box; any other value leaves it as the layout set
			// it.
			if(item.defaultfrom==1){
				setDefaultMail(true);
			}
		}
		if (setdefaultmail != null) {
			setdefaultmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				}
			});
		}
	}
	
	private void setMailAccount(){
		try {
			// The loading dialog is shown before any lookup, so every exit path must dismiss it.
			// The missing-account branch and the catch block do so directly, and the handler does
			// so when a reply arrives.
			onLoading(this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_modify")));
			String version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
			if(info != null){
				// The stored account password is sent AES-encrypted through KAesUtil.
				String password = KAesUtil.encrypt("YOUR_AES_KEY_16B", info.password);
				String mailname = getMailname();
				String name = getShowname();
				String defaultfrom = "0";
				if(getDefaultMail()){
					defaultfrom = "1";
				}
				String mailpassword = null;
				String mailsign = getMailsign();
				Config config = Global.getConfig();
				// With SSO on, the encrypted session token replaces the password and the account
				// is sent as account@eid. For example, account u1 with eid e9 is sent as u1@e9.
				if(config != null && config.startsso){
					String token = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.eid, "");
					password = KAesUtil.encrypt("YOUR_AES_KEY_16B", token);
					account = account+"@"+eid;
				}
				// No mail password is sent (null), and defaultfrom is sent as the string "1" or
				// "0" taken from the checkbox.
				ReqSetmailAccountEvt reqAuth = new ReqSetmailAccountEvt(version, account, password,mail,
						mailname,name,mailpassword,defaultfrom,mailsign,"","",false);
				// The reply is delivered to setmailHandler, and the thread also receives the
				// current loading dialog.
				HttpThread autoThread = new HttpThread(setmailHandler, reqAuth);
				autoThread.dialog = cDialog;
				autoThread.start();
			}else{
				dismissDialog();
			}
		} catch (Exception e) {
			Log.e("setMailAccount error=" + e.getMessage());
			dismissDialog();
			Utils.showAlert(MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
					MailGuide2Activity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")), MailGuide2Activity.this);
		}
	}
	
	/**
	 * These field accessors tolerate a missing view. Setters then do nothing, and getters return
	 * an empty string or false.
	 */
	private void setMailname(String value) {
		if(this.mailnameEdit != null){
			this.mailnameEdit.setText(value);
		}
	}
	private String getMailname() {
		String result = "";
		if(this.mailnameEdit != null){
			result= this.mailnameEdit.getText().toString();
		}
		return result;
	}
	
	private void setShowname(String value) {
		if(this.shownameEdit != null){
			this.shownameEdit.setText(value);
		}
	}
	private String getShowname() {
		String result = "";
		if(this.shownameEdit != null){
			result= this.shownameEdit.getText().toString();
		}
		return result;
	}
	
	private void setMailsign(String value) {
		if(this.mailsignEdit != null){
			this.mailsignEdit.setText(value);
		}
	}
	private String getMailsign() {
		String result = "";
		if(this.mailsignEdit != null){
			result= this.mailsignEdit.getText().toString();
		}
		return result;
	}
	
	private void setDefaultMail(boolean value) {
		if(this.setdefaultmail != null){
			this.setdefaultmail.setChecked(value);
		}
	}
	private boolean getDefaultMail() {
		boolean result = false;
		if(this.setdefaultmail != null){
			result= this.setdefaultmail.isChecked();
		}
		return result;
	}

	/**
	 * Shows a CustomDialog at the bottom with the given message and stores it in cDialog, where
	 * dismissDialog and the HttpThread can reach it.
	 */
	public void onLoading(String msg) {
		this.cDialog = new CustomDialog(this,0);
		this.cDialog.isBottom = true;
		this.cDialog.setMessage(msg);
		this.cDialog.show();
	}
	
	@Override
	public void dismissDialog() {
		// The null check means repeated calls, such as from an error path followed by the handler,
		// have no effect after the first.
		if(this.cDialog != null){
			this.cDialog.dismiss();
			this.cDialog = null;
		}
	}
	
	//退出gmailset界面
	private void  exitMailgride2Activity(){
		// A "top" caller gets the main activity started with the mail address, the default flag
		// and the same caller tag. Exceptions from starting it are caught and discarded.
		if("top".equals(this.topActivity)){
			boolean isDefault = getDefaultMail();
			try {
				Intent intent = new Intent(this, EvveVikMainAcitivity.class);
				intent.putExtra("mailaccount", mail);
				intent.putExtra("isDefault", isDefault);
				intent.putExtra(AppConstants.lastActivity, this.topActivity);
				startActivity(intent);
			} catch (Exception e) {
				e.getMessage();
			}
		}else{
			// Any other caller gets a broadcast with the refreshmaillist action, so a listening
			// screen can reload its mail list.
			Intent intent = new Intent("com.welmerex.evvevik.refreshmaillist");
            sendBroadcast(intent);
		}
		// finish runs on both branches, after the main activity has been started or the broadcast
		// sent.
		finish();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before the alert is shown, so a single trip to the background
		// triggers it only once.
		if(isbackground){
    		isbackground = false;
    		DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			} 
    		},3);
    	}
	}
	
	@Override
	protected void onStop() {
		// The flag is set only when the whole app has left the foreground, not when this screen is
		// merely covered by another activity.
		if(!ActivityUtil.isAppOnForeground(this)){
    		isbackground = true;
    	}
		super.onStop();
	}
}
