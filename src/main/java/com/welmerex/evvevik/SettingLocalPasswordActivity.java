/*
 * Lets the user turn a local password for the current mail account on or off, and change it.
 * dataInit loads the account and the stored local password from preferences and the global mail
 * policy. setcontrollayout then sets isStartted from whether that policy value is non-blank.
 * Turning on, resetting and turning off are handed to SettingLocalPassword2Activity through
 * startset, and onActivityResult reads its starttype and optionresultcode extras to update the
 * state and views. A direct change is checked by verifyPsw and saved by submitPassword.
 */
package com.welmerex.evvevik;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.Utils;

public class SettingLocalPasswordActivity extends BaseActivity {

	private TextView headTitle;
	private TextView goBackText;
	private TextView settingbutton;

	private TextView accountText;

	private EditText contropswEdit;
	private EditText changepswEdit;

	private EditText newpswagainEdit;

	private CheckBox mAutoLoginCheck;

	/**
	 * Stored local password read in dataInit; verifyPsw compares the typed old password against
	 * it. submitPassword does not update it, but that method finishes the activity right after
	 * saving.
	 */
	private String password = "";

	/**
	 * Values sent as the starttype extra to SettingLocalPassword2Activity and expected back in its
	 * result: STARTSET is 0, RESET 1 and STOPSET 2.
	 */
	private static final int RESET = 1;
	private static final int STARTSET = 0;
	private static final int STOPSET = 2;

	private TextView sureText;
	private String account = null;
	/**
	 * True while a local password is in force; set from the mail policy in setcontrollayout and
	 * changed afterwards only by a confirmed result in onActivityResult.
	 */
	private boolean isStartted = false;
	private AccountInfo info;
	/**
	 * Set in onStop when the app has left the foreground, and cleared by onRestart when it shows
	 * the alert.
	 */
	private boolean isbackground = false;
	/**
	 * Mirrors whether the password row is visible; when false, verifyPsw skips the old-password
	 * check.
	 */
	private boolean isshowold;

