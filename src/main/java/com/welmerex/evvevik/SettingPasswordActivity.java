/*
 * Changes the account's server password. dataInit loads the current account name and its stored
 * AccountInfo, and verifyPsw checks the typed old password against that password. Once the three
 * entries pass, submitPassword encrypts the old and new values with KAesUtil and sends a
 * ReqAccountPwdEvt on an HttpThread. A Handler on the UI thread reads the result code from
 * RspAccountPwdEvt. Only a success code updates the password field, the saved AccountInfo and the
 * global mail policy; other outcomes show a toast or nothing.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.HttpThread;
import com.welmerex.evvevik.http.event.ReqAccountPwdEvt;
import com.welmerex.evvevik.http.event.RspAccountPwdEvt;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

/**
 * 修改账号密码
 * 
 */
public class SettingPasswordActivity extends BaseActivity {

	// AES key used to encrypt passwords sent to the server
	private static final String AES_KEY = "AES_KEY_16_BYTES";

	private TextView headTitle;

	private TextView goBackText;

	private TextView accountText;

	private EditText originpswEdit;
	private EditText newpswEdit;
	private EditText newpswagainEdit;

	/**
	 * Current password taken from AccountInfo and replaced only after a success code, so a second
	 * change on the same screen checks against the value just set.
	 */
	private String password = "";

