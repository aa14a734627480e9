/*
 * Shows and edits the current mail account's client settings. dataInit reads the account's stored
 * policy map into fields, normalises the push times and snapshots the server-side values into
 * serversetting. initViews then binds each settings row to those fields through toggles, choice
 * dialogs and child activities. Leaving through the back key or the header button runs
 * saveSettings. It compares the fields with the snapshot and sends only the changed keys through
 * syntoService, which finishes the activity once the reply arrives. Push toggling, contact sync
 * and unbinding run requests off the main thread and report back through Handlers created on the
 * UI thread.
 */
package com.welmerex.evvevik.pad.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.LoginInActivity;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.CheckUpdateResponse;
import com.welmerex.evvevik.http.event.RepRegpushServerEvt;
import com.welmerex.evvevik.http.event.ReqSetpolicyValueEvt;
import com.welmerex.evvevik.http.event.ReqSyncAddressEvt;
import com.welmerex.evvevik.http.event.RspGetClientupdataEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.event.RspRegPushEvt;
import com.welmerex.evvevik.http.event.RspSetPolicyValueEvt;
import com.welmerex.evvevik.http.event.RspSyncAddressEvt;
import com.welmerex.evvevik.http.event.RspUnregPushEvt;
import com.welmerex.evvevik.http.event.UnrepPushServerEvt;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.ContactManager;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.service.MailService;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.FileUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.view.ProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Settings screen that also acts as the download callback for the progress dialog it builds in
 * onInit, showing percent updates and opening the finished file.
 */
