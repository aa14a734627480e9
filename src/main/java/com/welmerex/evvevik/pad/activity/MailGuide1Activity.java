/*
 * Runs the first step of adding a mail account. On creation it asks the server for the supported
 * mail domains and opens a domain picker. The user then types the account and password and
 * commits. The chosen domain sets three flags (isneedsmtp, isfullauth, isemailisaccount) that
 * decide which extra fields are shown and how the receiving account is built, both in the request
 * and in the stored record. Both requests run on an HttpThread and report back through a Handler,
 * which closes the loading dialog and drops cancelled requests. A successful add saves a
 * MailAccountInfo locally and moves on to MailGuide2Activity.
 */
package com.welmerex.evvevik.pad.activity;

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

import com.welmerex.evvevik.BaseActivity;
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

public class MailGuide1Activity extends BaseActivity{
	// 对话框
	private CustomDialog cDialog = null;
	// 上一个Activity
	private String topActivity = "";
	/**
	 * Read from the launching intent; when true, the saved account is marked as the default sender
	 * (defaultfrom = 1).
	 */
	private boolean firstaddmail = false;
	
	private EditText mailaccountEdit = null;
	private EditText accountEdit= null;
	private EditText passwordEdit = null;
	private EditText smtpaccountEdit = null;
	private EditText smtppasswordEdit = null;
	private TextView mDomailText = null;
	private String mSelectedDomain = null;
	private RelativeLayout mMailDomainLayout = null;
	/**
	 * Sorted domain names that back both picker dialogs; the dialog's "which" index is looked up
	 * here. It stays an empty array until the domain request succeeds with a non-empty list.
	 */
	private String[] mSupportDomains = new String[] {};
	private CheckBox showpassword = null;
	private Handler addMailHandler = null;
	/**
	 * Full mail address (typed name plus selected domain) captured by sendAddMail and forwarded to
	 * MailGuide2Activity.
	 */
	private String mail = "";
	private ArrayList<String> domaimlist = null;
	/**
	 * Maps each domain to a String array. Index 0 is "0", "1" or "2", and only "2" needs SMTP
	 * fields. Index 1 is "0" for a bare login name. Index 2 is "0" when a separate account field
	 * is used.
	 */
	private HashMap<String,String[]> domaiminfolist = null;
	/**
	 * These flags are set only by the domain picker and are read by sendAddMail and by the
	 * add-mail handler. They must stay in step so that the request and the saved record use the
	 * same receiving account.
	 */
	private boolean isneedsmtp = false;
	private boolean isfullauth = true;
	private boolean isemailisaccount= false;
	private boolean isbackground = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置内容布局
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_mailguide1_layout"));
		// 初始化顶部标题
		initHeader();
		// The handler must exist before init(), because init() may already start a request.
		initHandler();
		
