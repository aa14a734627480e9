/*
 * Gives fragments a shared offline re-login popup, a loading dialog and a progress dialog with a
 * cancel button. checkOfflineStatus opens the popup through showAlert and onCreateLoginAlert. The
 * popup's login button calls sendLogin, which shows the loading dialog, registers broadcastReceive
 * and starts AccountAuthManageService with the typed credentials. broadcastReceive saves the
 * account and mail policy when the result asks for it, then unregisters itself. autoHandler
 * handles auth events posted as message 1 and maps result-code suffixes to alerts or a saved
 * login. The form widgets, alertDialog and receiverContext are shared between these paths, so the
 * getters read whatever the latest popup holds.
 */
package com.welmerex.evvevik.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.evvevik.EvvevikActivity;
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

public class BaseFragment extends Fragment{
	/**
	 * Local broadcast action that sendLogin registers for and onReceive checks before acting on an
	 * intent.
	 */
	public static final String ACCOUNTAUTHRESULT = "com.welmerex.evvevik.service.accountauthmanageservice.accountauthresult";
	/**
	 * Built once in onCreate with empty texts and only reused afterwards; the show, update and
	 * hide methods all go through this instance.
	 */
	public ProgressDialog prodialog = null;
	/**
	 * Loading dialog from onLoading; dismissDialog nulls it, so a second dismiss does nothing.
	 */
	public CustomDialog dialog = null;
	/**
	 * Created with no looper argument in onCreate, so it runs handleMessage on the thread that ran
	 * onCreate.
	 */
	public Handler autoHandler = null;
	/**
	 * Latest popup from showAlert; the login paths read the form fields only while this is
	 * non-null.
	 */
	public Dialog alertDialog = null;
    /**
     * Form widgets of the latest inflated popup; any can be null if the layout lacks its id, and
     * the getters then return "" or false.
     */
    private EditText saleartlogininfo = null;
	private EditText aleartloginpasswordinfo = null;
    private CheckBox rempass = null;
	private CheckBox aotulogin = null;
	/**
	 * Set only while broadcastReceive is registered, so onReceive and onDestroy unregister it at
	 * most once.
	 */
	private Context receiverContext = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Globals are read first, then the progress dialog and handler are built; both need the
		// attached activity.
		super.onCreate(savedInstanceState);
		intiGlobal(getActivity());
		initProgress("", "", "");
		initHandler();
	}
	/**
	 * Returns true only when offline login is enabled and the offline status flag is false, and in
	 * that case it also shows the popup, so callers can stop their action on true.
	 */
	protected boolean checkOfflineStatus()
	{
		boolean isOfflinelogin = Utils.getOffline(getActivity());
		if(isOfflinelogin)
		{
			boolean isoffline_ =Utils.getOfflineStatus(getActivity());
			if(!isoffline_)
			{
				showAlert();
				return true;
			}
		}
		return false;
	}
	/**
	 * Builds a new popup on every call and replaces the field; any exception is only logged.
	 */
	public void showAlert() {
		try{
			alertDialog=onCreateLoginAlert();
			if (alertDialog!=null) {
				alertDialog.show();
			}
		}
		catch (Exception e) {
			Log.e("BaseActivity.showAlert(): "+e.getMessage());
		}
	}
	public void dismissAlert() {
		try{
			if (alertDialog!=null) {
				alertDialog.dismiss();
			}
		}
		catch (Exception e) {
			Log.e("BaseActivity.dismissAlert(): "+e.getMessage());
		}
	}
	/**
	 * Prefills the popup from the stored record of the current account id and resolves the layout
	 * and view ids by name at runtime.
	 */
	protected Dialog onCreateLoginAlert(){
		String accountId_ = ActivityUtil.getPreference(getActivity(), AppConstants.currentMail,"");
		boolean mempassword_ = false;
		boolean autologin_ = false;
		String password_="";
		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(accountId_);
		if(info!=null){
			// equalsIgnoreCase treats "TRUE" as true and a null or any other value as false, so a
			// record without flags leaves both boxes unchecked.
			mempassword_ = "true".equalsIgnoreCase(info.mempassword) ? true : false;
			autologin_ = "true".equalsIgnoreCase(info.autologin) ? true : false;
			password_ = info.password;		
			// The password goes into the form only when remember-password is set; otherwise the
			// field stays empty.
			if (mempassword_) {
				password_ = info.password;			
			}
		}
		LayoutInflater factory = LayoutInflater.from(getActivity());
		final View textEntryView = factory.inflate(
				ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.layout.evvevik_alertloginlayout"), null);
		saleartlogininfo=(EditText)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.saleartlogininfo"));
		aleartloginpasswordinfo = (EditText)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.aleartloginpasswordinfo"));
		rempass=(CheckBox)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.rempass"));
		aotulogin=(CheckBox)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.aotulogin"));
		Button tologin = (Button)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.buttonlogin"));
		Button cancel = (Button)textEntryView.findViewById(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.id.buttoncancel"));
		
		// A null or empty stored id leaves the account field blank.
		if (accountId_!=null&&accountId_.length()>0) {
			if(saleartlogininfo!=null){
				saleartlogininfo.setText(accountId_);
			}
		}
		
		if(rempass!=null)
         rempass.setChecked(mempassword_);
		
		if(aleartloginpasswordinfo!=null){
			if(mempassword_){
				aleartloginpasswordinfo.setText(password_);
			}
		}
		if(aotulogin!=null)
			aotulogin.setChecked(autologin_);
		if(tologin!=null){
			// The popup is dismissed before sendLogin, which still reads the typed text from the
			// dismissed view's widgets.
			tologin.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAlert();
					sendLogin();
				}
			});
		}
		if(cancel!=null){
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissAlert();
				}
			});
		}
		
		//设置焦点放在密码
		aleartloginpasswordinfo.selectAll();
		aleartloginpasswordinfo.requestFocus();
		// The dialog is only created here; showAlert is what shows it.
		return new AlertDialog.Builder(getActivity()).setView(textEntryView).create();
	}
	public boolean getRempass(){
		boolean isRemPass = false;
		if(rempass!=null)
		{
			isRemPass = rempass.isChecked();
		}
		return isRemPass;
	}
	public boolean getAotulogin(){
		boolean isAotuLogin = false;
		if(aotulogin!=null)
		{
			isAotuLogin = aotulogin.isChecked();
		}
		return isAotuLogin;
	}
	/**
	 * The account id is trimmed, but the password getter keeps spaces as typed.
	 */
	public 	String getSaleartlogininfo(){
		String accountid = "";
		if(saleartlogininfo!=null){
			accountid = saleartlogininfo.getText().toString().trim();
		}
		return accountid;
	}
	public String getAleartloginpasswordinfo(){
		String aleartloginpassword = "";
		if(aleartloginpasswordinfo!=null){
			aleartloginpassword = aleartloginpasswordinfo.getText().toString();
		}
		return aleartloginpassword;
	}
	
	private void initHandler(){
		// Any message first dismisses the loading dialog; only what == 1 is handled further.
		autoHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissDialog();
				int type = msg.what;
				
				switch (type) {
				
				case 1:
				{
					RspAccountAuthEvt accountEvt = (RspAccountAuthEvt)msg.obj;					
					if (accountEvt!=null&&accountEvt.isValidResult()){
						String code = accountEvt.getResultCode();
                        Log.e("accountEvt.getResultCode()="+code);
						// Suffix checks decide the outcome. For example, "100000" ends with "0000"
						// and also with "000000", so it shows the re-auth toast. If SSO is
						// enabled, it re-checks SSO and breaks before saving. Otherwise it falls
						// through and is saved like a plain success such as "10000".
						if (code!=null&&code.endsWith("0000")){
							if(code.endsWith("000000"))
							{
								Utils.showToast("认证失效，请重新认证！",getActivity().getApplicationContext());
							    Config config = Global.getConfig();
								if(config.startsso)
								{
									Utils.checkSSOLogin(getActivity().getApplicationContext(), null, true,false);
									break;
								}        									
							}        				    
							// Marks the app as logged in before the account record is written.
							ActivityUtil.savePreference(getActivity(), AppConstants.loginstatus, "true");
	
							AccountInfo info = new AccountInfo();
							String accountid="";
							String password="";
							// Without a popup, the record is saved with an empty id and password
							// and no flags.
							if(alertDialog!=null)
							{
								accountid = getSaleartlogininfo();
								password = getAleartloginpasswordinfo();
								// 记住密码
								if(getRempass())
									info.mempassword = "true";
								if(getAotulogin())
									info.autologin = "true";
							}
							// Flags stay unset when their boxes are unchecked, so the prefill
							// later reads them as false.
							info.offlogin = "true";
							info.accountid = accountid;
							info.password = password;
							info.status = "1";
		
							Services.accountMng.addAccount(info);
							// The global policy gets the account id under both the current-mail
							// and user-id keys.
							Global.getGlobal().setMailPolicy(accountid, password);
							Global.getGlobal().mailPolicy.put(AppConstants.currentMail,accountid);
							
							Global.getGlobal().mailPolicy.put(AppConstants.userId,accountid);
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
									        getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_loginin_success")), getActivity());
						}
						else if(code!=null&&(code.endsWith("0001"))){
							// The suffixes "0001", "0002" and "0003" each select a different
							// message; any other code shows nothing.
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
											getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_login_reqerror")), getActivity());
						}else if(code!=null&&(code.endsWith("0002"))){
							
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
											getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_login_passerror")), getActivity());
							
						}else if(code!=null&&(code.endsWith("0003"))){
							
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
											getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_login_autherror")), getActivity());
						}
					}else{
						// An invalid or null event shows the server detail only when it is
						// non-empty, and is otherwise silent.
						if (accountEvt!=null&&accountEvt.detail!=null&&accountEvt.detail.length()>0) {
							
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_tip")),
					                        accountEvt.detail, getActivity());
						}
					}						
					break;
				}
				}
			}
		};
	}
	/**
	 * Sends the popup's credentials to AccountAuthManageService under the "useraccount" and
	 * "userpassword" extras.
	 */
	private void sendLogin(){
		String accountid="";
		String password="";
		if(alertDialog!=null)
		{
			accountid = getSaleartlogininfo();
			password = getAleartloginpasswordinfo();
		}
		// The loading dialog is cancelable, so the back key can close it while the service keeps
		// running.
		onLoading(getString(ActivityUtil.getResourcesIdentifier(getActivity().getApplicationContext(), "R.string.evvevik_loginin"))
				, true);
		IntentFilter filter=new IntentFilter();
		filter.addAction(ACCOUNTAUTHRESULT);
		// Registering before startService lets the receiver catch a result the service sends right
		// away; receiverContext records the registration.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceive, filter);
		receiverContext = getActivity();
 		Intent service = new Intent(getActivity(), AccountAuthManageService.class);				
 		service.putExtra("useraccount", accountid);
		service.putExtra("userpassword", password);
		getActivity().startService(service);
	}
	private BroadcastReceiver broadcastReceive=new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the auth result action is acted on, and the receiver is unregistered after any
			// broadcast it gets.
			if(intent.getAction().equals(ACCOUNTAUTHRESULT)){
				dismissDialog();
				boolean isclosepage=false;
				// A missing "closepage" extra defaults to false, which skips all saving.
				isclosepage=intent.getBooleanExtra("closepage", false);
				if (isclosepage) {
					String accountid =getSaleartlogininfo();
					List<MailAccountInfo> list=Services.mailaccountMng.getMailAccountInfoListByAccountId(accountid);
					if(list!=null&&list.size()>0){
						// The first mail account with defaultfrom == 1 becomes the default sender.
						// It is stored in the global map and through Services.mailPolicy, and the
						// break ignores any later match.
						for(int i=0;i<list.size();i++){
							MailAccountInfo mailaccountinfo= list.get(i);
							if(mailaccountinfo.defaultfrom==1){
								Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount,mailaccountinfo.mailaccount);
								Services.mailPolicy.addMailPolicy(mailaccountinfo.accountid,AppConstants.defaultmailaccount,mailaccountinfo.mailaccount);
								break;
							}
						}
					}
					// Builds the same record as the handler's success path from the popup fields.
					AccountInfo info = new AccountInfo();
					String accountid_="";
					String password_="";
					if(alertDialog!=null)
					{
						accountid_ = getSaleartlogininfo();
						password_ = getAleartloginpasswordinfo();
						// 记住密码
						if(getRempass())
							info.mempassword = "true";
						if(getAotulogin())
							info.autologin = "true";
					}
					info.offlogin = "true";
					info.accountid = accountid_;
					info.password = password_;
					info.status = "1";
					Services.accountMng.addAccount(info);
                  
	                ActivityUtil.savePreference(getActivity(), AppConstants.loginstatus, "true");
	                Global.getGlobal().setMailPolicy(accountid_, password_);	   				   				
					Global.getGlobal().mailPolicy.put(AppConstants.currentMail,accountid_);
					
					Global.getGlobal().mailPolicy.put(AppConstants.userId,accountid_);
				}
			}
			// Unregistering here makes each sendLogin good for one result, and clearing
			// receiverContext keeps onDestroy from unregistering again.
			if (receiverContext != null) {
				LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(broadcastReceive);
				receiverContext = null;
			}
		}
	};
	/**
	 * Shows a bottom-placed CustomDialog with the message; isCancel controls whether the back key
	 * closes it. Exceptions are logged.
	 */
	public void onLoading(String msg, boolean isCancel) {
		try{
			//设定加载框
			this.dialog = new CustomDialog(getActivity(), 0);
			dialog.isBottom = true;
			dialog.setMessage(msg);
			dialog.setCancelable(isCancel);
			dialog.show();
		}
		catch (Exception e) {
			Log.e("BaseActivity.onLoading(): "+e.getMessage());
		}
	}
	
	public void dismissDialog() {
		try{
			if (dialog!=null) {
				dialog.dismiss();
				dialog=null;
			}
		}
		catch (Exception e) {
			Log.e("BaseActivity.dismissDialog(): "+e.getMessage());
		}
	}
	
	/**
	 * Only builds the dialog; showProdialogBar shows it later.
	 */
	protected void initProgress(String pText, String perText, String bText){	
		try {
			prodialog = onCreateProgressDialog(pText, perText, bText);
		} catch (Exception e) {
			Log.e("BaseActivity.initProgress(): "+e.getMessage());
		}
	}
	protected ProgressDialog onCreateProgressDialog(String pText, String perText, String bText){
		ProgressDialog progress = new ProgressDialog(getActivity(), true);
		progress.setProText(pText);
		progress.setProPercent(perText);
		progress.setProBut(bText);
		return progress;
	}
	/**
	 * With bText null the button is hidden and unclickable; otherwise it is shown and clickable.
	 * Either way a click hides the dialog and calls cancelTask.
	 */
	public void showProdialogBar(String pText, String perText, String bText){
		try {
			if(prodialog != null){
				prodialog.show();	
				//防止keycode_back消失
				prodialog.setCancelable(false);
				prodialog.setProText(pText);
				prodialog.setProBut(bText);
				Button probutton = prodialog.getProgress_button();
				if(bText == null){
					//让prgress button消失
					probutton.setClickable(false);
					prodialog.hideProgressButton(View.GONE);
					prodialog.setProPercent(perText);
				
				}else{
					prodialog.setProPercent(perText);
					probutton.setClickable(true);
					prodialog.hideProgressButton(View.VISIBLE);			
				}
				//为button添加事件 cancel task事件
				probutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideProdialogBar();
						cancelTask();
					}
				});
			}
		} catch (Exception e) {
			Log.e("BaseActivity.showProdialogBar(): "+e.getMessage());
		}

	}
	
	/**
	 * Filename and icon change only when given, while the three texts are always overwritten, null
	 * included. The dialog is not shown here.
	 */
	public void setProgressValue(String pText,String perText, String bText,String filename,Drawable typeimgid)
	{
		if(prodialog != null){		
			if(!TextUtils.isEmpty(filename))
			{
				prodialog.setFilename(filename);
			}
			if(typeimgid!=null)
			{
				prodialog.setTypeimgid(typeimgid);
			}
			prodialog.setProText(pText);
			prodialog.setProPercent(perText);
			prodialog.setProBut(bText);			
		}	
	}
	public void hideProdialogBar(){
		try {
			if(prodialog != null){
				prodialog.dismiss();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProdialogBar(): "+e.getMessage());
		} 
	}
	public void hideProgressBarPer(){
		try {
			if(prodialog != null){
				prodialog.hideProgressBar();
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProgressBarPer(): "+e.getMessage());
		} 
	}
	/**
	 * Takes a View visibility constant such as View.GONE or View.VISIBLE.
	 */
	public void hideProgressButton(int gone) {
		try {
			if (prodialog != null) {
				prodialog.hideProgressButton(gone);
			}
		} catch (Exception e) {
			Log.e("BaseActivity.hideProgressButton(): "+e.getMessage());
		}

	}
	/**
	 * Hook run after the progress button hides the dialog; subclasses override it to stop their
	 * task.
	 */
	protected void cancelTask(){};
	@Override
	public void onDestroy() {
		// Unregisters a receiver left from a pending login before the fragment goes away.
		if (receiverContext != null) {
			LocalBroadcastManager.getInstance(receiverContext).unregisterReceiver(broadcastReceive);
			receiverContext = null;
		}
		super.onDestroy();
	}
	/**
	 * Reads the data root and the configured ip and port; a null config skips the check.
	 */
	private void intiGlobal(Context context)
	{
		Global.getGlobal();
		String dataroot=Global.dataRootPath;
		Global.getGlobal();
		Config config = Global.getConfig();
		if(config != null)
		{
			String ip = Global.getConfig().ip;
			String port = Global.getConfig().port;
			if (dataroot != null && dataroot.trim().length() > 0 &&
					ip!=null&& ip.trim().length() > 0&&
					port!=null&&port.trim().length() <= 0) 
			{
			}
		}		
	}
	private void reStart(Context context)
	{
		Global.getGlobal().init(context);
		Intent i = new Intent(getActivity(),MailService.class);
		getActivity().stopService(i);
		Intent intent = new Intent(getActivity(),EvvevikActivity.class);
		intent.putExtra("restart", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	    try
	    {
	        final int pid=android.os.Process.myPid();
	        android.os.Process.killProcess(pid); 
	    }
	    catch(Exception e)
	    {
	    	Log.e("BaseActivity.reStart(): "+e.getMessage());
	    }
	    getActivity().finish();
	    System.exit(0);
		
	}
}
