/*
 * Shows the current account's mail signature in an edit field and hands an edited one back to the
 * calling screen. initdata loads the account from preferences and the signature from that
 * account's mail-policy map before initViews fills the field. The confirm button puts the text in
 * the "sign" extra with result code SINGCODE and closes the screen; nothing is persisted here. The
 * activity adds itself to ActivityUtil.activityList on creation and removes itself on destroy.
 */
package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;

import java.util.HashMap;

public class SettingMailSignatureActivity extends BaseActivity {
	String account;
	String sign;
	private boolean isbackground=false;
    /**
     * Result code returned with the "sign" extra; the caller must match this value to read the
     * signature.
     */
    private final static int SINGCODE=50;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(
				this, "R.layout.evvevik_layout_setting_mailsignature"));
		// Registered only when the shared list exists; onDestroy removes it under the same check.
		if(ActivityUtil.activityList != null) {
			ActivityUtil.activityList.add(this);
		}
		
		initdata();
		initViews();
	}
	
	private void initdata(){
		account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		HashMap<String, String> mailPolicylist = Services.mailPolicy
                .getMailPolicyInfoListByAccountId(account);
        // Null when the account has no signature entry.
        sign = mailPolicylist.get(AppConstants.sign);
	}
	
	/**
	 * 初始化控件信息
	 */
	private void initViews() {
		TextView headTitle = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(ActivityUtil.getResourcesIdentifier(this, 
					"R.string.evvevik_setting_signature_text"));
		TextView goBackText  = (TextView) findViewById(ActivityUtil
                .getResourcesIdentifier(SettingMailSignatureActivity.this,
                        "R.id.setting_text_left"));
        goBackText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
		TextView save = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, 
				"R.id.setting_text_right"));
		save.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ok"));
		save.setVisibility(View.VISIBLE);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(saveSettings())
					exit();
			}
		});
		EditText mMailSignature = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_mail_signatureuser"));
		mMailSignature.setText(sign);
	
	}
	/**
	 * Going back only finishes the screen and sets no result, so the caller receives no signature.
	 */
	private void exit(){
		this.finish();
	}
	/**
	 * Always returns true, so confirming always closes the screen; the edited text becomes the
	 * result even when it is empty.
	 */
	private boolean saveSettings(){
		EditText mMailSignature = (EditText)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_mail_signatureuser"));
		Intent data = new Intent();
		sign = mMailSignature.getText().toString();
		data.putExtra("sign",sign );
		this.setResult(SINGCODE, data);
		return true;
	}
	protected void onRestart() {

		super.onRestart();
		if (isbackground) {
			isbackground = false;
			// Shown once after the app returns from the background, as flagged in onStop.
			DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}, 3);
		}
	}
	protected void onStop() {
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.remove(this);
		}
	}
}
