/*
 * Lets the user edit one mail account's display name, sender name, signature and default-sender
 * flag, sends them to the server, and saves them locally once the server reports success. onCreate
 * builds the response handler first, then fills the form from the stored record for the address
 * passed in the launching intent, then sets up the header whose commit button calls
 * setMailAccount. setMailAccount shows a loading dialog and starts an HttpThread that posts its
 * response to setmailHandler. The handler closes the dialog, ignores cancelled requests and, on a
 * success code, rewrites the current user's mail records before leaving through
 * exitMailgride2Activity.
 */
package com.welmerex.evvevik;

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

public class MailGuide2Activity extends BaseActivity{
	/**
	 * Loading dialog for the running request; it is also handed to the HttpThread, and
	 * dismissDialog sets it back to null so a second dismiss does nothing.
	 */
	private CustomDialog cDialog = null; 
	/**
	 * Value of the lastActivity extra; "top" makes exit open the main activity, and any other
	 * value, including null, makes it send the refresh broadcast instead.
	 */
	private String topActivity = "";
	/**
	 * Address being edited, read from the "mail" extra; it selects which stored record receives
	 * the form values and can be null if the extra is missing.
	 */
	private String mail = "";
    private EditText mailnameEdit = null;
    private EditText shownameEdit = null;
    private EditText mailsignEdit = null;
    private CheckBox setdefaultmail = null;
    private Handler setmailHandler = null;
	/**
	 * Set in onStop when the app has left the foreground, and cleared in onRestart so the offline
	 * login alert appears once per return.
	 */
	private boolean isbackground = false;
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_mailguide2_layout"));
    	// The handler must exist before setMailAccount can pass it to HttpThread, and init must
    	// run before initHeader because the header title reads the mail name field that init
    	// fills.
    	initHandler();
    	init();
    	initHeader();
	}
    
    private void initHandler()
    {
    	// A Handler built without a Looper binds to the creating thread's looper, here the main
    	// thread, so the dialog and alert calls below run on the UI thread.
    	setmailHandler = new Handler()
    	{
    		@Override
    		public void handleMessage(Message msg)
    		{
    			super.handleMessage(msg);
    			// Runs for every message, whatever its what value, so the dialog closes even for
    			// messages the code below ignores.
    			dismissDialog();
    			if(msg.what == 12)
    			{
    				RspSetmailAccountEvt evt = (RspSetmailAccountEvt)msg.obj;
    				if(null != evt)
    				{
    					// The queue entry is removed whether or not it was cancelled; a cancelled
    					// response then ends here with no UI at all.
    					boolean isCancel = HttpManager.getCancelHttpQueueById(evt.id_);
    					Log.i("GmailSet id_=="+evt.id_);
    					Log.i("GmailSet isCancel=="+isCancel);
    					HttpManager.removeHttpQueueById(evt.id_);
    					if(isCancel)
    						return;
    				}

    				if (null != evt && evt.isValidResult()) 
    				{
    					
    					String code = evt.getResultCode();
    					Log.e("evt.getResultCode()="+code);
    					// Codes are matched by suffix, so "1230000" counts as success, while
    					// "1000000" also ends with "000000" and takes the inner branch. A valid
    					// result whose code matches none of the suffixes shows nothing and keeps
    					// the activity open.
    					if (code != null && code.endsWith("0000"))
    					{   //认证成功
    						// With SSO on, this code triggers a new SSO login. Either way it returns
    						// without saving.
    						if (code.endsWith("000000"))
    						{
    							//认证失败
    							Utils.showToast("认证失败，请重新认证！",getApplicationContext());
    							Config config = Global.getConfig();
    							if (config.startsso){
    								Utils.checkSSOLogin(getApplicationContext(),null, true,false);
    							}
    							return;
    						}
    						Toast.makeText(MailGuide2Activity.this, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_success")), Toast.LENGTH_SHORT).show();
    						// The currentMail preference holds the logged-in user id, so every
    						// mail record of that user is loaded and saved again, not only the
    						// edited one.
    						String accountid = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.currentMail, "");
    						List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(accountid);
    						// The checkbox is read once, so every record in the loop sees the same
    						// choice.
    						boolean isRadioYChecked = getDefaultMail();
    						if(infos != null)
    						{
    							for(int i=0;i<infos.size();i++)
    							{
    								MailAccountInfo item = infos.get(i);
    								if(item != null)
    								{
    									//选定某个邮箱
    									if(mail != null && mail.equals(item.mailaccount))
    									{
    										if (isRadioYChecked) 
											{
    											item.defaultfrom = 1;
    											Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, mail);
    											Services.mailPolicy.addMailPolicy(accountid,AppConstants.defaultmailaccount, mail);
											}else
											{
												//删除默认邮箱配置
												if(item.defaultfrom==1)
												{
													Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, "");
													Services.mailPolicy.deleteMailPolicyByKey(accountid, AppConstants.defaultmailaccount);
												}
												item.defaultfrom = 0;
											}   		
    										item.mailname = getMailname();
    										item.name = getShowname();
    										item.mailsigntext = getMailsign();
    										Services.mailaccountMng.addMailAccount(item);
    									}else
    									{
    										// When the box is checked, every other record is
    										// demoted, leaving defaultfrom 1 only on records whose
    										// mailaccount equals mail; when it is unchecked, the
    										// other records are saved unchanged.
    										if(isRadioYChecked)
    										{
    											item.defaultfrom = 0;
    										}
    										Services.mailaccountMng.addMailAccount(item);
    									}
    								}
    							}
    						}
    						// The screen closes only on this success path; the error branches
    						// leave it open for another try.
    						exitMailgride2Activity();
    					}
    					else if (code != null && code.endsWith("0001"))
    					{//请求信息错误
    						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")) , MailGuide2Activity.this);
    					}
    					else if (code != null && code.endsWith("0002")) 
    					{//服务器内部错误
    						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_servererror")) , MailGuide2Activity.this);
    					}
    					else if (code != null && code.endsWith("0003")) 
    					{//请求参数错误
    						Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_paramerror")) , MailGuide2Activity.this);
    					}
    				}
    				else if(null != evt && evt.detail != null && evt.detail.length()>0){
    					Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),evt.detail , MailGuide2Activity.this);
    				}
    				else
    				{//响应数据解析错误
    					Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_reponsexml_error")) , MailGuide2Activity.this);
    				}
    			}
    		}
    	};
    }
    
    private void initHeader() {
		TextView goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goBackText.setText(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_cancel")));
		goBackText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				exitMailgride2Activity();
			}
		});
		TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_add_account")));
		// The title shows the mail name that init filled, and keeps the default add-account text
		// when the field is empty.
		if (getMailname() != null && getMailname().length()>0) {
			headTitle.setText(getMailname());
		}
		TextView headSave = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		headSave.setVisibility(View.VISIBLE);
		headSave.setText(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_commit")));
		headSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request is sent only when checkOfflineStatus returns false.
				if(!checkOfflineStatus())
					setMailAccount();
			}
		});
	}

    private void init()
    {
    	Intent intent = getIntent();
    	if(null!=intent)
    	{
    		// getStringExtra returns null for an absent extra, so both fields can become null
    		// here.
    		mail = intent.getStringExtra("mail");
    		topActivity = intent.getStringExtra(AppConstants.lastActivity);
    	}
    	mailnameEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailnameEdit"));
    	shownameEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.shownameEdit"));
    	mailsignEdit = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.mailsignEdit"));
    	setdefaultmail = (CheckBox)findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setdefaultmail"));
    	String account = ActivityUtil.getPreference(MailGuide2Activity.this, AppConstants.currentMail, "");
    	// With no stored record the fields keep their layout defaults and the checkbox is never
    	// set.
    	MailAccountInfo item = Services.mailaccountMng.getMailAccountInfoListByAccountIdandMailAccount(account, mail);
    	if(item != null)
    	{
    		if (item.mailname != null
    				&& item.mailname.length() != 0) {
    			setMailname(item.mailname);
    		} else {
    			setMailname(item.mailaccount);
    		}
    		
    		if (item.name != null
    				&& item.name.length() != 0) {
    			setShowname(item.name);
    		} else {
    			String username = Global.getGlobal().mailPolicy
    					.get(AppConstants.username);
    			if (username == null || username.length() == 0) {
    				// local part of the mail address, or the whole address without "@"
    				int atIndex = item.mailaccount.indexOf("@");
    				username = atIndex >= 0 ? item.mailaccount.substring(0,
    						atIndex) : item.mailaccount;
    			}
    			setShowname(username);
    		}
    		if (item.mailsigntext != null
    				&& item.mailsigntext.length() != 0) {
    			setMailsign(item.mailsigntext);
    		} else {
    			setMailsign("");
    		}	

    		// Only a value of 1 checks the box; any other value leaves it as the layout set it.
    		if(item.defaultfrom == 1)
    			setDefaultMail(true);
    	}
    	if(null!=setdefaultmail)
    	{
    		setdefaultmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
				}
			});
    	}
    }
    
	private void setMailAccount() {
		
		try {
			// The dialog is shown before the request is built, and each path that does not start
			// the thread dismisses it again.
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_modify")));

			String version = ActivityUtil.getSoftwareVersion(MailGuide2Activity.this);
			String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			
			// Without stored account info for the user, the dialog just closes and no request or
			// message is shown.
			AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(account);
			if (info != null) {
				String key = "REPLACE_WITH_KEY";
				// Without SSO the stored password is sent encrypted; with SSO it is replaced below
				// by the encrypted token, and the account gets an "@" and the eid added, so "u1"
				// with eid "e9" becomes "u1@e9".
				String password = KAesUtil.encrypt(key, info.password);// 密码  
				String mailname = getMailname();
				String name = getShowname();
				String defaultfrom = "";
				// The server receives the flag as the string "1" or "0".
				if(true==getDefaultMail())
					defaultfrom ="1";
				else
					defaultfrom = "0";
				String mailpassword = null; //邮箱密码
				String mailsign = getMailsign();
				Config config = Global.getConfig();
				if(config!=null && config.startsso)
				{
					//sso单点登录
					String token = ActivityUtil.getPreference(this, AppConstants.token, "");
					String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
					password = KAesUtil.encrypt(key, token);
					account += "@"+eid; 
				}
				ReqSetmailAccountEvt reqAuth = new ReqSetmailAccountEvt(version, account, password, mail, mailname, name, mailpassword, defaultfrom, mailsign, "","",false);
				HttpThread autoThread = new HttpThread(setmailHandler, reqAuth);
				// The thread also gets the current dialog, the one onLoading created just above.
				autoThread.dialog = cDialog;
				autoThread.start();
			} else {
				dismissDialog();
			}
		} catch (Exception e) {
			e.getMessage();
			dismissDialog();
			Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_gmailset_reqerror")) , MailGuide2Activity.this);
		}
	}
    
	private void setMailname(String text)
	{
		if(null!=mailnameEdit)
    	{
			mailnameEdit.setText(text);
    	}
	}
	/**
	 * Like the other getters, returns "" rather than null when the view was not found.
	 */
	private String getMailname()
	{
		String text = "";
		if(null!=mailnameEdit)
    	{
			text = mailnameEdit.getText().toString();
    	}
		return text;
	}
	
	private void setShowname(String text)
	{
		if(null!=shownameEdit)
    	{
			shownameEdit.setText(text);
    	}
	}
	
	private String getShowname()
	{
		String text = "";
		if(null!=shownameEdit)
    	{
			text = shownameEdit.getText().toString();
    	}
		return text;
	}
	
	private void setMailsign(String text)
	{
		if(null!=mailsignEdit)
    	{
			mailsignEdit.setText(text);
    	}
	}
	private String getMailsign()
	{
		String text = "";
		if(null!=mailsignEdit)
    	{
			text = mailsignEdit.getText().toString();
    	}
		return text;
	}
	
	private void setDefaultMail(boolean isdefault)
	{
		if(null!=setdefaultmail)
    	{
			setdefaultmail.setChecked(isdefault);
    	}
	}
	
	private boolean getDefaultMail()
	{
		boolean isdefault = false;
		if(null!=setdefaultmail)
    	{
			isdefault = setdefaultmail.isChecked();
    	}
		return isdefault;
	}
	
	/**
	 * Each call creates a new bottom-positioned dialog and keeps it in cDialog, where
	 * dismissDialog and the HttpThread can reach it.
	 */
	public void onLoading(String mess) {
		cDialog = new CustomDialog(this,0);
		cDialog.isBottom = true;
		cDialog.setMessage(mess);
		cDialog.show();
	}
	
	@Override
	public void dismissDialog() {
		if(cDialog != null)
		{
			cDialog.dismiss();
			cDialog = null;
		}
		
	}
	

    private void exitMailgride2Activity()
    {
    	// Both branches end in finish(); the "top" path passes the address, the default flag and
    	// the lastActivity value on to the main activity.
    	if("top".equals(topActivity))
    	{
    		boolean isDefault = getDefaultMail();
			try {
				Intent intent = new Intent(this, EvveVikMainAcitivity.class);
				intent.putExtra("mailaccount", mail);
				intent.putExtra("isDefault", isDefault);
				intent.putExtra(AppConstants.lastActivity, topActivity);
				startActivity(intent);
			} catch (Exception e) {
				e.getMessage();
			}
			
    	}
    	else
    	{
    		// Other screens are told by broadcast to reload their mail list.
    		Intent intent = new Intent("com.welmerex.evvevik.refreshmaillist");
			sendBroadcast(intent);
    	}
    	finish();
    }
    
    @Override
	protected void onRestart() {
		super.onRestart();
		// The alert's click listener does nothing, so the dialog's own handling for mode 3 decides
		// what happens next.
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
		// The foreground check runs before super.onStop, while the activity is stopping.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}
}