		// 初始化窗口控件
		init();
		
	}
	
	/**
	 * 初始化顶部标题Text
	 */
	private void initHeader(){
		// 左边的取消标题
		TextView goBackText = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		// 设置文字
		goBackText.setText(MailGuide1Activity.this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_cancel")));
		// 响应事件
		goBackText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "top" means this screen was opened as the app's entry point, so cancelling ends
				// the whole process rather than returning to a caller.
				if("top".equals(topActivity)){
					quit();
				}else{
					finish();
				}
			}
		});
		
		// 窗口标题
		TextView headTitle = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		// 设置标题
		headTitle.setText(MailGuide1Activity.this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_add_account")));

		// 右边的保存
		TextView headSave = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		// 设置文字
		headSave.setText(MailGuide1Activity.this.getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_commit")));
		// 响应事件
		headSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//处理断网的情况，不发送请求
				if(!checkOfflineStatus())
					sendAddMail();
			}
		});
	}

	private void initHandler() {
		// Receives the add-mail response (what == 10) from the HttpThread started in sendAddMail,
		// on the thread that created it.
		addMailHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 关闭Loading
				dismissDialog();
				if (msg.what != 10) {
					return;
				}
				
				// 添加邮箱
				RspAddmailAccountEvt addaccountEvt = (RspAddmailAccountEvt) msg.obj;
				if(addaccountEvt!=null)
				{
					// The cancel flag is read before the queue entry is removed; the entry is
					// removed whether or not it was cancelled, so the queue does not keep finished
					// ids.
					boolean isCancel  = HttpManager.getCancelHttpQueueById(addaccountEvt.id_);
					Log.i("Addmail id_=="+addaccountEvt.id_);
					Log.i("Addmail isCancel=="+isCancel);
					HttpManager.removeHttpQueueById(addaccountEvt.id_);
					if(isCancel)
					{
						return;
					}					
				}
				if (addaccountEvt != null && addaccountEvt.isValidResult()) {
					String code = addaccountEvt.getResultCode();
					Log.e("Addmail_code=\""+code+"\"");
					// Result codes are matched by suffix. The "000000" test has to come first
					// inside this branch, because any code ending in "000000" also ends in "0000".
					// For example, "000000" means expired authentication, while "100000" falls
					// through to success.
					if (code != null && code.endsWith("0000")) {
						if(code.endsWith("000000")){
							Utils.showToast("认证失效，请重新认证！", getApplicationContext());
							Config config = Global.getConfig();
							if (config.startsso) {
								// With SSO on, an expired session triggers a fresh SSO login
								// check, and nothing is saved.
								Utils.checkSSOLogin(getApplicationContext(),null,true,false);
							}
							return;
						}
						MailAccountInfo minfo = new MailAccountInfo();
						// The new mail account is tied to the app account currently logged in, and
						// it copies that account's stored password when the account record is
						// found.
						minfo.accountid  = ActivityUtil.getPreference(MailGuide1Activity.this, AppConstants.currentMail, "");
						AccountInfo ainfo = Services.accountMng.getAccountInfoListByAccountId(minfo.accountid);
						if(ainfo!=null)
						{
							minfo.password = ainfo.password;
						}
						if(isneedsmtp)
						{
							String smtpaccount = smtpaccountEdit.getText().toString();
							minfo.smtpaccountid = smtpaccount;
						}
						if(accountEdit!=null)
						{
							// Same rule as in sendAddMail: a separate account field wins when
							// isemailisaccount is set. Otherwise the typed name is used, with the
							// domain appended only when isfullauth is set. For example, name
							// "alice" with domain "D" gives "aliceD" under full auth and "alice"
							// without it.
							if(!isemailisaccount){
								if(isfullauth){
									minfo.recvaccount = accountEdit.getText().toString()+mSelectedDomain;
								}else{
									minfo.recvaccount = accountEdit.getText().toString();
								}
							}else{
								minfo.recvaccount = mailaccountEdit.getText().toString();
							}
						}
						if(mailaccountEdit!=null)
						{
							// The stored address is always the accountEdit text plus the selected
							// domain, matching the mail value sent to the server.
							minfo.mailaccount = accountEdit.getText().toString()+mSelectedDomain;
						}
						
						if(passwordEdit!=null)
						{
							// Unlike the request, which encrypts the password, the record takes
							// the plain field text.
							minfo.mailpassword = passwordEdit.getText().toString();
						}
						minfo.authStatus = 1;
						if(firstaddmail){
							minfo.defaultfrom = 1;
						}
						// The account is saved before the next screen starts, and this screen then
						// finishes so that going back skips it.
						Services.mailaccountMng.addMailAccount(minfo);
						startMailGuide2Activity();
						finish();
						//弹出对话框，提示
					} else if (code != null && code.endsWith("0001")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_reqerror")), 
								MailGuide1Activity.this);
					} else if (code != null && code.endsWith("0002")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_servererror")), 
								MailGuide1Activity.this);
					} else if (code != null && code.endsWith("0003")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_notcontain")), 
								MailGuide1Activity.this);
					} else if (code != null && code.endsWith("0004")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_nowuse")), 
								MailGuide1Activity.this);
					} else if (code != null && code.endsWith("0005")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_failed")), 
								MailGuide1Activity.this);
					} else if (code != null && code.endsWith("0006")) {
						Utils.showAlert(
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
								getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_overrun")), 
								MailGuide1Activity.this);
					} 
					// Every valid result is logged, including the success and unmatched codes.
					Log.e("accountEvt.getResultCode()=" + addaccountEvt.getResultCode());
				} else if(addaccountEvt!=null && addaccountEvt.detail!=null && addaccountEvt.detail.length()>0){					
					Utils.showAlert(
							getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
							addaccountEvt.detail, 
							MailGuide1Activity.this);
				}
				
				
			}
		};
		
	}

	private void init(){
		// 获取上一个Activity的名称
		Intent intent = getIntent();
		if (intent != null) {
			// topActivity can become null if the extra is absent; the "top" comparison in the
			// cancel button still handles that.
			topActivity = intent.getStringExtra(AppConstants.lastActivity);
			firstaddmail = intent.getBooleanExtra(AppConstants.firstAddmail,false);
		}
		// The field named mailaccountEdit is bound to the view id accountEdit, and the one named
		// accountEdit to mailaccountEdit. Every later use follows these bindings.
		mailaccountEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.accountEdit"));
		accountEdit= (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailaccountEdit"));
		passwordEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.passwordEdit"));
		showpassword = (CheckBox)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.showpassword"));
		smtpaccountEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtpaccountEdit"));
		smtppasswordEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.smtppasswordEdit"));
		
		mDomailText = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.domainResult"));
	        mMailDomainLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(), "R.id.account_domain"));
	        // Tapping the domain row reopens the picker that first appears after the domain list
	        // arrives. Before the list arrives, mSupportDomains is empty.
	        mMailDomainLayout.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v) {
	              DialogUtil.showSelectMailDomaiDialog(MailGuide1Activity.this,
	                  new DialogInterface.OnClickListener() {
	                      @Override
	                      public void onClick(DialogInterface dialog, int which) {
	                          mSelectedDomain = mSupportDomains[which];
	                          mDomailText.setText(mSelectedDomain);
	                          LinearLayout smtplayout = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.smtplinearlayout"));
	                          // A domain without an info entry falls back to no SMTP and a hidden
	                          // account field. isfullauth keeps its previous value in that case.
	                          String[] domainfo = domaiminfolist.get(mSelectedDomain);
	                          if(domainfo==null)
	                          {
	                        	  isneedsmtp = false;
	                        	  smtplayout.setVisibility(View.GONE);
	                        	  findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.account_layout")).setVisibility(View.GONE);
				  			findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.line0")).setVisibility(View.GONE);
	                          }
	                          else {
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

							// Index 2 equal to "0" shows the separate account field and its
							// divider line. The receiving account is then taken from
							// mailaccountEdit.
							if ("0".equals(domainfo[2])) {
								isemailisaccount = true;
								findViewById(ActivityUtil.getResourcesIdentifier(
										MailGuide1Activity.this,
										"R.id.account_layout")).setVisibility(
										View.VISIBLE);
								findViewById(
										ActivityUtil.getResourcesIdentifier(
												MailGuide1Activity.this,
												"R.id.line0")).setVisibility(
										View.VISIBLE);
							} else {
								isemailisaccount = false;
								findViewById(ActivityUtil.getResourcesIdentifier(
										MailGuide1Activity.this,
										"R.id.account_layout")).setVisibility(
										View.GONE);
								findViewById(
										ActivityUtil.getResourcesIdentifier(
												MailGuide1Activity.this,
												"R.id.line0")).setVisibility(
										View.GONE);
							}
							// Only "0" turns full auth off; any other value keeps the domain
							// appended to the receiving account.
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
		// Both password fields start masked; the single checkbox toggles them together.
		setPassword(false);
		if(showpassword!=null)
		{
			showpassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setPassword(isChecked);
				}
			});
		}
		todomaininfo();
	}
	
	/**
	 * Switches both password fields between masked and visible text by changing their input type.
	 * Afterwards it puts the caret back at the end of the existing text, so typing continues from
	 * there.
	 */
	private void setPassword(boolean value)
	{
		if(passwordEdit!=null)
		{
			if (value) {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable passwordText = passwordEdit.getText();
			if(passwordText != null){
				Selection.setSelection(passwordText, passwordText.length()); 
			}
		}
		if(smtppasswordEdit!=null){
			if (value) {
				smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			} else {
				smtppasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			Editable smtpPasswordText = smtppasswordEdit.getText();
			if(smtpPasswordText != null){
				Selection.setSelection(smtpPasswordText, smtpPasswordText.length()); 
			}
		}
		
	}
	
	/**
	 * Fetches the supported domains for the current app account. Nothing is requested when no
	 * account record exists for the stored current-mail preference.
	 */
	private void todomaininfo()
	{
		String version = ActivityUtil.getSoftwareVersion(this);
		String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
		if(info==null)
			return;
		try {
			// The request sends the stored account password encrypted. With SSO on, it is replaced
			// below by the encrypted token, and the account gets "@" plus eid appended. For
			// example, "u1" with eid "e9" becomes "u1@e9".
			String password = KAesUtil.encrypt("YOUR_AES_KEY_16B", info.password);
			// The loading dialog is created before the thread, so that the thread receives it
			// through autoThread.dialog.
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_receive_mailbody")));
	    	Config config = Global.getConfig();
	    	if(config!=null&&config.startsso)
	    	{
	    		String token = ActivityUtil.getPreference(this, AppConstants.token, "");
	    		String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
	    		password = KAesUtil.encrypt("YOUR_AES_KEY_16B",token);
	    		account += "@"+eid;
	    	}
			ReqGetmaildomainEvt reqAuth = new ReqGetmaildomainEvt(version,account,password);
			Handler mailbodyHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					dismissDialog();
					// 29 is the message code this handler answers to; any other code only closes
					// the dialog.
					if (msg.what != 29) {
						return;
					}
					RspGetmialdomainEvt evt = (RspGetmialdomainEvt) msg.obj;
					if(evt!=null)
					{
						boolean isCancel  = HttpManager.getCancelHttpQueueById(evt.id_);
						Log.i("SentMailbody toreceivebody id_=="+evt.id_);
						Log.i("SentMailbody toreceivebody isCancel=="+isCancel);
						HttpManager.removeHttpQueueById(evt.id_);
						// The reply is also ignored if the activity is already finishing, because
						// the picker dialog would need a live window.
						if(isCancel||isFinishing())
							return;
						
						
						// 处理返回结果
						if ("0".equals(evt.pms_exception)) {
							domaimlist = evt.getDomaimlist();
							domaiminfolist = evt.getDomaiminfolist();
							// The list is sorted before it is copied, so the picker shows the
							// domains alphabetically and the indices map to this sorted order.
							if(domaimlist!=null) Collections.sort(domaimlist); 
							if(domaimlist!=null&&domaimlist.size()>0)
							{
								// The presized array is filled by toArray. The picker only opens
								// automatically when at least one domain was returned.
								mSupportDomains = new String[domaimlist.size()];
								mSupportDomains = domaimlist.toArray(mSupportDomains);
								DialogUtil.showSelectMailDomaiDialog(MailGuide1Activity.this,
										new DialogInterface.OnClickListener() {
									          @Override
									          public void onClick(DialogInterface dialog, int which) {
									              mSelectedDomain = mSupportDomains[which];
									              mDomailText.setText(mSelectedDomain);
									              LinearLayout smtplayout = (LinearLayout) findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.smtplinearlayout"));
											String[] domainfo = domaiminfolist.get(mSelectedDomain);

											// Same domain-to-layout rules as the picker opened
											// from the domain row; any change must be made in both
											// places.
											if (domainfo == null) {
												isneedsmtp = false;
												smtplayout.setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.account_layout")).setVisibility(View.GONE);
												findViewById(ActivityUtil.getResourcesIdentifier(MailGuide1Activity.this, "R.id.line0")).setVisibility(View.GONE);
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
													findViewById(ActivityUtil.getResourcesIdentifier(
															MailGuide1Activity.this,
															"R.id.account_layout")).setVisibility(
															View.VISIBLE);
													findViewById(
															ActivityUtil.getResourcesIdentifier(
																	MailGuide1Activity.this,
																	"R.id.line0")).setVisibility(
															View.VISIBLE);
												} else {
													isemailisaccount = false;
													findViewById(ActivityUtil.getResourcesIdentifier(
															MailGuide1Activity.this,
															"R.id.account_layout")).setVisibility(
															View.GONE);
													findViewById(
															ActivityUtil.getResourcesIdentifier(
																	MailGuide1Activity.this,
																	"R.id.line0")).setVisibility(
															View.GONE);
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
						}
						else if("1".equals(evt.pms_exception))
						{  
							
						}
					}
				}
			};
			HttpThread autoThread =new HttpThread(mailbodyHandler, reqAuth);
			autoThread.dialog = cDialog;
			autoThread.start();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Validates the typed account and builds the add-account request. The credentials follow the
	 * same SSO substitution as the domain request, and the mail password is encrypted.
	 */
	private void sendAddMail()
	{
		try {
			String version = ActivityUtil.getSoftwareVersion(this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
			if(info==null)
				return;
			String password = KAesUtil.encrypt("YOUR_AES_KEY_16B", info.password);
			String mailaccount="";
			String mailpassword="";
			if(accountEdit!=null)
			{
				mailaccount = accountEdit.getText().toString();;
				// An empty name, or no domain chosen yet, shows an error and sends nothing. In
				// that case no loading dialog has been opened.
				if(mailaccount==null||mailaccount.length()==0||mSelectedDomain==null){
					Utils.showAlert(
							getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")), 
							getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail_mailerror")), 
							MailGuide1Activity.this);
					return;
				}
				
				// The domain is appended directly, without any separator.
				mailaccount+=mSelectedDomain;
				mail = mailaccount;
			}
			if(passwordEdit!=null)
			{
				mailpassword = passwordEdit.getText().toString();
			}
			
			mailpassword = KAesUtil.encrypt("YOUR_AES_KEY_16B",mailpassword);
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_addmail")));
	    	Config config = Global.getConfig();
	    	if(config!=null&&config.startsso)
	    	{
	    		String token = ActivityUtil.getPreference(this, AppConstants.token, "");
	    		String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
	    		password = KAesUtil.encrypt("YOUR_AES_KEY_16B",token);
	    		account += "@"+eid;
	    	}
			// The SMTP account and password are set afterwards, and only when the domain needs
			// them. Otherwise the request gets empty strings for them.
			ReqAddmailAccountEvt reqAuth = new ReqAddmailAccountEvt(version,account,password,mailaccount,mailpassword,"","",isneedsmtp);
			if(isneedsmtp)
			{
				
				String smtppassword = smtppasswordEdit.getText().toString();
				smtppassword = KAesUtil.encrypt("YOUR_AES_KEY_16B",smtppassword);
				String smtpaccount = smtpaccountEdit.getText().toString();
				reqAuth.setGmailsmtpaccount(smtpaccount);
				reqAuth.setGmailsmtppassword(smtppassword);
			}
			// This must use the same branch order as the success handler, or the server and the
			// local record would disagree on the receiving account.
			if(!isemailisaccount){
				if(isfullauth){
					reqAuth.setGmailrecvaccount(accountEdit.getText().toString()+mSelectedDomain);
				}else{
					reqAuth.setGmailrecvaccount(accountEdit.getText().toString());
				}
			}else{
				reqAuth.setGmailrecvaccount(mailaccountEdit.getText().toString());
			}
			
			
			HttpThread autoThread =new HttpThread(addMailHandler, reqAuth);
			autoThread.dialog = cDialog;
			autoThread.start();
		} catch (Exception e) {
			return;
		}
	}
	/**
	 * 显示对话框
	 * @param msg：显示信息
	 */
	public void onLoading(String msg) {
		// A new dialog is created on each call. If show() fails, cDialog is nulled so that
		// dismissDialog does nothing.
		cDialog = new CustomDialog(this, 0);
		cDialog.isBottom = true;
		cDialog.setMessage(msg);

		try {
			cDialog.show();
		} catch (Exception e) {
			cDialog = null;
		}
	}

	@Override
	public void dismissDialog() {
		if (cDialog != null) {
			cDialog.dismiss();
			cDialog = null;
		}
	}
	
	/**
	 * 退出应用
	 */
	private void quit() {
		try {
			// The process is killed directly. finish() and System.exit run only if killProcess
			// returns.
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
		}
		finish();
		System.exit(0);
	}
	
	
	/**
	 * 进入绑定邮箱页面
	 */
	private void startMailGuide2Activity() {
		try {
			Intent intent = new Intent(this, MailGuide2Activity.class);
			// Passes on the entry-point marker so that the next step can decide, in the same way,
			// between quitting and finishing.
			intent.putExtra(AppConstants.lastActivity, topActivity);
			intent.putExtra("mail",mail);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// isbackground is set in onStop when the whole app has left the foreground. Coming back
		// then shows the offline-login alert once, with mode 3 and a listener that does nothing.
		if(isbackground)
		{
			isbackground = false;
			DialogUtil.showofflineLoginAlert(MailGuide1Activity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					},3);
		}
	}

	@Override
	protected void onStop() {
		// This is checked before super.onStop, and it only marks the app background case, not a
		// normal switch to another activity within the app.
		if(!ActivityUtil
				.isAppOnForeground(this)){
			isbackground = true;	
		}
		super.onStop();
	}
	
}
