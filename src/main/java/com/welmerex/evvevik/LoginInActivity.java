/*
 * At creation, the account field is filled from the currentMail preference. When a stored
 * AccountInfo exists, it also sets the two checkboxes and, if remembered, the password. login
 * checks the fields, shows a loading dialog, registers a local receiver for ACCOUNTAUTHRESULT at
 * most once, and starts AccountAuthManageService with the credentials. The receiver closes the
 * dialog. When the result carries closepage set to true, loggedIn saves the default mail account
 * and the account record, opens the next screen and finishes. onDestroy unregisters the receiver
 * if it was registered.
 */
package com.welmerex.evvevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.service.AccountAuthManageService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Utils;

import java.util.List;

/**
 * Login screen, opened when no automatic login took place or it failed: account, password,
 * remember password and automatic login. The account is checked by AccountAuthManageService
 * (which shows the failure message); on success the mailbox list opens, or the add-mailbox
 * wizard when the account has no mailbox yet.
 */
public class LoginInActivity extends BaseActivity {

	private EditText accountEdit;
	private EditText passwordEdit;
	private CheckBox rempass;
	private CheckBox autologin;
	/**
	 * Guards against registering twice when login is tapped again, and lets onDestroy unregister
	 * only what was registered.
	 */
	private boolean receiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(this, "R.layout.evvevik_alertloginlayout"));
		accountEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.saleartlogininfo"));
		passwordEdit = (EditText) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.aleartloginpasswordinfo"));
		rempass = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.rempass"));
		autologin = (CheckBox) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.aotulogin"));
		String account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		accountEdit.setText(account);
		// A stored record is looked up only for a non-empty saved account.
		AccountInfo info = TextUtils.isEmpty(account) ? null : Services.accountMng.getAccountInfoListByAccountId(account);
		if (info != null) {
			// The flags are stored as the strings "true" or "false", written by String.valueOf in
			// loggedIn and compared ignoring case.
			rempass.setChecked("true".equalsIgnoreCase(info.mempassword));
			autologin.setChecked("true".equalsIgnoreCase(info.autologin));
			if (rempass.isChecked()) {
				passwordEdit.setText(info.password);
			}
		}
		findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.buttonlogin")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.buttoncancel")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void login() {
		// The account is trimmed but the password is taken as typed, so spaces count.
		String account = accountEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString();
		if (account.length() == 0 || password.length() == 0) {
			Utils.showToast(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_login_empty")), this);
			return;
		}
		// Stays up until the auth result arrives.
		onLoading(getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_loginin")), true);
		if (!receiverRegistered) {
			IntentFilter filter = new IntentFilter(ACCOUNTAUTHRESULT);
			LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, filter);
			receiverRegistered = true;
		}
		Intent service = new Intent(this, AccountAuthManageService.class);
		service.putExtra("useraccount", account);
		service.putExtra("userpassword", password);
		startService(service);
	}

	private final BroadcastReceiver authReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog closes on any result; without closepage, the user stays on this screen to
			// retry.
			dismissDialog();
			if (intent.getBooleanExtra("closepage", false)) {
				loggedIn();
			}
		}
	};

	private void loggedIn() {
		String user = accountEdit.getText().toString().trim();
		List<MailAccountInfo> accounts = Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
		if (accounts != null) {
			for (MailAccountInfo account : accounts) {
				// The first mail account marked defaultfrom 1 becomes the default. It is set both
				// in Global.getGlobal().mailPolicy and through Services.mailPolicy; with none
				// marked, neither is set.
				if (account.defaultfrom == 1) {
					Global.getGlobal().mailPolicy.put(AppConstants.defaultmailaccount, account.mailaccount);
					Services.mailPolicy.addMailPolicy(account.accountid, AppConstants.defaultmailaccount, account.mailaccount);
					break;
				}
			}
		}
		AccountInfo info = Services.accountMng.getAccountInfoListByAccountId(user);
		// A first login gets a new record, and status is set to "1" only when the record has none.
		if (info == null) {
			info = new AccountInfo();
		}
		info.accountid = user;
		info.password = passwordEdit.getText().toString();
		info.mempassword = String.valueOf(rempass.isChecked());
		info.autologin = String.valueOf(autologin.isChecked());
		if (info.status == null) {
			info.status = "1";
		}
		Services.accountMng.addAccount(info);

		Intent intent;
		// Without any mail account, the add-mailbox wizard opens with the firstAddmail flag;
		// otherwise the mailbox list opens.
		if (accounts == null || accounts.isEmpty()) {
			intent = new Intent(this, MailGuide1Activity.class);
			intent.putExtra(AppConstants.firstAddmail, true);
		} else {
			intent = new Intent(this, EvveVikMainAcitivity.class);
		}
		intent.putExtra(AppConstants.lastActivity, "top");
		// backDirect is forwarded only when the caller supplied it.
		if (getIntent().hasExtra("backDirect")) {
			intent.putExtra("backDirect", getIntent().getBooleanExtra("backDirect", false));
		}
		startActivity(intent);
		DialogUtil.showofflineLoginAlert(this, null, 3);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (receiverRegistered) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
			receiverRegistered = false;
		}
		super.onDestroy();
	}
}
