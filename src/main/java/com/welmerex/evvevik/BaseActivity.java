/*
 * Base activity that fixes screen orientation, hides the title bar and registers itself in
 * ActivityUtil.activityList, then offers shared dialogs to subclasses. It provides a loading
 * dialog, a progress dialog with an optional cancel button, and an offline re-login alert. When
 * the alert's login button is pressed, sendLogin registers broadcastReceive and starts
 * AccountAuthManageService. The result broadcast dismisses the loading dialog and, when closepage
 * is set, saves the account read from the alert's fields. autoHandler handles an account-auth
 * event (what == 1) in much the same way, so both paths read the views kept in the alert fields.
 */
package com.welmerex.evvevik;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.evvevik.http.event.RspAccountAuthEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.AccountAuthManageService;
import com.welmerex.evvevik.service.MailService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.CustomDialog;
import com.welmerex.evvevik.view.ProgressDialog;

import java.util.List;

public class BaseActivity extends Activity{
	
	/**
	 * Built once in onCreate through initProgress with empty texts, so showProdialogBar and
	 * setProgressValue can fill it in later.
	 */
	public ProgressDialog prodialog = null;
	/**
	 * Loading dialog made by onLoading; dismissDialog dismisses it and sets it back to null.
	 */
	public CustomDialog dialog =null;
	public Handler autoHandler = null;
	
	/**
	 * Latest login alert from onCreateLoginAlert; the result handlers read the typed credentials
	 * only while this is non-null.
	 */
	public Dialog alertDialog=null;
	
