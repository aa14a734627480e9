/*
 * Shows the mail signature stored for the current account in an editable field and, on OK, returns
 * the edited text to the caller under "sign" with result code 50 without storing it itself.
 * initdata reads the account from preferences and the signature from Services.mailPolicy;
 * initViews then sets up the header and fills the field. Registration in ActivityUtil.activityList
 * and the restart alert after the app was in the background follow the same pattern as the filter
 * screen.
 */
package com.welmerex.evvevik.activity;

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

	/**
	 * Result code passed to setResult; the caller must test for this value rather than RESULT_OK.
	 */
	private static final int SINGCODE = 50;
	/**
	 * Holds the stored signature after initdata and the edited text after saveSettings.
	 */
	String sign;
	String account;
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(this,
				"R.layout.evvevik_layout_setting_mailsignature"));
		if (null != ActivityUtil.activityList) {
			ActivityUtil.activityList.add(this);
		}
		initdata();
		initViews();
	}

	private void initdata() {
		// Falls back to "" when no current account is stored, and that value is used as the lookup
		// key as is.
		account = ActivityUtil.getPreference(this, AppConstants.currentMail,
				""); // 得到帐号信息
		HashMap<String, String> mailPolicylist = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(account);
		// Is null when the policy map has no sign entry.
		sign = mailPolicylist.get(AppConstants.sign);
	}

	private void initViews() {
		// init header
		TextView headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text"));
		// These setText calls take a string resource id, which the TextView resolves to its text.
		headTitle.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_signature_text"));
		TextView goBackText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goBackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView save = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_right"));
		save.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_ok"));
		save.setVisibility(View.VISIBLE);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveSettings()) {
					exit();
				}

			}
		});
		EditText mMailSignature = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_mail_signatureuser"));
		mMailSignature.setText(sign);
	}

	private void exit() {
		finish();
	}

	/**
	 * Reads the text untrimmed, so whitespace and an empty signature are returned as typed; always
	 * returns true, so OK always closes the screen.
	 */
	private boolean saveSettings() {
		EditText mMailSignature = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_mail_signatureuser"));
		Intent data = new Intent();
		sign = mMailSignature.getText().toString();
		data.putExtra("sign", sign);
		setResult(SINGCODE, data);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the alert only when onStop saw the app leave the foreground, and clears the flag
		// so it shows once per return.
		if (isbackground) {
			isbackground = false;
			DialogUtil.showofflineLoginAlert(SettingMailSignatureActivity.this,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}, 3);
		}
	}

	@Override
	protected void onStop() {

		// Checked before super.onStop so the flag is in place before onRestart runs.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != ActivityUtil.activityList) {
			ActivityUtil.activityList.remove(this);
		}
	}
}