	private TextView sureText;
	private String account = null;
	private AccountInfo info;
	/**
	 * Set in onStop when the app leaves the foreground; onRestart clears it and shows the alert
	 * once.
	 */
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(this,
				"R.layout.evvevik_layout_setting_password"));
		// Must come before init, which shows account, and before any submit, which needs info and
		// password.
		dataInit();

		init();
	}

	private void init() {
		goBackText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_left"));
		goBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_account_modifypassword"));
		accountText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_current_account_content_text"));
		accountText.setText(account);

		originpswEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_old_psw_edit"));
		newpswEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_new_psw_edit"));
		newpswagainEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_new_psw_again_edit"));

		sureText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_right"));
		sureText.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_ok"));
		sureText.setVisibility(View.VISIBLE);
		// The right-hand header button submits the change; nothing is sent unless verifyPsw
		// passes.
		sureText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String originpsw = originpswEdit.getText().toString();
				String newpsw = newpswEdit.getText().toString();
				String newpswagain = newpswagainEdit.getText().toString();
				if (verifyPsw(originpsw, newpsw, newpswagain)) {
					submitPassword(newpsw);
				}
			}
		});
	}

	private void dataInit() {
		account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		info = Services.accountMng.getAccountInfoListByAccountId(account);
		password = info.password;
	}

	/**
	 * 验证账号密码
	 * 
	 * @param originpsw
	 *            原密码
	 * @param newpsw
	 *            新密码
	 * @param newpswagain
	 *            第二次输入新密码
	 */
	private boolean verifyPsw(String originpsw, String newpsw, String newpswagain) {
		boolean valid = false;
		// Checks run in order and stop at the first failure, each with its own toast: wrong old
		// password, empty new password, differing new entries, new equal to old. Example: stored
		// "pass1" with entries "pass1", "pass2", "pass2" passes; "pass1", "", "" is rejected as
		// empty.
		if (originpsw.equals(password)) {
			if (!newpsw.equals("")) {
				if (newpsw.equals(newpswagain)) {
					if (!newpsw.equals(originpsw)) {
						valid = true;
					} else {
						Utils.showToast(
								getString(ActivityUtil.getResourcesIdentifier(
										this, "R.string.evvevik_psw_unmodified")),
										this, Toast.LENGTH_SHORT);
					}
				} else {
					Utils.showToast(
							getString(ActivityUtil.getResourcesIdentifier(this,
									"R.string.evvevik_new_psw_not_same")), this,
									Toast.LENGTH_SHORT);
				}
			} else {
				Utils.showToast(
						getString(ActivityUtil.getResourcesIdentifier(this,
								"R.string.evvevik_new_psw_not_null")), this,
								Toast.LENGTH_SHORT);
			}
		} else {
			Utils.showToast(
					getString(ActivityUtil.getResourcesIdentifier(this,
							"R.string.evvevik_ori_psw_error")), this,
							Toast.LENGTH_SHORT);
		}
		return valid;
	}

	protected void submitPassword(final String newpassword) {
		// Created with the no-argument constructor on the UI thread, so handleMessage runs there
		// and can show toasts; only messages with what 2 are handled, and they carry the
		// RspAccountPwdEvt in obj.
		final Handler modifyHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 2:

					// 解析返回结果
					RspAccountPwdEvt pwdEvt = (RspAccountPwdEvt) msg.obj;
					// The queue entry for this request is removed before anything else; if the
					// request was cancelled in the meantime, the response is dropped with no
					// toast.
					if (pwdEvt != null) {
						boolean isCancel = HttpManager
								.getCancelHttpQueueById(pwdEvt.id_);
						HttpManager.removeHttpQueueById(pwdEvt.id_);
						if (isCancel) {
							return;
						}
					}
					// Codes are matched by suffix. The "000000" test sits inside the "0000" branch
					// because any code ending in six zeros also ends in four: "000000" asks for
					// re-authentication and returns without saving, while "100000" counts as
					// success.
					if (pwdEvt != null && pwdEvt.isValidResult()) {
						String code = pwdEvt.getResultCode();
						Log.e("pwdEvt.getResultCode()=" + code);
						if (code != null && code.endsWith("0000")) {
							if(code.endsWith("000000")){
								Utils.showToast("认证失效，请重新认证！", getApplicationContext());
								Config config = Global.getConfig();
								// Re-login through SSO starts only when the config enables it;
								// otherwise the toast is the only response.
								if(config.startsso){
									Utils.checkSSOLogin(getApplicationContext(),null,true,false);
								}
								return;
							}
							// Success updates the field verifyPsw uses, then the stored
							// AccountInfo through addAccount, then the global policy entry under
							// userpass.
							password = newpassword;
							// The new password is what the later requests and logins must send.
							info.password = newpassword;
							Services.accountMng.addAccount(info);
							Global.getGlobal().mailPolicy.put(AppConstants.userpass, newpassword);
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_success1")),
													SettingPasswordActivity.this);
						} else if (code != null
								&& code.endsWith("0001")) {
							// Codes ending in 0001 and 0004 show the same modify-failed message; a
							// valid result matching none of these suffixes shows no message at
							// all.
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_failed")),
													SettingPasswordActivity.this);
						} else if (code != null
								&& code.endsWith("0002")) {
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_autherror")),
													SettingPasswordActivity.this);
						} else if (code != null
								&& code.endsWith("0003")) {
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_authnoactive")),
													SettingPasswordActivity.this);
						} else if (code != null
								&& code.endsWith("0004")) {
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_failed")),
													SettingPasswordActivity.this);
						} else if (code != null
								&& code.endsWith("0005")) {
							Utils.showToast(
									getString(ActivityUtil
											.getResourcesIdentifier(
													getApplicationContext(),
													"R.string.evvevik_modify_paramldaperror")),
													SettingPasswordActivity.this);
						}
					} else if (pwdEvt != null && pwdEvt.detail != null
							&& pwdEvt.detail.length() > 0) {
						// When there is no valid result, the event's detail text is shown if it
						// has any; a null event or empty detail falls back to a generic
						// response-error message.
						Utils.showToast(pwdEvt.detail,
								SettingPasswordActivity.this);

					} else {
						Utils.showToast(
								getString(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(),
										"R.string.evvevik_reponsexml_error")),
										SettingPasswordActivity.this);
					}
					break;
				}
			}
		};

		try {
			// oldmd5 and md5 hold the KAesUtil ciphertexts of the current and new passwords.
			String oldmd5 = KAesUtil.encrypt(
					AES_KEY, password);
			String md5 = KAesUtil.encrypt(AES_KEY,
					newpassword);
			String uuser = account;
			Config config = Global.getConfig();
			// In SSO mode the old credential sent is the stored token instead of the password, and
			// the user name becomes account@eid; for example, account "user" and eid "corp" give
			// "user@corp".
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this,
						AppConstants.eid, "");
				oldmd5 = KAesUtil.encrypt(AES_KEY,
						token);
				uuser = account + "@" + eid;
			}
			ReqAccountPwdEvt reqAuth = new ReqAccountPwdEvt("", uuser, oldmd5,
					md5);
			HttpThread autoThread = new HttpThread(modifyHandler, reqAuth);
			// The thread is given the activity's dialog field, along with the handler that
			// receives the response.
			autoThread.dialog = dialog;
			autoThread.start();
		} catch (Exception e) {
			// Any exception while encrypting or starting the thread only prints a stack trace, so
			// no request is sent and no toast appears.
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		// 注意，这里在onRestart时检测了一下这个登陆是否在线
		super.onRestart();
		// Shows the offline-login alert once per return from the background; the listener below
		// does nothing.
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

		// Only a stop while the app is out of the foreground sets the flag.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}

	private void exit() {
		// Unlike the local-password screen, this one sets no result before finishing.
		finish();
	}
}