	/**
	 * Used as the request code in startset, as the result code matched in onActivityResult, and as
	 * the result code set in exit.
	 */
	private static final int LOCALPASSWORD = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(this,
				"R.layout.evvevik_layout_setting_localpassword_set"));
		// dataInit must run before init, because init shows account and verifyPsw later relies on
		// password.
		dataInit();

		init();
	}

	private void init() {
		// Runs first because it sets isStartted and mAutoLoginCheck, which the label choice and
		// setpasswordlayout further down read.
		setcontrollayout();
		goBackText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_left"));
		settingbutton = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.id.setting_text_button"));
		settingbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String originpsw = contropswEdit.getText().toString();
				String newpsw = changepswEdit.getText().toString();
				String newpswagain = newpswagainEdit.getText().toString();
				// Only a fully valid entry is saved; verifyPsw has already shown a toast for any
				// rejected case.
				if (verifyPsw(originpsw, newpsw, newpswagain)) {
					submitPassword(newpsw);
				}
			}
		});
		goBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});

		headTitle = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text"));
		headTitle.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_localpassword_text"));
		accountText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_current_account_content_text"));
		accountText.setText(account);

		contropswEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_old_psw_edit"));
		// Tapping the old-password field works as the on/off toggle: it opens the second screen
		// with STARTSET when no local password is active, otherwise with STOPSET.
		contropswEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isStartted) {
					startset(STARTSET);
				} else {
					startset(STOPSET);
				}
			}
		});

		changepswEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_new_psw_edit"));
		// Tapping the new-password field opens the second screen to reset the password instead of
		// editing it here.
		changepswEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startset(RESET);
			}
		});

		// The old-password field doubles as a label naming what a tap will do: stop when a
		// password is active, start when not.
		if (isStartted) {
			contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_stoplocalpassword_text"));
		} else {
			contropswEdit.setText(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_startlocalpassword_text"));
		}
		// The password row is shown only while a local password is active.
		setpasswordlayout(isStartted);

		newpswagainEdit = (EditText) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_new_psw_again_edit"));
	}

	private void dataInit() {
		account = ActivityUtil.getPreference(this,
				AppConstants.currentMail,
				"");
		password = Global.getGlobal().mailPolicy
				.get(AppConstants.localpassword);
	}

	/**
	 * The outcome arrives in onActivityResult, and the starttype extra tells that method which
	 * action was attempted.
	 */
	private void startset(int starttype) {
		Intent intent = new Intent(this, SettingLocalPassword2Activity.class);
		intent.putExtra("starttype", starttype);
		startActivityForResult(intent, LOCALPASSWORD);
	}

	private void setcontrollayout() {
		RelativeLayout autoLogin = (RelativeLayout) this
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.setting_local_login"));
		TextView autoText = (TextView) autoLogin
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_startlocalpassword_text")));
		mAutoLoginCheck = (CheckBox) autoLogin
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		// A null, empty or whitespace-only value such as "  " counts as no local password; any
		// other value turns the switch on.
		String aoturule = Global.getGlobal().mailPolicy
				.get(AppConstants.localpassword);
		boolean haslocalpassword = aoturule != null
				&& aoturule.trim().length() > 0 ? true : false;

		isStartted = haslocalpassword;
		mAutoLoginCheck.setChecked(isStartted);

		// With isfromthird set, the row stays visible only when the switch is already on, so the
		// only action it then offers is turning the password off.
		if (PMailObject.isfromthird) {
			autoLogin.setVisibility(mAutoLoginCheck.isChecked() ? View.VISIBLE
					: View.GONE);
		}
		autoLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isStartted) {
					startset(STARTSET);
				} else {
					startset(STOPSET);
				}
			}
		});
	}

	/**
	 * isinit affects only the password row; the outer local-login layout is always made visible.
	 * INVISIBLE, unlike GONE, keeps the row's space in the layout.
	 */
	private void setpasswordlayout(boolean isinit) {
		LinearLayout localLoginlayout = (LinearLayout) this
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.setting_local_login_layout"));
		localLoginlayout.setVisibility(View.VISIBLE);
		RelativeLayout passwordlayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_psw_layout"));
		passwordlayout.setVisibility(isinit ? View.VISIBLE : View.INVISIBLE);
		isshowold = isinit;
	}

	/**
	 * 验证本地密码
	 * 
	 * @param originpsw
	 *            原本地密码
	 * @param newpsw
	 *            新本地密码
	 * @param newpswagain
	 *            第二次输入新本地密码
	 */
	private boolean verifyPsw(String originpsw, String newpsw, String newpswagain) {
		// Checks run in order and stop at the first failure, each with its own toast: wrong old
		// password (only while isshowold), empty new password, the two new entries differ, new
		// equals old. Example: stored "1234", old "1234", new and repeat "abcd" passes; new "1234"
		// is rejected as unmodified.
		boolean valid = false;
		if (isshowold && !originpsw.equals(password)) {
			Utils.showToast(
					getString(ActivityUtil.getResourcesIdentifier(this,
							"R.string.evvevik_ori_psw_error")), this,
					Toast.LENGTH_SHORT);
		} else {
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
		}
		return valid;
	}

	protected void submitPassword(String newpassword) {
		// Saves the new password for the account through the mail policy service, then into the
		// in-memory policy map that dataInit and setcontrollayout read.
		Services.mailPolicy.addMailPolicy(account, AppConstants.localpassword,
				 newpassword);
		Global.getGlobal().mailPolicy.put(
				AppConstants.localpassword, newpassword);
		Utils.showToast("本地密码修改成功！", this, Toast.LENGTH_SHORT);
		exit();
	}

	@Override
	public void onBackPressed() {
		exit();
	}

	private void exit() {
		Intent data = new Intent();
		// The result carries an empty Intent, so the caller gets only the code LOCALPASSWORD and
		// no extras.
		setResult(LOCALPASSWORD, data);
		finish();
	}

	@Override
	protected void onRestart() {
		// 注意，这里在onRestart时检测了一下这个登陆是否在线
		super.onRestart();
		// The alert appears once per return from the background; the flag is cleared first, so a
		// later restart without another background stop shows nothing.
		if (isbackground) {
			isbackground = false;
			// The dialog's click listener does nothing, so the alert only informs.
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

		// Only a stop while the app is out of the foreground sets the flag, so moving to another
		// screen of this app triggers no alert.
		if (!ActivityUtil.isAppOnForeground(this)) {
			isbackground = true;
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		// Results are dispatched on resultCode, not requestCode; any other code, or a result
		// without extras, leaves the state unchanged.
		switch (resultCode) {
		case LOCALPASSWORD:
			if (bundle != null) {
				int starttype = data.getIntExtra("starttype", -1);
				boolean isok = data.getBooleanExtra("optionresultcode", false);
				// Only a confirmed operation changes state; a starttype missing from the extras
				// reads as -1, matches no case and keeps isStartted as it was.
				if (isok) {
					switch (starttype) {
					case STARTSET:
						isStartted = true;
						break;
					case RESET:
						isStartted = true;
						break;
					case STOPSET:
						isStartted = false;
						break;
					}
					// Refreshes the toggle label, the password row and the checkbox so the screen
					// matches the new state, as init does on creation.
					if (isStartted) {
						contropswEdit.setText(ActivityUtil
								.getResourcesIdentifier(this,
										"R.string.evvevik_stoplocalpassword_text"));
					} else {
						contropswEdit
								.setText(ActivityUtil.getResourcesIdentifier(
										this,
										"R.string.evvevik_startlocalpassword_text"));
					}
					setpasswordlayout(isStartted);
					mAutoLoginCheck.setChecked(isStartted);
					// Turning the password off removes it both from storage and from the in-memory
					// policy map, so a reopened screen reads it as absent.
					if(!isStartted){
						Services.mailPolicy.deleteMailPolicyByKey(account, AppConstants.localpassword);
						Global.getGlobal().mailPolicy.remove(AppConstants.localpassword);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
