/*
 * Shows a login dialog with account and password fields, a remember-password box and an auto-login
 * box. Call init before the dialog is first shown: onCreate copies the saved account, the
 * remembered password and both flags into the widgets. setPositiveListener must also be called
 * before then, because the login button's listener is attached only in onCreate. Callers read the
 * user's choices through the getters, which return false or an empty string until the views exist.
 */
package com.welmerex.evvevik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;

public class LoginAlert extends AlertDialog {

	private View.OnClickListener listener ;
	private EditText saleartlogininfo = null;
	private EditText aleartloginpasswordinfo = null;
	private CheckBox rempass = null;
	private CheckBox aotulogin = null;//自动登录
	private Button tologin = null;
	private Button cancel = null;
	
	private String accountId_ = "";
	private boolean mempassword_ = false;
	private boolean autologin_ = false;
	private String password_ = "";
	
	public LoginAlert(Context context, boolean cancelable,DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public LoginAlert(Context context) {
		super(context);
	}
	
	public LoginAlert(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(ActivityUtil.getResourcesIdentifier(getContext(), "R.layout.evvevik_alertloginlayout"));
		saleartlogininfo = (EditText)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.saleartlogininfo"));
		aleartloginpasswordinfo = (EditText)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.aleartloginpasswordinfo"));
		rempass = (CheckBox)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.rempass"));
		aotulogin = (CheckBox)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.aotulogin"));
		
		tologin = (Button)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.buttonlogin"));
		if(tologin!=null){
			tologin.setOnClickListener(listener);
		}
		
		cancel = (Button)this.findViewById(ActivityUtil.getResourcesIdentifier(getContext(), "R.id.buttoncancel"));
		
		// A null or empty account id leaves the account field as the layout defines it.
		if(accountId_ != null && accountId_.length() > 0){
			if(saleartlogininfo!=null){
				saleartlogininfo.setText(accountId_);
			}
		}
		if(rempass!=null){
			rempass.setChecked(mempassword_);
		}
		// The saved password is put into the field only when remember-password is on.
		if(mempassword_){
			if(aleartloginpasswordinfo!=null){
				aleartloginpasswordinfo.setText(password_);
			}
		}
		
		if(aotulogin!=null){
			aotulogin.setChecked(autologin_);
		}
		if(cancel!=null){
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	/**
	 * Looks up the stored account and loads its flags, which count as true only for the text
	 * "true" in any case. If no account is found, the defaults stay: no flags and an empty
	 * password.
	 */
	public void init(String accountId){
		accountId_ = accountId;
		AccountInfo item = Services.accountMng.getAccountInfoListByAccountId(accountId);
		if(item!=null){
			mempassword_ = "true".equalsIgnoreCase(item.mempassword)?true:false;
			autologin_ = "true".equalsIgnoreCase(item.autologin)?true:false;
			password_ = item.password;
			if(mempassword_){
				password_ = item.password;
			}
		}
	}

	
	public void setPositiveListener(View.OnClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Any exception thrown while showing is caught and discarded, so the caller gets no sign that
	 * the dialog failed to appear.
	 */
	@Override
	public void show() { //为了捕捉异常
		try {
			super.show();
		} catch (Exception e) {
		}
	}
	
	public boolean getRempass(){
		return rempass!=null?rempass.isChecked():false;
	}
	
	public boolean getAotulogin(){
		return aotulogin!=null?aotulogin.isChecked():false;
	}
	
	public String getSaleartlogininfo(){
		return saleartlogininfo!=null?saleartlogininfo.getText().toString():"";
	}
	
	public String getAleartloginpasswordinfo(){
		return aleartloginpasswordinfo!=null?aleartloginpasswordinfo.getText().toString():"";
	}
	
}