	/**
	 * Action string shared by the IntentFilter in sendLogin and the action check in
	 * broadcastReceive; both must match for the result to be handled.
	 */
	public static final String ACCOUNTAUTHRESULT = "com.welmerex.evvevik.service.accountauthmanageservice.accountauthresult";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tablets are locked to landscape and other devices to portrait, before the window is set
		// up.
		if (ActivityUtil.isPad(this)) {
	      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	    } else {
	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    }
		// requestWindowFeature must run before any content view is set, so it stays in onCreate
		// ahead of subclass setContentView calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intiGlobal(this);
		initProgress("", "", "");
		initHandler();
		// Registered here and removed in onDestroy, so the list only holds activities that have
		// not yet been destroyed.
		if(ActivityUtil.activityList != null){
			ActivityUtil.activityList.add(this);
		}
	}
	/**
	 * Returns true only when offline login is enabled and the offline status flag is false; in
	 * that case the login alert is also shown, so callers can stop their own work.
	 */
	protected boolean checkOfflineStatus(){
		boolean returnvalue = false;
		boolean offlineLogin =Utils.getOffline(this);	
		if(offlineLogin){
			boolean status = Utils.getOfflineStatus(this);
			if(!status){
				showAlert();
				returnvalue = true;
			}
				
		}
		
		return returnvalue;
	}
	public void showAlert() {
		try {
			// A new dialog is built on every call, so the EditText and CheckBox fields are
			// replaced by the new dialog's views.
			alertDialog = onCreateLoginAlert();
			if (alertDialog != null) {
				alertDialog.show();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.showAlert(): " + e.getMessage());
		}
	}

	public void dismissAlert() {
		try {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.dismissAlert(): " + e.getMessage());
		}
	}

	protected Dialog onCreateLoginAlert() {
		// The current account id comes from preferences, with "" when unset; an empty id leaves
		// the account field blank.
		String accountId_ = ActivityUtil.getPreference(BaseActivity.this, AppConstants.currentMail, "");
		String password_ = "";
		boolean mempassword_ = false;
		boolean autologin_ = false;
		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(accountId_);
		if(info !=null){
			// Stored flags are strings; only "true", in any case, counts as checked.
			mempassword_ = "true".equalsIgnoreCase(info.mempassword);
			autologin_ = "true".equalsIgnoreCase(info.autologin);
			password_ = info.password;
			if(mempassword_){
				password_ = info.password;
			}
		}
		LayoutInflater factory = LayoutInflater.from(BaseActivity.this);
		// The layout and view ids are resolved from their names at runtime through
		// ActivityUtil.getResourcesIdentifier rather than from generated R constants.
		final View textEntryView = factory.inflate(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.layout.evvevik_alertloginlayout"), null);
		// The views are kept in fields so the getters can still read what was typed after the
		// dialog has been dismissed.
		saleartlogininfo = (EditText) textEntryView.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.saleartlogininfo"));
		aleartloginpasswordinfo = (EditText) textEntryView
				.findViewById(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.id.aleartloginpasswordinfo"));
		rempass = (CheckBox) textEntryView.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.rempass"));
		aotulogin = (CheckBox) textEntryView.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.aotulogin"));
		Button tologin = (Button) textEntryView.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.buttonlogin"));
		Button cancel = (Button) textEntryView.findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.buttoncancel"));

		if (accountId_ != null && accountId_.length() > 0) {
			if(saleartlogininfo!=null){
				saleartlogininfo.setText(accountId_);
			}
			
		}
		if(rempass != null){
			rempass.setChecked(mempassword_);
		}
		// The stored password is only put back into the field when remember-password was set for
		// this account.
		if(aleartloginpasswordinfo!=null && mempassword_){
			aleartloginpasswordinfo.setText(password_);
		}
		if(aotulogin !=null){
			aotulogin.setChecked(autologin_);	
		}
		
		if (tologin != null) {
			// The alert is dismissed before sendLogin runs; the field references still point at
			// its views, so the typed credentials remain readable.
			tologin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissAlert();
					sendLogin();
				}
			});
		}
		if (cancel != null) {
			cancel.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dismissAlert();
				}
			});
		}
		aleartloginpasswordinfo.selectAll();
		aleartloginpasswordinfo.requestFocus();
		return new AlertDialog.Builder(BaseActivity.this).setView(textEntryView)
				.create();
	}
	private EditText saleartlogininfo = null;
	private EditText aleartloginpasswordinfo = null;
	private CheckBox rempass = null;
	private CheckBox aotulogin = null;
	
	/**
	 * Returns false when no alert has been built yet; getAotulogin follows the same rule.
	 */
	public boolean getRempass(){
		boolean returnvalue = false;
		if(rempass !=null){
			returnvalue = rempass.isChecked();
		}
		return returnvalue;
	}
	
	public boolean getAotulogin(){
		boolean returnvalue = false;
		if(aotulogin !=null){
			returnvalue = aotulogin.isChecked();
		}
		return returnvalue;
	}
	
	/**
	 * The account id is trimmed but the password in getAleartloginpasswordinfo is not, so
	 * surrounding spaces in a password are kept.
	 */
	public String getSaleartlogininfo() {
		
		return saleartlogininfo != null ? saleartlogininfo.getText().toString()
				.trim() : "";
	}

	public String getAleartloginpasswordinfo() {
		return aleartloginpasswordinfo != null ? aleartloginpasswordinfo
				.getText().toString() : "";
	}
	
	private void initHandler() {
		// Any message first dismisses the loading dialog; only what == 1 is processed, and its obj
		// is expected to be an RspAccountAuthEvt.
		autoHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				int type = msg.what;
				switch (type) {
				case 1: {

					RspAccountAuthEvt accountEvt = (RspAccountAuthEvt) msg.obj;
					if(accountEvt!=null && accountEvt.isValidResult()){
						String code = accountEvt.getResultCode();
						Log.e("accountEvt.getResultCode()="+code);
						// Result codes are matched by suffix. For example, "1230000" ends in
						// "0000" but not "000000", so it goes straight to the success path.
						// "12000000" ends in both, so it shows the re-auth toast and, if
						// config.startsso is set, runs the SSO check and returns without saving
						// anything. If startsso is false, it falls through to the success path.
						if (code != null && code.endsWith("0000")) {
							if (code != null && code.endsWith("000000")){
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								Config config = Global.getConfig();
								if(config.startsso){
									Utils.checkSSOLogin(getApplicationContext(), null,
											true, false);
									return;
								}
								
							}
							// In the success path, user and pass stay "" unless an alert has been
							// built; the account is then saved, and the mail policy is set from
							// those values.
							ActivityUtil.savePreference(BaseActivity.this, AppConstants.loginstatus, "true");
							AccountInfo info = new AccountInfo();
							String user = "";
							String pass = "";
							if(alertDialog!=null){
								user=getSaleartlogininfo();
								pass = getAleartloginpasswordinfo();
								if(getRempass()){
									info.mempassword = "true";
								}
								if(getAotulogin()){
									info.autologin = "true";
								}
							}
							
							info.offlogin = "true";
							info.accountid = user;
							info.password = pass;
							info.status = "1";
							Services.accountMng.addAccount(info);
							Global.getGlobal().setMailPolicy(user, pass);
							Global.getGlobal().mailPolicy.put(AppConstants.currentMail, user);
							Global.getGlobal().mailPolicy.put(AppConstants.userId, user);
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_loginin_success")),
									BaseActivity.this);
						} else if (code != null && code.endsWith("0001")) {
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_login_reqerror")),
									BaseActivity.this);
						} else if (code != null && code.endsWith("0002")) {
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_login_passerror")),
									BaseActivity.this);
						} else if (code != null && code.endsWith("0003")) {
							Utils.showAlert(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_tip")),
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_login_autherror")),
									BaseActivity.this);
						}
					}else if (accountEvt != null && accountEvt.detail!=null && accountEvt.detail.length()>0){
						Utils.showAlert(
								getString(ActivityUtil
										.getResourcesIdentifier(
												getApplicationContext(),
												"R.string.evvevik_tip")), accountEvt.detail,
												BaseActivity.this);
					}
				}
					break;

				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Credentials are read only if an alert exists; otherwise empty strings are sent to the
	 * service.
	 */
	private void sendLogin(){
		String account = "";
		String password = "";
		if(alertDialog!=null){
			account=getSaleartlogininfo();
			password = getAleartloginpasswordinfo();
		}
		onLoading(
				getString(ActivityUtil.getResourcesIdentifier(
						getApplicationContext(),
						"R.string.evvevik_loginin")), true);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACCOUNTAUTHRESULT);
		// The receiver is registered before startService, so a result broadcast sent quickly by
		// the service is not missed; the receiver unregisters itself after one broadcast.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceive, filter);
		Intent service = new Intent(BaseActivity.this, 
				AccountAuthManageService.class);
		// The service reads these exact extra keys.
		service.putExtra("useraccount", account);
		service.putExtra("userpassword", password);
		startService(service);
	}
	
	/**
	 * 初始化提示框
	 */
	public void onLoading(String msg, boolean isCancel) {
		try {
			// Each call creates a new CustomDialog and overwrites the field; an earlier dialog
			// that was not dismissed is no longer reachable through dialog.
			dialog = new CustomDialog(BaseActivity.this, 0);
			dialog.isBottom = true;
			dialog.setMessage(msg);
			dialog.setCancelable(isCancel);
			dialog.show();
		} catch (Exception e) {
			Log.e("BaseActivity.onLoading(): " + e.getMessage());
		}
	}
	
	public void dismissDialog() {
		try {
			// Setting the field to null after dismissing makes repeated calls, for example from
			// both result paths, do nothing.
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
		}catch (Exception e) {
			Log.e("BaseActivity.dismissDialog(): " + e.getMessage());
		}
	}
	/**
	 * 初始化进度查看
	 */
	protected void initProgress(String pText, String perText, String bText) {
		try {
			prodialog = onCreateProgressDialog(pText, perText, bText);
		} catch (Exception e) {
			Log.e("BaseActivity.initProgress(): " + e.getMessage());
		}
	}

	/**
	 * 生成ProgressDialog
	 */
	protected ProgressDialog onCreateProgressDialog(String pText,
			String perText, String bText) {
		ProgressDialog progress = new ProgressDialog(BaseActivity.this, true);
		progress.setProText(pText);
		progress.setProPercent(perText);
		progress.setProBut(bText);
		return progress;
	}

	/**
	 * 显示进度查看
	 */
	public void showProdialogBar(String pText, String perText, String bText) {
		try {
			if (prodialog != null) {
				// The dialog is shown before its texts are set. A null bText hides and disables
				// the button; any other value shows it and makes it clickable.
				prodialog.show();
				prodialog.setCancelable(false);
				prodialog.setProText(pText);
				prodialog.setProBut(bText);
				Button probutton = prodialog.getProgress_button();
				if (bText == null) {
					probutton.setClickable(false);
					prodialog.hideProgressButton(View.GONE);
					prodialog.setProPercent(perText);
				} else {
					prodialog.setProPercent(perText);
					probutton.setClickable(true);
					prodialog.hideProgressButton(View.VISIBLE);
				}
				// Pressing the button hides the progress dialog and then calls the cancelTask
				// hook, which does nothing unless a subclass overrides it.
				probutton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						hideProdialogBar();
						cancelTask();

					}
				});
			}
		} catch (Exception e) {
			Log.e("BaseActivity.showProdialogBar(): " + e.getMessage());
		}
	}

	 /**
	  * filename and the type image are only updated when they are non-empty or non-null, so
	  * earlier values stay; the three texts are always overwritten.
	  */
	 public void setProgressValue(String pText,String perText, String bText, String filename, Drawable typeimgid) {
		 if (prodialog != null) {
			 if(!TextUtils.isEmpty(filename)) {
				 prodialog.setFilename(filename);
			 }
			 if (typeimgid != null) {
				 prodialog.setTypeimgid(typeimgid);
			 }
			 prodialog.setProText(pText);
			 prodialog.setProPercent(perText);
			 prodialog.setProBut(bText);
		 }
	 }
	
	/**
	 * 隐藏进度查看
	 */
	public void hideProdialogBar() {
		try {
			if (prodialog != null) {
				prodialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProdialogBar(): " + e.getMessage());
		}
	}

	// 隐藏进度条的进度
	public void hideProgressBarPer() {
		try {
			if (prodialog != null) {
				prodialog.hideProgressBar();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProgressBarPer(): " + e.getMessage());
		}

	}

	// 设置是否显示Button
	public void hideProgressButton(int gone) {
		try {
			if (prodialog != null) {
				prodialog.hideProgressButton(gone);
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProgressButton(): " + e.getMessage());
		}

	}

	/**
	 * 取消任务，供子类重写
	 */
	protected void cancelTask() {
	}

	private void intiGlobal(Context context) {
		String dataRootPath = Global.getGlobal().dataRootPath;
		if (Global.getConfig() != null) {
			String ip = Global.getGlobal().getConfig().ip;
			String port = Global.getGlobal().getConfig().port;
			if (dataRootPath == null || dataRootPath.trim().length() <= 0
					|| ip == null || ip.trim().length() <= 0 || port == null
					|| port.trim().length() <= 0) {
			}
		}
	}

	/**
	 * Reinitialises Global, stops MailService and starts EvvevikActivity in a new task with
	 * restart=true. The launch request is issued before this process is killed, so the new
	 * activity comes up in a fresh process.
	 */
	private void reStart(Context context) {
		Global.getGlobal().init(context);
		Intent i = new Intent(this, MailService.class);
		this.stopService(i);
		Intent intent = new Intent(BaseActivity.this,
				EvvevikActivity.class);
		intent.putExtra("restart", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		try {
			int pid = android.os.Process.myPid();
			android.os.Process.killProcess(pid);
		} catch (Exception e) {
			Log.e("BaseActivity.reStart(): " + e.getMessage());
		}
		finish();
		System.exit(0);
	
	}
	
	 /**
	  * Handles one result broadcast for each sendLogin call: the loading dialog is always
	  * dismissed, and account data is saved only when the closepage extra is true.
	  */
	 private BroadcastReceiver broadcastReceive = new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  
			  if (intent.getAction().equals(ACCOUNTAUTHRESULT)) {
				  dismissDialog();
				  boolean closepage = intent.getBooleanExtra("closepage", false);
				  if(closepage){
					  // The first mail account for the typed account id with defaultfrom == 1
					  // becomes the default sender, both in memory and in the stored mail policy;
					  // if none is found, the default is left unchanged.
					  List<MailAccountInfo> accountlist = Services.mailaccountMng.getMailAccountInfoListByAccountId(getSaleartlogininfo());
						if(accountlist!=null && accountlist.size()>0){
							for(int i=0;i<accountlist.size();i++){
								MailAccountInfo info = accountlist.get(i);
								if(info.defaultfrom ==1){
									Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, info.mailaccount);
									Services.mailPolicy.addMailPolicy(info.accountid, AppConstants.defaultmailaccount, info.mailaccount);
									break;
								}
							}
						}

					  // Saves the account as in autoHandler's success path: the remember and
					  // auto-login flags come from the checkboxes, offline login is on and status
					  // is "1".
					  AccountInfo info = new AccountInfo();
					  String user = "";
					  String pass = "";
					  if(alertDialog!=null){
						  user=getSaleartlogininfo();
						  pass = getAleartloginpasswordinfo();
						  if(getRempass()){
							  info.mempassword = "true";
						  }
						  if(getAotulogin()){
							  info.autologin = "true";
						  }
					  }				
					  info.offlogin = "true";
					  info.accountid = user;
					  info.password = pass;
					  info.status = "1";
					  Services.accountMng.addAccount(info);	
					  ActivityUtil.savePreference(BaseActivity.this, AppConstants.loginstatus, "true");
					  Global.getGlobal().setMailPolicy(user, pass);
					  Global.getGlobal().mailPolicy.put(AppConstants.currentMail, user);
					  Global.getGlobal().mailPolicy.put(AppConstants.userId, user);
				  }
			  }
			  // Runs for every broadcast received, so the receiver handles at most one result per
			  // registration.
			  LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(broadcastReceive);
		  }
	 };
	 @Override
		protected void onDestroy() {
		 super.onDestroy();
		 try {
			 // Unregisters in case a result never arrived; an IllegalArgumentException from this
			 // is ignored so destruction goes on.
			 LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(broadcastReceive);
		 } catch (IllegalArgumentException e) {
		 }
		 if(ActivityUtil.activityList != null){
				ActivityUtil.activityList.remove(this);
			}
	 }
}