public class SettingActivity extends BaseActivity implements
		DownloadCallBack {
	/**
	 * Written to the account record as both autologin and mempassword by saveSettings; it is
	 * forced false when the policy locks auto login.
	 */
	private boolean isAutoLogin = false;
	private boolean isofflineLogin = false;
	/**
	 * True means contacts sync automatically. The manual "sync now" row is shown only while this
	 * is false.
	 */
	private boolean aotusycaddress = true; // 系统联系人同步
	private boolean senttome = true; // 群发邮件也发自已
	/**
	 * A missing or blank policy value counts as true, and only "1" counts as true when a value
	 * exists.
	 */
	private boolean attachmentencrypt = true; // 附件加密
	/**
	 * Mirrors the pnsenable policy: checked only when it is exactly "Y".
	 */
	private boolean isRunPushService = false;
	private boolean isEnableFilter = false;
	private boolean isEnableVibrate = false;
	private boolean isEnableRing = false;

	/**
	 * Current mail account from preferences. saveSettings and the push worker threads read it
	 * again before use, so they see the latest preference.
	 */
	private String account = null;
	// 接收方式,"1"：手动 "2"：自动
	private String receivemode = "";
	// 邮件保存时长 "0":全部 "1":一个月 "2":一周 "3":三天
	private String serversavemode = "1";
	// 推送类型
	private String pushtype = "TCP";
	// 附件保存路径
	private String filesavepath = "";
	//邮件最大个数
	private int maxmail = 150;
	// 邮件过滤类型 "0":不过滤 "3":同时设置黑名单、白名单
	private String filtertypemode = "0";
	// 新邮件提示通知方式 "0": 声音 "1":震动
	private String notify = "0";
	// 邮件正文显示字体类型 "0,1,2,3" 超小，小，中，大
	private String mailfonttypemode = "1";
	// 工作日
	private String workdaymode = "";
	// 推送服务提供工作时间开始时间
	private String starttime = "";
	// 推送服务提供工作时间结束时间
	private String endtime = "";
	/**
	 * The four hour and minute fields are parsed from starttime and endtime by setDefaultValue.
	 * They build the timefilter string, e.g. 08:30 to 17:00 gives "08301700".
	 */
	private int startHour = 0;
	private int startMinute = 0;
	private int endHour = 0;
	private int endMinute = 0;

	// 邮件签名
	private String sign = "发自我的移动设备";

	private CheckBox mAutoLoginCheck;
	private CheckBox mofflineLoginCheck;
	private CheckBox mAutoSycAddressCheck;
	private CheckBox mRunPushService;
	private CheckBox mEnableFilter;
	private CheckBox mEnableVibrate;
	private CheckBox mEnableRing;
	/**
	 * Account record loaded in dataInit, or a fresh one holding only the account id when none is
	 * stored. Its password seeds the password field.
	 */
	private AccountInfo info;
	private CheckBox sentmeCheck;
	private CheckBox attchmentEencryptCheck;
	/**
	 * Raw policy map for the account. Some rows check it for null before using it.
	 */
	private HashMap mailPolicylist;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private static final int SERVERSETTING = 30;
	private static final int PUSHTIMESETTING = 40;
	private static final int SINGCODE = 50;
	private static final int LOCALPASSWORDCODE = 60;
	private static final int MAILMANAGE = 2001;
	private static final int FILTERTYPE = 100;
	/**
	 * Background download tasks that cancelTask stops when they are running.
	 */
	private HttpManager.DownloadTask download = null;
	private HttpManager.DownloadUpdateTask mNewDownLoadTask = null;
	/**
	 * Snapshot of server-side values taken in dataInit and compared in saveSettings. Indexes 0 to
	 * 9 hold receive mode, save period, filter type, workdays, timefilter, blacklist, whitelist,
	 * signature, max mail count and font mode. The last two slots stay empty.
	 */
	private String[] serversetting = new String[]{"", "", "", "", "", "", "",
			"", "", "", "", ""};
	private String filterblacklist = "";
	private String filterwhitelist = "";
	/**
	 * Account password captured in dataInit. saveSettings writes it back and it is the fallback
	 * credential for policy requests.
	 */
	private String password = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dataInit must run before initViews, because every init method reads the fields and the
		// policy map it fills.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(this,
				"R.layout.evvevik_layout_settings"));
		dataInit();
		initViews();
	}

	/**
	 * Binds every settings row in layout order. The bind row is built with toshow true, so it is
	 * visible whenever a binding exists.
	 */
	private void initViews() {
		inithearderSetting();
		initaotuloginSetting();
		initPswModifySetting();
		initOfflineloginSetting();
		initLocalPasswordSetting();
		initMailaccountsSetting();
		initServerSetting();
		initSysAddressSetting();
		initPushControlSetting();
		initPushTimeSetting();
		initPushNotityType();
		initReceiveMannerSetting();
		initSentmeSetting();
		initAttachmentEncryptSetting();
		initMailBodySizeSetting();
		initMailSignature();
		initMailSaveDaySetting();
		initMailMaxCountSetting();
		initMailFilter();
		initCheckupdata();
		initAboutus();
		initBindSetting(true);
		initlogoutSetting();
	}

	/**
	 * The logout row is hidden when SSO is on; otherwise it stays visible and clickable.
	 */
	private void initlogoutSetting() {
		LinearLayout logout = (LinearLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.loginoutlinearlayout"));
        Config config = Global.getConfig();
        if(config.startsso){
        	findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.loginoutlinearlayout")).setVisibility(View.GONE);
        }else{
        	findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.loginoutlinearlayout")).setVisibility(View.VISIBLE);
        }
		logout.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Acts only when tracked activities exist. It closes them all, opens the login
				// screen in a new task and records the login status as "false".
				if (ActivityUtil.activityList != null
						&& ActivityUtil.activityList.size() > 0) {
					ActivityUtil.finishactivitys();
					Intent it = new Intent(SettingActivity.this, LoginInActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
					ActivityUtil.savePreference(
							SettingActivity.this, AppConstants.loginstatus,
							"false");
				}
			}
		});
	}

	private void initAboutus() {
		RelativeLayout aboutUs = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_about_us"));
		TextView aboutUsText = (TextView) aboutUs
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		aboutUsText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_menu_aboutus")));
		aboutUs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						CopyRightInfoActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * The row tip shows the installed software version, and a tap starts checkUpdate. When the
	 * screen is opened from a third party, the whole update and about block is hidden.
	 */
	private void initCheckupdata() {
		RelativeLayout checkUpdate = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_check_update"));
		TextView checkUpdateText = (TextView) checkUpdate
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		checkUpdateText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_menu_update")));
		TextView checkUpdateTip = (TextView) checkUpdate
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));

		checkUpdateTip.setText(ActivityUtil.getSoftwareVersion(this));
		checkUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 检查更新
				checkUpdate();
			}
		});
		 if (PMailObject.isfromthird) {
			 findViewById(ActivityUtil.getResourcesIdentifier(this,
		                "R.id.updataandaboutlinearlayout")).setVisibility(View.GONE);
		 }
	}


	/**
	 * The filter switch treats any mode other than "0" as enabled. Toggling writes only "3" or
	 * "0", so a stored "1" shows as checked and becomes "3" after an off/on cycle. The edit row
	 * passes both lists to the filter editor, whose result arrives under FILTERTYPE.
	 */
	private void initMailFilter() {
		RelativeLayout enableFilter = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_mail_filter"));
		TextView enableFilterText = (TextView) enableFilter
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		enableFilterText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_enable_filter_text")));
		mEnableFilter = (CheckBox) enableFilter
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		isEnableFilter = !"0".equalsIgnoreCase(filtertypemode);
		mEnableFilter.setChecked(isEnableFilter);
		enableFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEnableFilter = !isEnableFilter;
				mEnableFilter.setChecked(isEnableFilter);
				if (isEnableFilter) {
					filtertypemode = "3";
				} else {
					filtertypemode = "0";
				}
			}
		});

		RelativeLayout editFilter = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.editing_mail_filter"));
		TextView editFilterText = (TextView) editFilter
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		editFilterText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_edit_filter_text")));
		editFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SettingEditFilterActivity.class);
				intent.putExtra("whitelist", filterwhitelist);
				intent.putExtra("blacklist", filterblacklist);
				startActivityForResult(intent, FILTERTYPE);
			}
		});
	}

	/**
	 * Maps maxmail to one of four array entries by threshold and shows it as the tip. The dialog
	 * maps the chosen index back to 50, 100, 150 or 200.
	 */
	private void initMailMaxCountSetting() {

		RelativeLayout maxCounts = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_mail_local_max_counts"));
		TextView maxCountsText = (TextView) maxCounts
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		maxCountsText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_local_max_text")));
		// The starting value is only a placeholder; the threshold chain below always replaces it
		// before use.
		int index = 3;
		TextView maxCountsTip = (TextView) maxCounts
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		if (maxCountsTip != null) {
			String[] items = getResources().getStringArray(
					ActivityUtil.getResourcesIdentifier(this,
							"R.array.array_max_local_mail_counts"));
			// Thresholds round down to the nearest option, e.g. a stored 120 selects index 1 and a
			// stored 30 selects index 0.
			if (maxmail>=200) {
				index=3;
			}else if (maxmail>=150) {
				index=2;
			}else if (maxmail>=100) {
				index=1;
			}else{
				index=0;
			}
			maxCountsTip.setText(items[index]);
		}
		maxCounts.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DialogUtil.showSettingMailCountDialog(SettingActivity.this,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = getResources()
										.getStringArray(
												ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this,
																"R.array.array_max_local_mail_counts"));
								// Looks the row and tip up again by resource id inside the
								// listener instead of using the outer locals.
								RelativeLayout maxCounts = (RelativeLayout) findViewById(ActivityUtil
										.getResourcesIdentifier(
												SettingActivity.this.getApplicationContext(),
												"R.id.setting_mail_local_max_counts"));
								TextView reserveDaysTip = (TextView) maxCounts
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														SettingActivity.this.getApplicationContext(),
														"R.id.evvevik_setting_tip"));

								// The chosen index maps directly to a fixed count, so an odd
								// stored value such as 120 becomes 100 when index 1 is chosen.
								String value = items[which];
								if (which == 0) {
									maxmail = 50;
								} else if (1 == which) {
									maxmail = 100;
								} else if (2 == which) {
									maxmail = 150;
								} else if (3 == which) {
									maxmail = 200;
								}
								reserveDaysTip.setText(value);
								dialog.dismiss();
							}
						}, maxmail >= 200 ? 3 : (maxmail >= 150 ? 2 : (maxmail >= 100 ? 1 : 0)));
			}
		});
	}

	/**
	 * The tip is the array entry at the index held in serversavemode. dataInit limits that value
	 * to 0 through 3, and the dialog stores the chosen index back as a string.
	 */
	private void initMailSaveDaySetting() {

		RelativeLayout reserveDays = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_mail_reserve_days"));
		TextView reserveDaysText = (TextView) reserveDays
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		reserveDaysText.setText(getString(ActivityUtil
				.getResourcesIdentifier(this,
						"R.string.evvevik_setting_reserve_days_text")));
		TextView reserveDaysTip = (TextView) reserveDays
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		reserveDaysTip
				.setText(getResources()
						.getStringArray(
								ActivityUtil
										.getResourcesIdentifier(
												this,
												"R.array.array_new_mail_reserve_days"))[Integer
						.parseInt(serversavemode)]);

		reserveDays.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DialogUtil.showSettingReserveDaysDialog(SettingActivity.this,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// 邮件保存时长 "0":全部 "1": "一个月" "2":"一周" "3":"三天"
								String[] items = getResources()
										.getStringArray(
												ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this,
																"R.array.array_new_mail_reserve_days"));
								RelativeLayout reserveDays = (RelativeLayout) findViewById(ActivityUtil
										.getResourcesIdentifier(
												SettingActivity.this.getApplicationContext(),
												"R.id.setting_mail_reserve_days"));
								TextView reserveDaysTip = (TextView) reserveDays
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														SettingActivity.this.getApplicationContext(),
														"R.id.evvevik_setting_tip"));
								String value = items[which];
								// Stores the index itself, so index 2 becomes serversavemode "2".
								serversavemode = Integer.toString(which);
								reserveDaysTip.setText(value);
								dialog.dismiss();
							}
						}, Integer.parseInt(serversavemode));
			}
		});
	}

	/**
	 * Receive mode "1" shows the first string and any other value shows the second. In the dialog,
	 * index 0 writes "1" and index 1 writes "2", and the preselected index follows the same rule.
	 */
	private void initReceiveMannerSetting() {

		// 接收方式,"1"：手动 "2"：自动
		RelativeLayout getManner = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_get_manner"));
		TextView getMannerText = (TextView) getManner
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		getMannerText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_sendAndReceive_type")));
		TextView getMannerTip = (TextView) getManner
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		// Passes a string resource id directly to setText, so the tip shows that resource's text.
		getMannerTip
				.setText("1".equals(receivemode) ? ActivityUtil
						.getResourcesIdentifier(this,
								"R.string.evvevik_receivemode_0")
						: ActivityUtil.getResourcesIdentifier(this,
								"R.string.evvevik_receivemode_1"));
		getManner.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DialogUtil.showSettingGetMannerDialog(SettingActivity.this,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = getResources()
										.getStringArray(
												ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this,
																"R.array.array_get_mail_manner"));
								RelativeLayout getManner = (RelativeLayout) findViewById(ActivityUtil
										.getResourcesIdentifier(
												SettingActivity.this.getApplicationContext(),
												"R.id.setting_get_manner"));
								TextView getMannerTip = (TextView) getManner
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														SettingActivity.this.getApplicationContext(),
														"R.id.evvevik_setting_tip"));
								String value = items[which];
								// 接收方式,"1"：手动 "2":自动
								if (which == 0) {
									receivemode = "1";
								} else if (1 == which) {
									receivemode = "2";
								}
								getMannerTip.setText(value);
								dialog.dismiss();
							}
						}, "1".equals(receivemode) ? 0 : 1);
			}
		});
	}

	/**
	 * The tip resource name is built from the mode, e.g. mode "2" reads
	 * R.string.evvevik_mailfonttypemode_2. The dialog writes the chosen index back as "0" to "3".
	 */
	private void initMailBodySizeSetting() {

		RelativeLayout bodySize = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_mailbody_size"));
		TextView bodySizeText = (TextView) bodySize
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		bodySizeText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_client_mailfontsize")));
		TextView bodySizeTip = (TextView) bodySize
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		bodySizeTip.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_mailfonttypemode_" + mailfonttypemode));
		bodySize.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Any mode other than "1", "2" or "3" preselects index 0.
				int index = 0;
				if ("1".equals(mailfonttypemode)) {
					index = 1;
				} else if ("2".equals(mailfonttypemode)) {
					index = 2;
				} else if ("3".equals(mailfonttypemode)) {
					index = 3;
				}
				DialogUtil.showSettingMailBodyFontSizeDialog(
						SettingActivity.this,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								String[] items = getResources()
										.getStringArray(
												ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this,
																"R.array.array_mail_bodyfont_sizes"));
								RelativeLayout bodySize = (RelativeLayout) findViewById(ActivityUtil
										.getResourcesIdentifier(
												SettingActivity.this.getApplicationContext(),
												"R.id.setting_mailbody_size"));
								TextView bodySizeTip = (TextView) bodySize
										.findViewById(ActivityUtil
												.getResourcesIdentifier(
														SettingActivity.this.getApplicationContext(),
														"R.id.evvevik_setting_tip"));
								String value = items[which];
								// "0,1,2,3" 超小，小，中，大
								if (which == 0) {
									mailfonttypemode = "0";
								} else if (1 == which) {
									mailfonttypemode = "1";
								} else if (2 == which) {
									mailfonttypemode = "2";
								} else if (3 == which) {
									mailfonttypemode = "3";
								}
								bodySizeTip.setText(value);
								dialog.dismiss();
							}
						}, index);
			}
		});
	}

	/**
	 * The vibrate and ring checkboxes act as a pair where exactly one stays checked: notify "1"
	 * means vibrate and "0" means ring. Initial states are set before the listeners are attached,
	 * so setup fires no callbacks.
	 */
	private void initPushNotityType() {
		RelativeLayout notifyMan = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_notify_manner"));

		mEnableVibrate = (CheckBox) notifyMan
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_checkbox1"));
		// 新邮件提示通知方式 "0": 声音 "1":震动
		isEnableVibrate = "1".equalsIgnoreCase(notify);
		mEnableVibrate.setChecked(isEnableVibrate);
		mEnableVibrate.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking vibrate while ring is also unchecked re-checks it, so notify keeps
				// its value. Checking vibrate sets notify to "1" and unchecks ring, and ring's
				// listener sees vibrate checked and does not bounce back.
				if (!isChecked && !mEnableRing.isChecked()) {
					buttonView.setChecked(true);
				}
				if (isChecked) {
					notify = "1";
					mEnableRing.setChecked(false);
				}
			}
		});

		// Assigned after the vibrate listener is attached. That listener only runs on user
		// changes, by which time this field is set.
		mEnableRing = (CheckBox) notifyMan.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_checkbox2"));
		// 新邮件提示通知方式 "0": 声音 "1":震动
		isEnableRing = "0".equalsIgnoreCase(notify);
		mEnableRing.setChecked(isEnableRing);
		mEnableRing.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (!isChecked && !mEnableVibrate.isChecked()) {
					buttonView.setChecked(true);
				}
				if (isChecked) {
					notify = "0";
					mEnableVibrate.setChecked(false);
				}
			}
		});
	}

	/**
	 * Toggling the push row writes ispush and pnsenable to both the global policy map and the
	 * store. It then reports the new state to the policy service and broadcasts a start or close
	 * intent for the push service.
	 */
	private void initPushControlSetting() {
		RelativeLayout pushService = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_push_service"));
		TextView pushServiceText = (TextView) pushService
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		pushServiceText.setText(getString(ActivityUtil.getResourcesIdentifier(
				this, "R.string.evvevik_setting_run_service_text")));
		mRunPushService = (CheckBox) pushService
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		isRunPushService = "Y".equals(mailPolicylist
				.get(AppConstants.pnsenable));
		mRunPushService.setChecked(isRunPushService);

		pushService.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isRunPushService = !isRunPushService;
				mRunPushService.setChecked(isRunPushService);
				Global.getGlobal().mailPolicy.put(AppConstants.ispush,
						isRunPushService ? "true" : "false");
				Global.getGlobal().mailPolicy.put(AppConstants.pnsenable,
						isRunPushService ? "Y" : "N");
				Services.mailPolicy.addMailPolicy(account,
						AppConstants.pnsenable, isRunPushService ? "Y" : "N");
				Services.mailPolicy.addMailPolicy(account, AppConstants.ispush,
						isRunPushService ? "true" : "false");
				noticifiPms(SettingActivity.this.isRunPushService);
				 // Read from preferences. When the app was opened from a third party, push
				 // registration runs only if the third party has already started push.
				 String value = ActivityUtil.getPreference(
				 SettingActivity.this,
				 AppConstants.istartpush_fromthird, "false");
				 boolean thirdpushstart = Boolean.valueOf(value);

				 boolean fromthird = Boolean.valueOf(ActivityUtil
				 .getPreference(SettingActivity.this,
				 AppConstants.isfromthird,"false"));
				 Log.i("fromthird=======" +  fromthird);
				// On enable, the current pushtype is stored before registering. On disable, the
				// push server is unregistered under the same third-party rule.
				if (isRunPushService) {
					sendBroadcast(new Intent(getPackageName()	+ ".broadcast.start.push.service"));
					Global.getGlobal().mailPolicy
							.put(AppConstants.pushtype, pushtype);
					Services.mailPolicy.addMailPolicy(account,
							AppConstants.pushtype, pushtype);
					 if (!fromthird || (fromthird&&thirdpushstart)) {
						 toBookPush(pushtype);
					}
				} else {
					sendBroadcast(new Intent(getPackageName() + ".broadcast.close.push.service"));
					 if (!fromthird || (fromthird&&thirdpushstart)) {
					 tounBookPush();
					 }
				}
			}
		});
	}

	/**
	 * Opened from a third party, the back text becomes a back icon with no text and the title
	 * switches to the outer settings string. Either way the back control runs exit, which saves.
	 */
	private void inithearderSetting() {
		TextView goBackText = (TextView) findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		if (PMailObject.isfromthird) {
			goBackText.setBackgroundResource(ActivityUtil.getResourcesIdentifier(
					getApplicationContext(),
					"R.drawable.evvevik_edit_header_back"));
			goBackText.setText("");
			TextView settingText = (TextView) findViewById(ActivityUtil
					.getResourcesIdentifier(this,
							"R.id.setting_text"));
		    settingText.setText(getString(ActivityUtil
						.getResourcesIdentifier(this,
								"R.string.evvevik_outer_setting_text")));
		}
		goBackText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}
		});
	}

	/**
	 * A stored aotusavepwd of "0" locks auto login. The switch is forced off and disabled, and
	 * tapping the row only shows a locked toast when SSO is off. Otherwise the switch follows the
	 * account's autologin flag and a tap flips it. The whole block is hidden when SSO is on.
	 */
	private void initaotuloginSetting() {
		RelativeLayout autoLogin = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_auto_login"));
		TextView autoText = (TextView) autoLogin.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_client_autologin")));
		mAutoLoginCheck = (CheckBox) autoLogin.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		HashMap<String, String> plist = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
		String aoturule = plist.get(AppConstants.aotusavepwd);
		if ("0".equals(aoturule)) {
			mAutoLoginCheck.setChecked(false);
			isAutoLogin = false;
			mAutoLoginCheck.setClickable(false);
			mAutoLoginCheck.setEnabled(false);
			autoLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
			        Config config = Global.getConfig();
			        if(!config.startsso){
			        	Toast.makeText(SettingActivity.this, "自动登录功能已被管理员锁定，不能使用！", Toast.LENGTH_LONG).show();
			        }
				}
			});
		} else {
			isAutoLogin = "true".equals(info.autologin);
			mAutoLoginCheck.setChecked(isAutoLogin);
			// Opened from a third party, the row and its divider are shown only while auto login
			// is already on.
			if (PMailObject.isfromthird) {
				autoLogin.setVisibility(mAutoLoginCheck.isChecked()?View.VISIBLE:View.GONE);
				View line = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_auto_login_line"));
				line.setVisibility(mAutoLoginCheck.isChecked()?View.VISIBLE:View.GONE);	
			}
			autoLogin.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					isAutoLogin = !isAutoLogin;
					mAutoLoginCheck.setChecked(isAutoLogin);
				}
			});
		}
        Config config = Global.getConfig();
        if(config.startsso){
    		findViewById(ActivityUtil.getResourcesIdentifier(this,
    				"R.id.setting_auto_login_layout")).setVisibility(View.GONE);
        }else{
    		findViewById(ActivityUtil.getResourcesIdentifier(this,
    				"R.id.setting_auto_login_layout")).setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Only "N" (any case) turns automatic contact sync off; a missing or blank value counts as on.
	 * The value that saveSettings later compares against is read from the same global key with the
	 * same default.
	 */
	private void initSysAddressSetting() {
		RelativeLayout autoSysAddress = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_sycaddresscontro"));
		TextView autoText = (TextView) autoSysAddress
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_client_autosycaddress")));
		mAutoSycAddressCheck = (CheckBox) autoSysAddress
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		String aotusyc = Global.getGlobal().mailPolicy
				.get(AppConstants.SYNCADDRESS);
		aotusycaddress = (aotusyc != null && aotusyc.trim().length() > 0) ? !"N"
				.equalsIgnoreCase(aotusyc) : true;
		mAutoSycAddressCheck.setChecked(aotusycaddress);
		autoSysAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The manual-sync row is shown only while automatic sync is off, so its visibility
				// is the inverse of the flag.
				aotusycaddress = !aotusycaddress;
				mAutoSycAddressCheck.setChecked(aotusycaddress);
				setToSysAddressSetting(!aotusycaddress);
			}
		});
		// Sets the manual row's initial visibility once the flag is known.
		setToSysAddressSetting(!aotusycaddress);

	}

	/**
	 * The send-to-self switch is on only when the stored value is "1"; a missing or blank value
	 * counts as off. A tap only changes the field, which saveSettings sends if it differs.
	 */
	private void initSentmeSetting() {
		RelativeLayout sentmeLayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_sentme"));
		TextView autoText = (TextView) sentmeLayout
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_client_sentme")));
		sentmeCheck = (CheckBox) sentmeLayout
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		String sentmeValue = Global.getGlobal().mailPolicy
				.get(AppConstants.sentme);
		senttome = (sentmeValue != null && sentmeValue.trim().length() > 0) ? "1"
				.equalsIgnoreCase(sentmeValue) : false;
		sentmeCheck.setChecked(senttome);
		sentmeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				senttome = !senttome;
				sentmeCheck.setChecked(senttome);
			}
		});
	}

	/**
	 * Attachment encryption defaults to on when no value is stored, and is otherwise on only for
	 * "1", e.g. "0" gives false and "" gives true.
	 */
	private void initAttachmentEncryptSetting() {
		RelativeLayout encryptLayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_attchment_encrypt"));
		TextView autoText = (TextView) encryptLayout
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_client_attchment_encrypt")));
		attchmentEencryptCheck = (CheckBox) encryptLayout
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		String encryptValue = Global.getGlobal().mailPolicy
				.get(AppConstants.attachmentencrypt);
		attachmentencrypt = (encryptValue != null && encryptValue.trim().length() > 0) ? "1"
				.equalsIgnoreCase(encryptValue) : true;
		attchmentEencryptCheck.setChecked(attachmentencrypt);
		encryptLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attachmentencrypt = !attachmentencrypt;
				attchmentEencryptCheck.setChecked(attachmentencrypt);
			}
		});
	}


	/**
	 * Shows or hides the manual contact sync block and rebinds its button each call. The visible
	 * argument is the inverse of the automatic sync flag.
	 */
	private void setToSysAddressSetting(boolean visibility) {
		LinearLayout layout = (LinearLayout)
				findViewById(ActivityUtil
						.getResourcesIdentifier(this,"R.id.setting_sycaddresslayout"));
		RelativeLayout toSycAddress = (RelativeLayout)
				findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.setting_tosycaddress"));
		TextView toSycAddressText = (TextView) toSycAddress.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		toSycAddressText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_menu_tosycaddress")));
		toSycAddress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a loading dialog first. The Handler is created here on the UI thread so
				// the worker thread's result can dismiss it and toast there.
				SettingActivity.this.onLoading(getString(ActivityUtil
						.getResourcesIdentifier(SettingActivity.this
								.getApplicationContext(),
								"R.string.evvevik_setting_sycaddressparams")), true);
				final Handler sychandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						SettingActivity.this.dismissDialog();
						switch (msg.what) {
							case 0:
								Utils
										.showToast("同步通讯录完成",
												SettingActivity.this);
								break;
							case 1:
								Utils
										.showToast("同步通讯录失败，请稍后再试！",
												SettingActivity.this);
								break;
						}

					}
				};
				// The network sync runs off the main thread. A true result posts what 0 (done) and
				// false posts what 1 (failed).
				new Thread() {
					public void run() {
						if (toGetAddresslist(account)) {
							sychandler.sendEmptyMessage(0);
						} else {
							sychandler.sendEmptyMessage(1);
						}
					}
				}.start();
			}
		});
		layout.setVisibility(visibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * The tip shows how many mail accounts are stored for the current account, e.g. two give "2个",
	 * and it is empty when there are none. The result of the management screen refreshes this
	 * count.
	 */
	private void initMailaccountsSetting() {
		RelativeLayout accountMan = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_account_man"));
		TextView accountText = (TextView) accountMan
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		accountText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_menu_manager")));
		TextView accountTip = (TextView) accountMan
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		// This local shadows the account field, read from the same preference.
		String account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		if (account != null) {
			List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(account);
			String acc = (infos != null && infos.size() > 0) ? infos.size()
					+ "个" : "";
			accountTip.setText(acc);
		} else {
			accountTip.setText(" ");
		}
		accountMan.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						GmailAccountActivity.class);
				startActivityForResult(intent, MAILMANAGE);
			}
		});
	}

	/**
	 * The offline-login row appears only when the policy holds "10" or "11", and it is checked
	 * only for "11".
	 */
	private void initOfflineloginSetting() {
		boolean offlineloginrule = "11".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin))
				|| "10".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin));
		findViewById(ActivityUtil
				.getResourcesIdentifier(this,"R.id.setting_offline_login_layout"))
				.setVisibility(offlineloginrule ? View.VISIBLE : View.GONE);
		RelativeLayout offlineLogin = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_offline_login"));
		TextView autoText = (TextView) offlineLogin.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_client_offlinelogin")));
		mofflineLoginCheck = (CheckBox) offlineLogin
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_switch_checkbox"));
		String offlineValue = Global.getGlobal().mailPolicy
				.get(AppConstants.offlinelogin);
		isofflineLogin = "11".equals(offlineValue);
		mofflineLoginCheck.setChecked(isofflineLogin);
		offlineLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike most rows, this toggle is written to the store and the global map right
				// away rather than through saveSettings.
				isofflineLogin = !isofflineLogin;
				mofflineLoginCheck.setChecked(isofflineLogin);
				// "10"：禁止免输入登录离线模式 ，"11"：允许免输入登录离线模式
				Services.mailPolicy.addMailPolicy(
						account, AppConstants.offlinelogin,
						isofflineLogin ? "11" : "10");
				Global.getGlobal().mailPolicy.put(AppConstants.offlinelogin,
						isofflineLogin ? "11" : "10");
			}
		});
	}

	/**
	 * The tip reads enabled or not enabled depending on whether the local password policy is
	 * non-blank. Visibility is only adjusted when a password exists: shown unless the policy map
	 * is null or the app was opened from a third party.
	 */
	private void initLocalPasswordSetting() {
		RelativeLayout pswModify = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_local_login"));
		TextView pswModifyTextView = (TextView) pswModify
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		pswModifyTextView.setText(ActivityUtil
				.getResourcesIdentifier(this,
						"R.string.evvevik_localpassword_text"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_local_login_line"));
		String localpasswordstring = Global.getGlobal().mailPolicy
				.get(AppConstants.localpassword);
		boolean haslocalpassword = (localpasswordstring != null && localpasswordstring
				.trim().length() > 0);
		((TextView) pswModify.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip")))
				.setText(haslocalpassword ? "启用"
						: "未启用");
		if (haslocalpassword) {
			if (mailPolicylist != null && !PMailObject.isfromthird) {
				pline.setVisibility(View.VISIBLE);
				pswModify.setVisibility(View.VISIBLE);
			} else {
				pswModify.setVisibility(View.GONE);
				pline.setVisibility(View.GONE);
			}
		}
		// Opens the local password screen only when a policy map was loaded. Its result re-runs
		// this method to refresh the tip.
		pswModify.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (SettingActivity.this.mailPolicylist != null) {
					Intent intent = new Intent(SettingActivity.this,
							SettingLocalPasswordActivity.class);
					startActivityForResult(intent, LOCALPASSWORDCODE);
				}
			}
		});
	}

	/**
	 * A non-blank DEVICEBIND policy means the device is bound, and the row shows only when bound
	 * and toshow is true. After a successful unbind the method is called again with false to hide
	 * the row.
	 */
	private void initBindSetting(boolean toshow) {
		RelativeLayout bindLayout = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_bind"));
		TextView bindTextView = (TextView) bindLayout
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		bindTextView.setText(ActivityUtil
				.getResourcesIdentifier(this,
						"R.string.evvevik_setting_bind"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_bind_line"));
		String bindValue = Global.getGlobal().mailPolicy
				.get(AppConstants.DEVICEBIND);
		boolean isBound = (bindValue != null && bindValue
				.trim().length() > 0);
		((TextView) bindLayout.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip")))
				.setText(isBound ? "已绑定"
						: "未绑定");
		if (isBound&&toshow) {
			bindLayout.setVisibility(View.VISIBLE);
			pline.setVisibility(View.VISIBLE);
		} else {
			bindLayout.setVisibility(View.GONE);
			pline.setVisibility(View.GONE);
		}
		bindLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			notiunbindPms();
			}
		});
	}

	/**
	 * The change-password row is shown only when authmode is "1" and the app was not opened from a
	 * third party. The click handler checks authmode again and shows a forbidden toast otherwise.
	 */
	private void initPswModifySetting() {

		RelativeLayout pswModify = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_psw_modify"));
		TextView pswModifyTextView = (TextView) pswModify
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		pswModifyTextView.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_account_modifypassword"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this,
				"R.id.setting_psw_modify_line"));
		// 仅在认证模式为 "1" 且非第三方调用时显示修改密码菜单
		if (mailPolicylist != null
				&& "1".equals(mailPolicylist.get(AppConstants.authmode))
				&& !PMailObject.isfromthird) {
			pline.setVisibility(View.VISIBLE);
			pswModify.setVisibility(View.VISIBLE);

		} else {
			pswModify.setVisibility(View.GONE);
			pline.setVisibility(View.GONE);
		}

		pswModify.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (SettingActivity.this.mailPolicylist != null
						&& "1".equals(mailPolicylist
								.get(AppConstants.authmode))) {
					Intent intent = new Intent(SettingActivity.this,
							SettingPasswordActivity.class);
					startActivity(intent);
				} else {
					Toast.makeText(SettingActivity.this,getString(ActivityUtil.getResourcesIdentifier(
							SettingActivity.this,
							"R.string.evvevik_setting_account_password_forbid")), Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Saving decides when the activity closes: at once when nothing changed, or after the server
	 * replies.
	 */
	private void exit() {
		saveSettings();
	}

	/**
	 * Hidden with its divider when opened from a third party. Otherwise it shows the configured
	 * server address and port, using the encrypted port when encryption is on. onResume calls it
	 * again so edits from the server screen appear.
	 */
	private void initServerSetting() {

		RelativeLayout serverMan = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_server_man"));

		if (PMailObject.isfromthird) {
			View line = findViewById(ActivityUtil
					.getResourcesIdentifier(this,
							"R.id.setting_account_man_line"));
			line.setVisibility(View.GONE);
			serverMan.setVisibility(View.GONE);
		} else {
			Config config = Global.getConfig();
			TextView serverText = (TextView) serverMan.findViewById(ActivityUtil
					.getResourcesIdentifier(this,
							"R.id.evvevik_setting_text"));
			serverText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
					"R.string.evvevik_setting_server_text")));
			TextView serverTip1 = (TextView) serverMan
					.findViewById(ActivityUtil.getResourcesIdentifier(this,
							"R.id.evvevik_setting_tip1"));

			TextView serverTip2 = (TextView) serverMan
					.findViewById(ActivityUtil.getResourcesIdentifier(this,
							"R.id.evvevik_setting_tip2"));
			serverTip1.setText(config.ip);
			serverTip2.setText(config.port);
			if(config.startencrypt){
				serverTip2.setText(config.encryptport);
			}
			serverMan.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this,
							ServerSettingActivity.class);
					startActivityForResult(intent, SERVERSETTING);
				}
			});
		}
	}

	private void initPushTimeSetting() {
		RelativeLayout pushTime = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_push_time"));
		TextView pushTimeText = (TextView) pushTime.findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		pushTimeText.setText(getString(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_service_time_text")));
		TextView pushTimeTip1 = (TextView) pushTime
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip1"));

		TextView pushTimeTip2 = (TextView) pushTime
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip2"));
		// Builds the repeat text from workdaymode, one flag character per day. Each "1" at
		// position i appends short day name i, e.g. "1111100" over seven names gives the first
		// five names joined.
		String startValue = starttime;
		String endValue = endtime;
		// 按工作日标记拼接重复日期的简称
		String repeat = "";
		String[] items = getResources().getStringArray(
				ActivityUtil.getResourcesIdentifier(this,
						"R.array.array_repeat_days_short"));
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				String day = "";
				// A null or shorter workday string simply leaves the remaining days unselected.
				if ((workdaymode != null) && (i < workdaymode.length())) {
					day = workdaymode.substring(i, i + 1);
				}
				if ("1".equalsIgnoreCase(day)) {
					repeat += items[i];
				}
			}
		}
		pushTimeTip1.setText(repeat);
		// The time range is shown only when both ends are non-blank; otherwise the tip keeps its
		// previous text.
		if (startValue.trim().length() > 0 && endValue.trim().length() > 0) {
			pushTimeTip2.setText(startValue + " - " + endValue);
		}
		pushTime.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SettingPushPeriodActivity.class);
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("workday", workdaymode);
				startActivityForResult(intent, PUSHTIMESETTING);
			}
		});
	}

	/**
	 * The tip shows only the first line of the trimmed signature, e.g. "Thanks\nName" shows
	 * "Thanks". A null or empty signature is passed through as is.
	 */
	private void initMailSignature() {
		RelativeLayout mailSignature = (RelativeLayout) findViewById(ActivityUtil
				.getResourcesIdentifier(this,
						"R.id.setting_mail_signature"));
		TextView mailSignatureText = (TextView) mailSignature
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_text"));
		mailSignatureText.setText(getString(ActivityUtil
				.getResourcesIdentifier(this,
						"R.string.evvevik_setting_signature_text")));
		TextView mailSignatureTip = (TextView) mailSignature
				.findViewById(ActivityUtil.getResourcesIdentifier(this,
						"R.id.evvevik_setting_tip"));
		if (sign != null && sign.length() > 0) {
			mailSignatureTip.setText(sign.trim().split("\n")[0]);
		} else {
			mailSignatureTip.setText(sign);
		}

		mailSignature.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,
						SettingMailSignatureActivity.class);
				startActivityForResult(intent, SINGCODE);
			}
		});
	}

	/**
	 * Re-runs the server, push time and signature initializers so values changed elsewhere appear
	 * when the screen returns. This also runs right after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		initServerSetting();
		initPushTimeSetting();
		initMailSignature();
	}

	/**
	 * Loads each setting from the policy map, substituting a default when the key is missing.
	 * Defaults include receive mode "1", save period "1", max mail "150", times "08:30" and
	 * "17:00", blank-space filter lists, font mode "0" and workdays "1111100". It then snapshots
	 * the server-side values so saveSettings can detect edits.
	 */
	private void dataInit() {
		account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		info = Services.accountMng.getAccountInfoListByAccountId(account);
		if(info==null){
			info = new AccountInfo();
			info.accountid=account;
		}
		// Read before the policy map is touched. It becomes the fallback credential and is written
		// back by saveSettings.
		password = info.password;
		mailPolicylist = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
		receivemode = (String) mailPolicylist.get(AppConstants.receiveMode)==null?"1":(String) mailPolicylist
				.get(AppConstants.receiveMode);
		serversavemode = (String) mailPolicylist.get(AppConstants.filtrateOldmail)==null?"1":(String) mailPolicylist
		.get(AppConstants.filtrateOldmail);
		String maxmailstring = (String) mailPolicylist.get(AppConstants.maxmail)==null?"150":(String) mailPolicylist
		.get(AppConstants.maxmail);
		// An empty stored count leaves the field at its initial 150.
		if(maxmailstring != null&&maxmailstring.length()>0){
			maxmail = Integer.parseInt(maxmailstring);
		}
		filesavepath = (String) mailPolicylist.get(AppConstants.fileMode);
		if (filesavepath == null||filesavepath.length()==0) {
			filesavepath = Utils.getFileMode(this);
		}
		// A save path equal to the old attachment location is moved to the mail attachment
		// location. The directory is created if missing and the new path is stored at once.
		if((Global.mSdCardPath + AppConstants.attachLocation).equals(filesavepath)){
			filesavepath = Global.mSdCardPath + AppConstants.mailattachLocation;
			File attchdir = new File(filesavepath);
			if (!attchdir.exists()) {
				attchdir.mkdir();
			}
			Services.mailPolicy.addMailPolicy(account,
					AppConstants.fileMode, filesavepath);
		}
		starttime = (String) mailPolicylist.get(AppConstants.startTime)==null?"08:30":(String) mailPolicylist
		.get(AppConstants.startTime);
		endtime = (String) mailPolicylist.get(AppConstants.endTime)==null?"17:00":(String) mailPolicylist
		.get(AppConstants.endTime);
		filterblacklist = (String) mailPolicylist.get(AppConstants.blacklist)==null?" ":(String) mailPolicylist
		.get(AppConstants.blacklist);
		filterwhitelist = (String) mailPolicylist.get(AppConstants.whitelist)==null?" ":(String) mailPolicylist
		.get(AppConstants.whitelist);
		// May be null when no signature is stored, which is why saveSettings compares index 7
		// separately.
		sign = (String) mailPolicylist.get(AppConstants.sign);
		// Normalises the times before the snapshot below, so index 4 and the later comparison use
		// the same parsed hour and minute values.
		setDefaultValue();
		// Any save period outside 0 to 3 resets to "1", so it is a valid index into the four-entry
		// array used by the save-period row.
		switch (Integer.parseInt(serversavemode)) {
			case 0:
			case 1:
			case 2:
			case 3:
				break;
			default:
				serversavemode = "1";
				break;
		}
		filtertypemode = (String) mailPolicylist.get(AppConstants.filtrate)==null?"0":(String) mailPolicylist
				.get(AppConstants.filtrate);
		notify =  (String) mailPolicylist.get(AppConstants.notifyMode)==null?"0":(String) mailPolicylist
					.get(AppConstants.notifyMode);
		mailfonttypemode =  (String) mailPolicylist.get(AppConstants.mailfonttype)==null?"0":(String) mailPolicylist
								.get(AppConstants.mailfonttype);
		workdaymode =  (String) mailPolicylist.get(AppConstants.workDay)==null?"1111100":(String) mailPolicylist
													.get(AppConstants.workDay);
		serversetting[0] = receivemode;
		serversetting[1] = serversavemode;
		serversetting[2] = filtertypemode;
		serversetting[3] = workdaymode;
		// Built from the normalised fields, e.g. 08:30 to 17:00 gives "08301700". saveSettings
		// rebuilds it the same way, so equal times compare equal.
		serversetting[4] = pad(startHour) + pad(startMinute) + pad(endHour)
				+ pad(endMinute);
		serversetting[5] = filterblacklist;
		serversetting[6] = filterwhitelist;
		serversetting[7] = sign;
		// Holds the stored string, not maxmail. A stored "120" compares equal to
		// Integer.toString(120) when unchanged.
		serversetting[8] = maxmailstring;
		serversetting[9] = mailfonttypemode;
	}

	/**
	 * Max mail, notify mode and file path are written locally on every exit. Each server-side
	 * value that differs from the snapshot is added to changedPolicylist under its policy key, and
	 * only that map is sent. The three boolean switches are compared against the global policy map
	 * using the same defaults their init methods use.
	 */
	private void saveSettings() {
		String value0 = "";
		String value1 = "";
		String value2 = "";
		String value3 = "";
		String value4 = "";
		String value5 = "";
		String value6 = "";
		String value7 = "";
		String value8 = "";
		String value9 = "";

		account = ActivityUtil.getPreference(this, AppConstants.currentMail,
				"");
		Services.mailPolicy.addMailPolicy(account, AppConstants.maxmail,
				Integer.toString(maxmail));
		// 新邮件提示通知方式
		Services.mailPolicy.addMailPolicy(account, AppConstants.notifyMode,
				notify);
		Services.mailPolicy.addMailPolicy(account, AppConstants.fileMode,
				filesavepath);
		HashMap changedPolicylist = new HashMap();

		if (!serversetting[0].equals(receivemode)) {
			value0 = receivemode;
			changedPolicylist.put(AppConstants.receiveMode, value0);
		}
		if (!serversetting[1].equals(serversavemode)) {
			value1 = serversavemode;
			changedPolicylist.put(AppConstants.filtrateOldmail, value1);
		}
		if (!serversetting[2].equals(filtertypemode)) {
			value2 = filtertypemode;
			changedPolicylist.put(AppConstants.filtrate, value2);
		}

		if (!serversetting[3].equals(workdaymode)) {
			value3 = workdaymode;
			changedPolicylist.put(AppConstants.workDay, value3);
		}
		String timefilter = pad(startHour) + pad(startMinute) + pad(endHour)
				+ pad(endMinute);
		// The time range goes to the server under the timefilter key as "HHMMHHMM", not as the
		// start and end strings.
		if (!serversetting[4].equals(timefilter)) {
			value4 = timefilter;
			changedPolicylist.put(AppConstants.timefilter, value4);
		}
		if (!serversetting[5].equals(filterblacklist)) {
			value5 = filterblacklist;
			changedPolicylist.put(AppConstants.blacklist, value5);
		}
		if (!serversetting[6].equals(filterwhitelist)) {
			value6 = filterwhitelist;
			changedPolicylist.put(AppConstants.whitelist, value6);
		}

		// Handles a null snapshot. Null to blank, e.g. "", is not a change, while null to "Hi" is.
		// A non-null snapshot changes on any difference, including becoming null.
		if ((serversetting[7] == null && (sign != null && sign.trim().length() > 0))
				|| (serversetting[7] != null && !serversetting[7]
						.equals(sign))) {
			value7 = sign;
			changedPolicylist.put(AppConstants.sign, value7);
		}
		
		//最大邮件数
		if (!serversetting[8].equals(Integer.toString(maxmail))) {
			value8 = Integer.toString(maxmail);
			changedPolicylist.put(AppConstants.maxmail, value8);
		}
		//字体大小
		if (!serversetting[9].equals(mailfonttypemode)) {
			value9 = mailfonttypemode;
			changedPolicylist.put(AppConstants.mailfonttype, value9);
		}

		boolean sycparm;
		String aotusyc = Global.getGlobal().mailPolicy
				.get(AppConstants.SYNCADDRESS);
		if (aotusyc != null && aotusyc.trim().length() > 0) {
			sycparm = !"N".equalsIgnoreCase(aotusyc);
		} else {
			sycparm = true;
		}
		if (aotusycaddress != sycparm) {
			changedPolicylist.put(AppConstants.SYNCADDRESS,
					aotusycaddress ? "Y" : "N");
		}

		boolean tomeb;
		String tome = Global.getGlobal().mailPolicy
				.get(AppConstants.sentme);
		if (tome != null && tome.trim().length() > 0) {
			tomeb = "1".equalsIgnoreCase(tome);
		} else {
			tomeb = false;
		}
		if (senttome != tomeb) {
			changedPolicylist.put(AppConstants.sentme, senttome ? "1" : "0");
		}

		boolean attmentencrypt;
		String act = Global.getGlobal().mailPolicy
				.get(AppConstants.attachmentencrypt);
		if (act != null && act.trim().length() > 0) {
			attmentencrypt = "1".equalsIgnoreCase(act);
		} else {
			attmentencrypt = true;
		}
		if (attachmentencrypt != attmentencrypt) {
			changedPolicylist.put(AppConstants.attachmentencrypt,
					attachmentencrypt ? "1" : "0");
		}
		
		// With changes, syntoService finishes the activity after the reply. Without changes it
		// finishes here.
		if (!changedPolicylist.isEmpty()) {
			syntoService(changedPolicylist);
		} else {
			this.finish();
		}
		// The account record is written right after the request is queued, without waiting for the
		// server reply. It stores the auto-login choice for both the autologin and
		// remember-password flags, sets offline login off and restores the password.
		info = Services.accountMng.getAccountInfoListByAccountId(account);
		if(info == null){
			info = new AccountInfo();
		}
		info.accountid=account;
		info.autologin = isAutoLogin ? "true" : "false";
		info.mempassword = isAutoLogin ? "true" : "false";
		info.offlogin="false";
		info.password = password;
		Services.accountMng.addAccount(info);

	}

	/**
	 * 绑定push服务
	 */
   	 private boolean toBookPush(final String fpushtype){
   		 // Runs on the UI thread. A null or non-registration reply object is ignored. arg1 1 marks
   		 // a UDP retry, so the recorded type becomes "UDP" instead of the requested fpushtype.
   		 final Handler handler=new Handler(){
   			@Override
   			public void handleMessage(Message msg) {
   				super.handleMessage(msg);
   				if (msg.obj instanceof RspRegPushEvt ) {
   					RspRegPushEvt evt = (RspRegPushEvt) msg.obj;
   					evt.defaulttype = msg.arg1 == 1 ? "UDP" : fpushtype;
   					if (evt != null && evt.isValidResult()) {
   						if (evt.resultcode != null && evt.resultcode.length() > 0) {
   							Log.e(evt.getCmdType() + "---------" + evt.resultcode + "---------" + evt.msg);
   							// On result "0", the push type and enabled flags are stored, the
   							// policy service is told push is on and the timer alarm is cancelled
   							// for any type but TCP. The mail service is then started, or told to
   							// continue polling if it is already running.
   							if ("0".equals(evt.resultcode)) {
   								Services.mailPolicy.addMailPolicy(account,
   										AppConstants.pushtype, evt.defaulttype);
   								Global.getGlobal().mailPolicy.put(
   										AppConstants.ispush, "true");
   								Global.getGlobal().mailPolicy.put(
   										AppConstants.pushtype, evt.defaulttype);
   								Global.getGlobal().mailPolicy.put(
   										AppConstants.pnsenable, "Y");
   								Services.mailPolicy.addMailPolicy(account,
   										AppConstants.ispush, "true");
           						noticifiPms(true) ;
           						ActivityManager amr = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
           						// Scans up to 100 running services and matches on process name,
           						// not class name, to decide whether the mail service runs.
           						List<ActivityManager.RunningServiceInfo > sv = amr.getRunningServices(100);
           						int sz = sv.size();
           						boolean service = false;
								if (!"TCP".equals(evt.defaulttype)) {
									Intent it = new Intent();
									it.setAction(
											getPackageName()
													+ ".evvevik.tcp.timer");
									PendingIntent sender = PendingIntent
											.getBroadcast(SettingActivity.this,
													0, it, 0);
									AlarmManager alrm = (AlarmManager) getSystemService(ALARM_SERVICE);
									alrm.cancel(sender);
									
								}
           						for(int i =0;i<sz;i++){
           							ActivityManager.RunningServiceInfo rs = sv.get(i);
           							if((getApplicationInfo().packageName+".service.MailService").equals(rs.process)){
           								service = true;
           							}
           						}
           						if(!service){
           							Intent i = new Intent(Intent.ACTION_RUN);
           							i.setClass(SettingActivity.this, MailService.class);
           							i.setAction("osboot");
           							startService(i);
           						}else{
									// UDP, POLL and TCP send the continue-polling broadcast with
									// true and the include-stopped-packages flag; any other type
									// sends false.
									if ("UDP".equals(evt.defaulttype) || "POLL".equals(evt.defaulttype) 
											|| "TCP".equals(evt.defaulttype)) {
										Intent i = new Intent();
										i.setAction("polltocontinu");
										i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
										i.putExtra("polltocontinu", true);
										sendBroadcast(i);
									} else {
										Intent i = new Intent();
										i.setAction("polltocontinu");
										i.putExtra("polltocontinu", false);
										sendBroadcast(i);
									}
           						}
   							} else if ("1".equals(evt.resultcode)) {
								Toast.makeText(getApplicationContext(),
										evt.msg, Toast.LENGTH_LONG).show();
							}
   						}
   					}else if(evt!=null&&!evt.isValidResult()){
   						Toast.makeText(getApplicationContext(), evt.detail,Toast.LENGTH_LONG).show();
   						Log.e(evt.getCmdType() + "---------" + evt.detail);
   					}
   				}
   			}
   		};
   		// Registration always tries TCP first, whatever type was passed. The push server URL is
   		// the stored pnsUrl prefixed to the request's default address.
   		new Thread(){
   			public void run(){
   	       		account = ActivityUtil.getPreference(SettingActivity.this,AppConstants.currentMail,"");
   		    	HashMap userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account); 
   		    	RepRegpushServerEvt pollevent;
   		    	pollevent = new RepRegpushServerEvt();
   		    	pollevent.pushtype = "TCP";
   		    	pollevent.msisdn = (String) userpolicy.get(AppConstants.msisdn);
   		    	pollevent.addressUrl = (String) userpolicy.get(AppConstants.pnsUrl)+pollevent.addressUrl;
   		    	Log.i("addressUrl ---"+pollevent.addressUrl);
   			    RspRegPushEvt evt = (RspRegPushEvt) HttpManager.doPostPushServerEvent(pollevent);
   	    		Message message = new Message();
   	    		message.obj = evt;
   	    		// TCP 注册失败时改用 UDP 重试
   	    		if (evt != null && "1".equals(evt.resultcode)) {
					pollevent.pushtype = "UDP";
					RspRegPushEvt evt1 = (RspRegPushEvt) HttpManager
							.doPostPushServerEvent(pollevent);
					message.obj = evt1;
					message.arg1 = 1;
					handler.sendMessage(message);
				} else {
					handler.sendMessage(message);
				}
   			}
   		}.start();
   		return false;
   	 }
   	 
   	 /**
   	  * Unregisters the device on a worker thread. On result "0", the handler marks push off in the
   	  * store and the global map and broadcasts the package's stopserver intent. An invalid reply
   	  * shows its detail.
   	  */
   	 private boolean tounBookPush(){
 		final Handler handler=new Handler(){
 	   		@Override
 	   		public void handleMessage(Message msg) {
 	   			super.handleMessage(msg);
 	   			if (msg.obj instanceof RspUnregPushEvt ) {
 	   				RspUnregPushEvt evt = (RspUnregPushEvt) msg.obj;
 	   				if(evt!=null&&evt.isValidResult()){
 	   					if(evt.resultcode != null && evt.resultcode.length() > 0){
 	   						Log.e(evt.getCmdType() + "---------" + evt.resultcode + "---------" + evt.msg);
 	   						if("0".equals(evt.resultcode)){
 	   							Services.mailPolicy.addMailPolicy(account, AppConstants.ispush, "false");
 	   							Global.getGlobal().mailPolicy.put(AppConstants.ispush, "false");
 	   							Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, "N");
								Intent i = new Intent(getApplicationContext()
										.getPackageName()
										+ ".stopserver");
								sendBroadcast(i);
   						}
 	   					}
 	   				}else if(evt!=null&&!evt.isValidResult()){
 	   					Toast.makeText(getApplicationContext(), evt.detail,Toast.LENGTH_LONG).show();
 	   					Log.e(evt.getCmdType() + "---------" + evt.detail);
 	   				}
 	   			}
 	   		}
 	   	 };
 	   	 new Thread(){
 	   		public void run(){
 	   			account = ActivityUtil.getPreference(SettingActivity.this,AppConstants.currentMail,"");
 		    	HashMap userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account); 
 	   			UnrepPushServerEvt pollevent;
 		    	pollevent = new UnrepPushServerEvt();
		    	pollevent.msisdn = (String) userpolicy.get(AppConstants.msisdn);
		    	pollevent.addressUrl = (String) userpolicy.get(AppConstants.pnsUrl)+pollevent.addressUrl;
		    	Log.i("addressUrl ---"+pollevent.addressUrl);
 			    RspUnregPushEvt evt = (RspUnregPushEvt) HttpManager.doGetPushServerEvent(pollevent);
 	    		Message message = new Message();
 	    		message.obj = evt;
 	    		handler.sendMessage(message);
 	   		}
 	   	}.start();
 		return false;	   		   	
	}
	 /**
	  * Sends the whole global policy map, with pnsenable set to the new state, to the policy
	  * service. The stored account password is encrypted for the request, or under SSO the token
	  * is encrypted and the user becomes account@eid. pnsenable is persisted only when message
	  * code 15 carries a valid result whose code ends in "0000".
	  */
	 private void noticifiPms(final boolean isbook){
		 final String faccount = ActivityUtil.getPreference(SettingActivity.this, AppConstants.currentMail, "");
		 String version = Global.getGlobal().mailPolicy.get(AppConstants.version);

		 AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(faccount);
		 String password = accountInfo != null ? accountInfo.password : this.password;

		 String uuser = faccount;
		 try {
			 password = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
			 Config config = Global.getConfig();
			 if (config != null && config.startsso) {
				 String token = ActivityUtil.getPreference(SettingActivity.this,
						 AppConstants.token, "");
				 String eid = ActivityUtil.getPreference(SettingActivity.this,
						 AppConstants.eid, "");
				 password = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				 uuser = uuser + "@" + eid;
			 }
		 } catch (Exception e) {
			 Log.e("SettingActivity.noticifiPms(): " + e.getMessage());
		 }
		 
		 // The global map is updated before the request, so it reflects the toggle even if the
		 // request fails. The persistent store is updated only on success.
		 Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, isbook ? "Y" : "N");
		 ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt(
				 version, uuser, password, Global.getGlobal().mailPolicy);
		 
		 Services.setPolicyvalue(new Handler() {
			 public void handleMessage(Message msg) {
				 if (msg.what == 15) {
					 RspSetPolicyValueEvt evt = (RspSetPolicyValueEvt) msg.obj;
					 if (evt != null && evt.isValidResult()) {
						 String code = evt.getResultCode();
						 Log.e("accountEvt.getResultCode()=" + code);
						 if(code!=null&&code.endsWith("0000")){
							 Services.mailPolicy.addMailPolicy(
									 faccount, AppConstants.pnsenable, isbook ? "Y" : "N");
						 }
					 }
				 }
			 }
		 }, reqAuth, null);
	 }

	 /**
	  * Asks the policy service to clear the device binding, using the same credential rules as
	  * noticifiPms. The request carries a clone with DEVICEBIND blanked, so the global map keeps
	  * the binding until the server confirms.
	  */
	 private void notiunbindPms(){
		 final String faccount = ActivityUtil.getPreference(SettingActivity.this, AppConstants.currentMail, "");
		 String version = Global.getGlobal().mailPolicy.get(AppConstants.version);

		 AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(faccount);
		 String password = accountInfo != null ? accountInfo.password : this.password;

		 String uuser = faccount;
		 try {
			 password = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
			 Config config = Global.getConfig();
			 if (config != null && config.startsso) {
				 String token = ActivityUtil.getPreference(SettingActivity.this,
						 AppConstants.token, "");
				 String eid = ActivityUtil.getPreference(SettingActivity.this,
						 AppConstants.eid, "");
				 password = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				 uuser = uuser + "@" + eid;
			 }
		 } catch (Exception e) {
			 Log.e("SettingActivity.noticifiPms(): " + e.getMessage());
		 }
		 
		 HashMap<String, String> report = (HashMap<String, String>) Global.getGlobal().mailPolicy.clone();
		 report.put(AppConstants.DEVICEBIND, "");
		 ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt(
				 version, uuser, password, report);
		 
		 Services.setPolicyvalue(new Handler() {
			 public void handleMessage(Message msg) {
				 if (msg.what == 15) {
					 RspSetPolicyValueEvt evt = (RspSetPolicyValueEvt) msg.obj;
					 if (evt != null && evt.isValidResult()) {
						 String code = evt.getResultCode();
                            // pms_exception "0" means success: the binding is removed from the
                            // store and the global map, the row is hidden through
                            // initBindSetting(false) and a success alert is shown.
                            if ("0".equalsIgnoreCase(evt.pms_exception)) {
						    Services.mailPolicy.deleteMailPolicyByKey(faccount, AppConstants.DEVICEBIND);
						    Global.getGlobal().mailPolicy.remove(AppConstants.DEVICEBIND);
						    initBindSetting(false);
			                Utils.showAlert(SettingActivity.this.getString(ActivityUtil.
			            			getResourcesIdentifier(SettingActivity.this.getApplicationContext(), "R.string.evvevik_tip")),
			                		"解绑成功",
			            			SettingActivity.this);
							} else {
							// Failure codes are matched by suffix, so "0001" and "0002" show
							// different alerts. A code ending in "000000" additionally shows the
							// re-authentication toast and, under SSO, starts the SSO login check.
							if(code!=null&&code.endsWith("0001")){
								Utils.showAlert(SettingActivity.this.getString(ActivityUtil.
				            			getResourcesIdentifier(SettingActivity.this.getApplicationContext(), "R.string.evvevik_tip")),
				                		SettingActivity.this.getString(ActivityUtil.
				            			getResourcesIdentifier(SettingActivity.this.getApplicationContext(), "R.string.evvevik_login_reqerror")),
				            			SettingActivity.this);
							}
							else if(code!=null&&code.endsWith("0002")){
								Utils.showAlert(SettingActivity.this.getString(ActivityUtil.
				            			getResourcesIdentifier(SettingActivity.this.getApplicationContext(), "R.string.evvevik_tip")),
				                		SettingActivity.this.getString(ActivityUtil.
				            			getResourcesIdentifier(SettingActivity.this.getApplicationContext(), "R.string.evvevik_getclientupdataerror")),
				            			SettingActivity.this);
							}
							if (code != null && code.endsWith("000000")) {
                                Utils.showToast(
                                        "认证失效，请重新认证！",
                                        getApplicationContext());
                                Config config = Global
                                      .getConfig();
                                if (config.startsso) {
                                    Utils.checkSSOLogin(
                                            getApplicationContext(),
                                            null, true, false);
                                }
                            }
                          }
					 }
				 }
			 }
		 }, reqAuth, null);
	 }


   	 /**
   	  * Sends only the changed keys with an empty version, after showing a loading dialog. The
   	  * reply handler finishes the activity on every path for message code 15. If reading or
   	  * encrypting the credential throws, the dialog is dismissed and the activity finishes without
   	  * a request.
   	  */
   	 private void syntoService(final HashMap changedPolicylist) {

		try {
			String password = Services.accountMng
					.getAccountInfoListByAccountId(account).password;
			password = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
			this.onLoading(getString(ActivityUtil.getResourcesIdentifier(
					this.getApplicationContext(),
					"R.string.evvevik_setting_params")), true);
			Config config = Global.getConfig();
			String uuser = account;
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(this,
						AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid,
						"");
				password = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				uuser = account + "@" + eid;
			}

			ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt("",
					uuser, password, changedPolicylist);

			Services.setPolicyvalue(new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 15) {
						RspSetPolicyValueEvt evt = (RspSetPolicyValueEvt) msg.obj;
						if (evt != null) {
							// A request the user cancelled in the HTTP queue is removed and the
							// activity closes without applying anything.
							boolean isCancel = HttpManager
									.getCancelHttpQueueById(evt.id_);
							HttpManager.removeHttpQueueById(evt.id_);
							if (isCancel) {
								SettingActivity.this.finish();
								return;
							}
						}
						if (evt != null && evt.isValidResult()) {
							String code = evt.getResultCode();
							Log.e("accountEvt.getResultCode()=" + code);
							if (code != null && code.endsWith("0000")) {
								// Checked first because such a code also ends in "0000". E.g.
								// "1000000" triggers re-authentication, while "10000" applies the
								// settings.
								if (code.endsWith("000000")) {
									Utils.showToast("认证失效，请重新认证！",
											getApplicationContext());
									Config config = Global.getConfig();
									if (config.startsso) {
										Utils.checkSSOLogin(
												getApplicationContext(), null,
												true, false);
									}
									SettingActivity.this.finish();
									return;
								}
								// On success, all current values, not just the changed ones, are
								// written to the store and mirrored into the global policy map.
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.receiveMode, receivemode);
								Services
										.mailPolicy
										.addMailPolicy(account,
												AppConstants.filtrateOldmail,
												serversavemode);
								Services
										.mailPolicy
										.addMailPolicy(account,
												AppConstants.filtrate,
												filtertypemode);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.workDay, workdaymode);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.endTime, endtime);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.startTime, starttime);
								String timefilter = pad(startHour)
										+ pad(startMinute) + pad(endHour)
										+ pad(endMinute);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.timefilter, timefilter);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.blacklist, filterblacklist);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.whitelist, filterwhitelist);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.sign, sign);
								Services.mailPolicy
										.addMailPolicy(account,
												AppConstants.SYNCADDRESS,
												aotusycaddress ? "Y" : "N");
								Services
										.mailPolicy
										.addMailPolicy(account,
												AppConstants.mailfonttype,
												mailfonttypemode);
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.sentme, senttome ? "1"
												: "0");
								Services.mailPolicy.addMailPolicy(account,
										AppConstants.attachmentencrypt,
										attachmentencrypt ? "1" : "0");

								Global.getGlobal().mailPolicy.put(
										AppConstants.receiveMode, receivemode);
								Global.getGlobal().mailPolicy.put(
										AppConstants.filtrateOldmail,
										serversavemode);
								Global.getGlobal().mailPolicy.put(
										AppConstants.workDay, workdaymode);
								Global.getGlobal().mailPolicy.put(
										AppConstants.endTime, endtime);
								Global.getGlobal().mailPolicy.put(
										AppConstants.startTime, starttime);
								Global.getGlobal().mailPolicy.put(
										AppConstants.timefilter, timefilter);
								Global.getGlobal().mailPolicy.put(
										AppConstants.blacklist, filterblacklist);
								Global.getGlobal().mailPolicy.put(
										AppConstants.whitelist, filterwhitelist);
								Global.getGlobal().mailPolicy.put(
										AppConstants.sign, sign);
								Global.getGlobal().mailPolicy.put(
										AppConstants.filtrate, filtertypemode);
								Global.getGlobal().mailPolicy.put(
										AppConstants.SYNCADDRESS,
										aotusycaddress ? "Y" : "N");
								Global.getGlobal().mailPolicy.put(
										AppConstants.mailfonttype,
										mailfonttypemode);
								Global.getGlobal().mailPolicy.put(
										AppConstants.sentme, senttome ? "1"
												: "0");
								Global.getGlobal().mailPolicy.put(
										AppConstants.attachmentencrypt,
										attachmentencrypt ? "1" : "0");
							} else if (code != null && code.endsWith("0001")) {
								// Codes ending "0001" and "0002" toast a format error and a policy
								// failure. An invalid reply toasts its detail if present, and
								// nothing is saved in either case.
								Utils.showToast("请求格式不正确", getApplicationContext());
							} else if (code != null && code.endsWith("0002")) {
								Utils.showToast("设置策略失败", getApplicationContext());
							}
						} else if (evt != null && evt.detail != null
								&& evt.detail.length() > 0) {
							Utils.showToast(evt.detail,
									getApplicationContext());
						}
					}
					SettingActivity.this.finish();
				}
			}, reqAuth, null);

		} catch (Exception e) {
			Log.e("SettingActivity.syntoService(): " + e.getMessage());
			dismissDialog();
			this.finish();
		}
	}

	/**
	 * Parses starttime and endtime as "H:M", keeps hours 0 to 24 and minutes 0 to 59, and rewrites
	 * both strings zero-padded, e.g. "8:5" becomes "08:05". A wrong part count, an out-of-range
	 * value or a parse exception sets the hour to -1, which is replaced by the current time.
	 */
	private void setDefaultValue() {
		try {
			// An empty or null time skips parsing and keeps the current hour fields, which start
			// at 0, so the string becomes "00:00" on first load.
			if (starttime != null && starttime.length() > 0) {
				String strs[] = starttime.split(":");
				if (strs.length == 2) {
					startHour = Integer.valueOf(strs[0]);
					startMinute = Integer.valueOf(strs[1]);
					if (startHour < 0 || startHour > 24 || startMinute < 0
							|| startMinute > 59) {
						startHour = -1;
						startMinute = 0;
					}
				} else {
					startHour = -1;
					startMinute = 0;
				}
			}
		} catch (Exception e) {
			startHour = -1;
			startMinute = 0;
		}
		if (startHour == -1) {
			Calendar c = Calendar.getInstance();
			startHour = c.get(Calendar.HOUR_OF_DAY);
			startMinute = c.get(Calendar.MINUTE);
		}

		starttime = pad(startHour) + ":" + pad(startMinute);

		try {
			if (endtime != null && endtime.length() > 0) {
				String strs[] = endtime.split(":");
				if (strs.length == 2) {
					endHour = Integer.valueOf(strs[0]);
					endMinute = Integer.valueOf(strs[1]);
					if (endHour < 0 || endHour > 24 || endMinute < 0
							|| endMinute > 59) {
						endHour = -1;
						endMinute = 0;
					}
				} else {
					endHour = -1;
					endMinute = 0;
				}
			}
		} catch (Exception e) {
			endHour = -1;
			endMinute = 0;
		}
		if (endHour == -1) {
			Calendar c = Calendar.getInstance();
			endHour = c.get(Calendar.HOUR_OF_DAY);
			endMinute = c.get(Calendar.MINUTE);
		}

		endtime = pad(endHour) + ":" + pad(endMinute);
	}

	/**
	 * Left-pads to two digits, e.g. 7 gives "07" and 12 stays "12".
	 */
	private static String pad(int c) {
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed to exit. The activity closes only through saveSettings,
		// immediately or after the sync reply.
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				exit();
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
				break;
		}

		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle extras = null;
		if (data != null) {
			extras = data.getExtras();
		}
		// The push-time case takes the workdays and times returned by the editor and re-normalises
		// them through setDefaultValue, which refreshes the hour fields timefilter uses, before
		// redrawing the row.
		switch (resultCode) {
			case SERVERSETTING:
				// 同步服务端设置修改，刷新UI显示
				initServerSetting();
				break;
			case PUSHTIMESETTING: {
				if (data != null) {
					workdaymode = data.getStringExtra("workday");
					starttime = data.getStringExtra("starttime");
					endtime = data.getStringExtra("endtime");
					setDefaultValue();
				}
				initPushTimeSetting();
				break;
			}
			case SINGCODE:
				// The signature editor's result replaces sign and the row redraws its first line.
				sign = data.getStringExtra("sign");
				// 刷新签名显示
				initMailSignature();
				break;
			case LOCALPASSWORDCODE:
				initLocalPasswordSetting();
				break;
			case FILTERTYPE:// 邮件过滤类型设置
				// The filter lists update only the fields. saveSettings compares them with the
				// snapshot on exit, and no row shows them.
				if (extras != null) {
					filterwhitelist = extras.getString("whitelist");
					filterblacklist = extras.getString("blacklist");// 黑白名单
				}
				break;
			case MAILMANAGE:
				initMailaccountsSetting();
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 检查是否有新版本
	private void checkUpdate() {
		// Message 2000 carries the update check response. A forced update starts downloading at
		// once, and an optional one asks first, showing the changelog or a message with the new
		// version. Without a change, an information dialog appears. Message 2001 shows an error
		// alert.
		Handler updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 2000:
						if (msg.obj != null
								&& msg.obj instanceof CheckUpdateResponse) {
							final CheckUpdateResponse response = (CheckUpdateResponse) msg.obj;
							if (response.isChanged()) {
								if (response.isForce()) {// 强制更新
									ActivityUtil.downNewVersion(response.getUrl(), SettingActivity.this);
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											SettingActivity.this);
									builder
											.setTitle(getResources()
													.getString(
															ActivityUtil
																	.getResourcesIdentifier(
																			SettingActivity.this,
																			"R.string.evvevik_update_client_title")));
									if (response.getChangelog() != null
											&& response.getChangelog().trim().length() > 0) {
										builder.setMessage(response
												.getChangelog());
									} else {
										builder.setMessage(
												getResources()
														.getString(
																ActivityUtil
																		.getResourcesIdentifier(
																				SettingActivity.this,
																				"R.string.evvevik_getclientinfoneed"),
																response.getVersion()));
									}

									builder
											.setPositiveButton(
													getResources()
															.getString(
																	ActivityUtil
																			.getResourcesIdentifier(
																					SettingActivity.this,
																					"R.string.evvevik_update_download_now")),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															ActivityUtil.downNewVersion(response.getUrl(), SettingActivity.this);
															dialog.dismiss();
														}
													});
									builder
											.setNegativeButton(
													getResources()
															.getString(
																	ActivityUtil
																			.getResourcesIdentifier(
																					SettingActivity.this,
																					"R.string.evvevik_update_download_later")),
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									builder.show();
								}
							} else {
								new AlertDialog.Builder(SettingActivity.this)
										.setTitle(
												SettingActivity.this
														.getString(ActivityUtil
																.getResourcesIdentifier(
																		SettingActivity.this
																				.getApplicationContext(),
																		"R.string.evvevik_tip")))
										.setMessage(
												SettingActivity.this
														.getString(ActivityUtil
																.getResourcesIdentifier(
																		SettingActivity.this
																				.getApplicationContext(),
																		"R.string.evvevik_getclientinfono")))
										.setPositiveButton(
												SettingActivity.this
														.getString(ActivityUtil
																.getResourcesIdentifier(
																		SettingActivity.this
																				.getApplicationContext(),
																		"R.string.evvevik_ok")),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
													}
												}).show();
							}
						}
						break;
					case 2001:
						Utils
								.showAlert(
										SettingActivity.this
												.getString(ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this
																		.getApplicationContext(),
																"R.string.evvevik_tip")),
										SettingActivity.this
												.getString(ActivityUtil
														.getResourcesIdentifier(
																SettingActivity.this
																		.getApplicationContext(),
																"R.string.evvevik_getclientinfoerror")),
										SettingActivity.this);
						break;
					default:
						break;
				}
			}
		};
		ActivityUtil.checkVersionUpdata(getApplicationContext(), updateHandler);
	}

	/**
	 * Stops whichever download task is still running, calling both the task's own cancel and
	 * cancel(true), and drops the reference so it is not cancelled twice.
	 */
	@Override
	protected void cancelTask() {
		if (download != null
				&& download.getStatus() == UserTask.Status.RUNNING) {
			download.cancel();
			download.cancel(true);
			download = null;
		}
		if (mNewDownLoadTask != null
				&& mNewDownLoadTask.getStatus() == UserTask.Status.RUNNING) {
			mNewDownLoadTask.cancel();
			mNewDownLoadTask.cancel(true);
			mNewDownLoadTask = null;
		}
	}
	/**
	 * Builds the progress dialog, then shows it with the connecting title, an empty percent and
	 * the cancel-connect button.
	 */
	@Override
	public void onInit() {

		initProgress("","","");
		String titile=getString(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.string.evvevik_mail_connect"));
		String per="";
		String button = getString(ActivityUtil
				.getResourcesIdentifier(getApplicationContext(),
						"R.string.evvevik_mail_cancelconnect"));	
		showProdialogBar(titile, per, button);
	}
	/**
	 * A null button text hides and disables the button. Otherwise it is shown, and a tap hides the
	 * dialog and cancels the running downloads. Any exception while setting up the dialog is
	 * swallowed.
	 */
	public void showProdialogBar(String pText, String perText, String bText) {
		try {
			if (prodialog != null) {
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

				probutton.setOnClickListener(new OnClickListener() {
		
					public void onClick(View v) {
						hideProdialogBar();
						cancelTask();
					}
				});
			}
		} catch (Exception e) {
		}
	}
	/**
	 * Stores the new dialog in the inherited prodialog field that the other progress methods check
	 * for null.
	 */
	protected void initProgress(String pText, String perText, String bText) {
		try {
			prodialog = onCreateProgressDialog(pText, perText, bText);
		} catch (Exception e) {
		}
	}
	public void setProgressValue(String pText, String perText, String bText) {
		if (prodialog != null) {
			prodialog.setProText(pText);
			prodialog.setProPercent(perText);
			prodialog.setProBut(bText);
		}
	}

	public void hideProdialogBar() {
		if (prodialog != null) {
			prodialog.dismiss();
		}
	}

	public void hideProgressBarPer() {
		if (prodialog != null) {
			prodialog.hideProgressBar();
		}
	}

	public void hideProgressButton(int gone) {
		if (prodialog != null) {
			prodialog.hideProgressButton(gone);
		}
	}
	protected ProgressDialog onCreateProgressDialog(String pText, String perText, String bText) {
		ProgressDialog prodialog = new ProgressDialog(this, true);
		prodialog.setProText(pText);
		prodialog.setProPercent(perText);
		prodialog.setProBut(bText);
		return prodialog;
	}

	/*
	 * 获取文件大小后初始化进度条显示内容
	 */
	public void onTotalProgress(int size) {

	}

	/*
	 * 更新进度条
	 */
	@Override
	public void onUpdateProgress(int percent) {
		// Shows the percent with the receiving title and cancel-receive button, e.g. 42 becomes
		// "42%".
		if (prodialog != null) {
			String title = getString(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.string.evvevik_mail_receive"));
			String per = String.valueOf(percent) + "%";
			String button = getString(ActivityUtil
					.getResourcesIdentifier(getApplicationContext(),
							"R.string.evvevik_mail_cancelreceive"));
			prodialog.setProPercent(per);
			prodialog.setProBut(button);
			prodialog.setProText(title);
		}

	}

	/*
	 * 取消后行为
	 */
	@Override
	public void onCancel() {

	}

	// 返回结束后行为
	@Override
	public void onFinished(RspMailEvent event) {
		// Only command type 227 is handled, as a client update reply. pms_exception "0" opens the
		// downloaded file at the reply's path. Failure codes are matched by suffix as in
		// notiunbindPms, and an invalid reply shows its detail.
		hideProdialogBar();
		if (event != null && event.getCmdType() == 227) {
			RspGetClientupdataEvt evt = (RspGetClientupdataEvt) event;
			if (evt != null&&evt.isValidResult()) {
				String code = evt.getResultCode();
				Log.i("accountEvt.getResultCode()=" + code);
				if ("0".equalsIgnoreCase(evt.pms_exception)) {
					FileUtil.openFile(evt.getPath(), this);
				} else {
					if(code!=null&&code.endsWith("0001")){
						Utils.showAlert((this.getString(ActivityUtil.
								getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_tip"))),
								(this.getString(ActivityUtil.
										getResourcesIdentifier(this.getApplicationContext(), "R.string.evvevik_login_reqerror"))),
								this);
					}
					else if(code!=null&&code.endsWith("0002")){
						Utils.showAlert(getString(ActivityUtil.
								getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_tip")),
								getString(ActivityUtil.
										getResourcesIdentifier(getApplicationContext(), "R.string.evvevik_getclientupdataerror")),
								this);
					}
					if (code != null && code.endsWith("000000")) {
                        Utils.showToast(
                                "认证失效，请重新认证！",
                                getApplicationContext());
                          Config config = Global
                                  .getConfig();
                          if (config.startsso) {
                              Utils.checkSSOLogin(
                                      getApplicationContext(),
                                      null, true, false);
                          }
                    }
                  }
			} else {
				Utils.showAlert(this.getString(ActivityUtil
						.getResourcesIdentifier(
								this.getApplicationContext(),
								"R.string.evvevik_tip")), evt.detail, this);
			}
		}
	}

	@Override
	public void onFinished(String result) {
		// The result string is treated as a file path and opened.
		hideProdialogBar();
		FileUtil.openFile(result, this);	
	}

	/**
	 * Runs on the worker thread started by the manual-sync button and returns true when the server
	 * reply has pms_exception "0". It sends the stored sync timestamp, so the server can answer
	 * with only the changes. With no user or password it returns false without a request.
	 */
	private boolean toGetAddresslist(String user){
		String password = this.password;
		String version = ActivityUtil.getSoftwareVersion(this);
		boolean isok = false;
		if (user == null || password == null) {
			return isok;
		}
		try {
			String md5 = KAesUtil.encrypt("AES_KEY_16_BYTES", password);
			HashMap policy = Services.mailPolicy.getMailPolicyInfoListByAccountId(user);
			String timestamp = (String) policy.get(AppConstants.timestamp);
			Config config = Global.getConfig();
			String uuser = user;
			if (config != null && config.startsso) {
				String token = ActivityUtil.getPreference(SettingActivity.this, AppConstants.token,"");
				String eid = ActivityUtil.getPreference(SettingActivity.this, AppConstants.eid,"");
				md5 = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				uuser = account + "@" + eid;
			}
			final RspSyncAddressEvt evt = (RspSyncAddressEvt) HttpManager
					.doPostGcEvent(new ReqSyncAddressEvt(version, uuser, md5, timestamp));
			Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
			// The new timestamp is stored before the contacts are updated. A failure while
			// updating contacts is only printed, and the method still returns true.
			if (evt != null&&"0".equals(evt.pms_exception)) {
				isok = true;
				Services.mailPolicy.addMailPolicy(user,AppConstants.timestamp, evt.timestamp);
				try {
					ContactManager cmang = new ContactManager(this);
					// isincrement "0" means a full list, so all local contacts are cleared first
					// through deleteAll with a single empty placeholder entry.
					if ("0".equals(evt.isincrement)) {
						ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
						deletelist.add(new Contactinfo());
						cmang.deleteAll(deletelist);
					}
					final ArrayList<Contactinfo> list = evt.getInfoList();
					if (list != null && list.size() > 0) {
						ArrayList<Contactinfo> insertlist = new ArrayList<Contactinfo>();
						ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
						cmang.initInboxItems(this, user);
						ArrayList<Contactinfo> contactList = (ArrayList<Contactinfo>) cmang.getContactList();
						int status;
						// Entries with status 0 are deleted and every other status is inserted.
						// Deletes run before inserts.
						for (Contactinfo info : list) {
							status = info.getStatus();
							if (status == 0) {
								deletelist.add(info);
								continue;
							}
							insertlist.add(info);
						}
						Log.i("ContacterInfo size() -------"+list.size());
						if(deletelist != null && deletelist.size() > 0)
							cmang.delete(deletelist);
						if(insertlist != null && insertlist.size() > 0)
							cmang.insert(insertlist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isok;
	}

	/**
	 * Set in onStop when the app has left the foreground, and cleared by the next onRestart. That
	 * restart shows the offline login alert once.
	 */
	private boolean isbackground = false;
	@Override
	protected void onRestart() {
		super.onRestart();
		if(isbackground){
			isbackground = false;
			DialogUtil.showofflineLoginAlert(SettingActivity.this,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}, 3);		
			return;
		}
	}
	@Override
	protected void onStop() {
		if(!ActivityUtil.isAppOnForeground(this)){
			isbackground = true;
		}
		super.onStop();
	}

}
