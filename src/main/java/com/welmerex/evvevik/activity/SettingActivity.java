/*
 * Builds a per-account mail settings screen from stored policy values and sends changed
 * server-side values when the user leaves. dataInit reads the policy map into fields and records a
 * snapshot in serversetting. The init methods bind each row to those fields. saveSettings compares
 * the fields with the snapshot and passes only the differing keys to syntoService, which finishes
 * the activity after the server replies. The push, offline-login and unbind rows do not wait for
 * exit: they write to the local store, the Global cache or the server as soon as they are clicked.
 * Update checks, contact sync and push registration run on background threads or callbacks and
 * report back through Handlers created on the UI thread.
 */
package com.welmerex.evvevik.activity;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.GmailAccountActivity;
import com.welmerex.evvevik.LoginInActivity;
import com.welmerex.evvevik.ServerSettingActivity;
import com.welmerex.evvevik.SettingLocalPasswordActivity;
import com.welmerex.evvevik.SettingPasswordActivity;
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

public class SettingActivity extends BaseActivity implements
		DownloadCallBack {
	/**
	 * Codes passed to startActivityForResult. onActivityResult switches on the returned resultCode
	 * rather than requestCode, so a child screen's data is handled only when it sets its result
	 * code to the same value.
	 */
	private static final int LOCALPASSWORDCODE = 60;
	private static final int FILTERTYPE = 100;
    private static final int MAILMANAGE = 2001;
	private static final int PUSHTIMESETTING = 40;
	private static final int SERVERSETTING = 30;
	private static final int SINGCODE = 50;
	/**
	 * The boolean flags below mirror the checkbox states. Each init method overwrites its flag
	 * from the policy values, so these initial values matter only until initViews runs.
	 */
	private boolean isAutoLogin = false;
	private boolean isofflineLogin = false;
	private boolean aotusycaddress = true;
	private boolean senttome = true;
	private boolean attachmentencrypt = true;
	private boolean isRunPushService = false;  
	
	private boolean isEnableFilter = false;
	private boolean isEnableVibrate = false;
	
	private boolean isEnableRing = false;
	
	//用户信息缓存文件对象
	private AccountInfo info;
    /**
     * Policy map for the current account, loaded once in dataInit. Most fields below are read from
     * it and written back through Services.mailPolicy.
     */
    private HashMap mailPolicylist;
	private String account = null;
    /**
     * Holds "1" or "2". Dialog position 0 maps to "1" and position 1 maps to "2".
     */
    private String receivemode   = "";
	/**
	 * Index into the reserve-days string array, kept as text. dataInit resets any value outside
	 * 0..3 to "1".
	 */
	private String serversavemode = "1";       //保留时间
	/**
	 * Push type requested first when push is switched on. toBookPush falls back to UDP when the
	 * server answers "1".
	 */
	private String pushtype = "TCP";       //推送方式
	private String filesavepath = "";   
	/**
	 * Takes one of 50, 100, 150 or 200 through the dialog. It is saved locally on every exit and
	 * sent to the server only when it differs from the snapshot.
	 */
	private int maxmail = 150;           //最大邮件数

	/**
	 * "0" means filtering is off. The toggle writes only "0" or "3".
	 */
	private String filtertypemode  = "0";
	/**
	 * "1" selects vibrate and "0" selects ring. Any other stored value leaves both checkboxes
	 * unchecked at start.
	 */
	private String notify = "0";
	/**
	 * Font size mode "0" to "3". It equals the dialog position and is also the suffix of the label
	 * resource name.
	 */
	private String mailfonttypemode = "1";
	/**
	 * One character per weekday. '1' marks the day as active, so the default "1111100" covers the
	 * first five entries of the short day array.
	 */
	private String workdaymode = "";
	/**
	 * Start and end times as "HH:mm". setDefaultValue normalises them and fills the hour and
	 * minute fields below.
	 */
	private String starttime = "";
	private String endtime = "";
	
	//时间时分
	private int startHour = 0;    //开始
	/**
	 * Numeric parts of starttime and endtime. They build the "HHmmHHmm" timefilter that is
	 * compared and sent in saveSettings.
	 */
	private int startMinute = 0;
	private int endHour = 0;      //结束
	private int endMinute = 0;
	/**
	 * dataInit replaces this default with the stored sign, which can be null.
	 */
	private String sign = "发自我的移动设备";
	
	/**
	 * Download tasks stopped by cancelTask when the progress dialog's button is pressed.
	 */
	private HttpManager.DownloadTask download = null;
	private HttpManager.DownloadUpdateTask mNewDownLoadTask = null;

	/**
	 * 服务器设置的值
	 */
	private String[] serversetting = {"","","","","","","","","","","","",}; //服务器设置，记录创建时的服务器设置值，用于与退出时的值做比较，修改后才同步到服务器。
	
	private String filterblacklist = "";  
	private String filterwhitelist = "";      
	private CheckBox mRunPushService;
	private CheckBox mEnableFilter;
	private CheckBox mEnableVibrate;
	private CheckBox mEnableRing;
	private CheckBox mAutoLoginCheck;
	private CheckBox mAutoSycAddressCheck;
	private CheckBox mofflineLoginCheck;
	
	private CheckBox sentmeCheck;
	
	private CheckBox attchmentEencryptCheck;
	
	
	/**
	 * Stored account password taken in dataInit. It is used by toGetAddresslist and written back
	 * unchanged by saveSettings.
	 */
	private String password="";
	
	/**
	 * Set in onStop when the whole app leaves the foreground, and cleared by onRestart, which then
	 * shows the offline-login alert once.
	 */
	private boolean isbackground = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// dataInit has to run before initViews, because every row reads the fields that dataInit
		// fills.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ActivityUtil.getResourcesIdentifier(this,"R.layout.evvevik_layout_settings"));
		dataInit();
		initViews();

	}
	
	/**
	 * 初始化视图布局
	 */
	private void initViews() {
		//标题栏
		inithearderSetting();
		//多个邮箱登录，是否需要自动登录
		initaotuloginSetting();
		
		//修改密码
		initPswModifySetting();
		
		//离线登录
		initOfflineloginSetting();
		
        //本地密码
		initLocalPasswordSetting();
        //账号管理
		initMailaccountsSetting();
		//服务器设置
		initServerSetting();
		//同步通讯录
		initSysAddressSetting();
		//运行推送服务管理
		initPushControlSetting();
		//服务运行时间
		initPushTimeSetting();
		//通知方式
		initPushNotityType();
		//收邮件方式
		initReceiveMannerSetting();
		//转发本人邮件
		initSentmeSetting();
		//附件加密读取
		initAttachmentEncryptSetting();
		//邮件正文字号大小
		initMailBodySizeSetting();
		//邮件签名
		initMailSignature();
		//保存邮件天数
		initMailSaveDaySetting();
		//最大容量
		initMailMaxCountSetting();
		//邮件过滤
		initMailFilter();
		//版本更新
		initCheckupdata();
		//关于我们
		initAboutus();
		
		//解绑
		initBindSetting(true);
		//退出登录
		initlogoutSetting();
	}
	
	/**
	 * 关于我们
	 */
	private void initAboutus() {
		// Each row is looked up by a resource name resolved at run time. Its child views use
		// shared ids, such as evvevik_setting_text, that are searched inside that row only, so the
		// same child id can appear in every row.
		RelativeLayout aboutUs = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_about_us"));
		TextView aboutUsText = (TextView)aboutUs.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		aboutUsText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_menu_aboutus")));
		
		aboutUs.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,CopyRightInfoActivity.class);
				SettingActivity.this.startActivity(intent);				
			}
		});	
	}

	/**
	 * 版本更新
	 */
	private void initCheckupdata() {
		RelativeLayout checkUpdate = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_check_update"));
		TextView checkUpdateText = (TextView)checkUpdate.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		checkUpdateText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_menu_update")));
		TextView checkUpdateTip = (TextView)checkUpdate.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		checkUpdateTip.setText(ActivityUtil.getSoftwareVersion(this));
		
		checkUpdate.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				checkUpdate();
			}
		});	
		// When the screen is opened from a third-party host, the whole block holding the update
		// and about rows is hidden.
		if(PMailObject.isfromthird){
			findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.updataandaboutlinearlayout")).setVisibility(View.GONE);
		}

	}

	/**
	 * 邮件过滤
	 */
	private void initMailFilter() {
		RelativeLayout enableFilter = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_mail_filter"));
		TextView enableFilterText = (TextView)enableFilter.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		enableFilterText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_enable_filter_text")));
		
		mEnableFilter = (CheckBox)enableFilter.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		// Any mode other than "0" shows as enabled. Because a tap writes only "3" or "0", another
		// stored non-zero mode becomes "3" after two taps and then counts as changed in
		// saveSettings.
		isEnableFilter = !"0".equalsIgnoreCase(filtertypemode);
		mEnableFilter.setChecked(isEnableFilter);
		enableFilter.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isEnableFilter = !isEnableFilter;
				mEnableFilter.setChecked(isEnableFilter);
				
				if(isEnableFilter) {
					filtertypemode = "3";
				}else {
					filtertypemode = "0";
				}
			}
		});
		
		RelativeLayout editFilter = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.editing_mail_filter"));
		TextView editFilterText = (TextView)editFilter.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		editFilterText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_edit_filter_text")));
		editFilter.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Current lists go to the editor. The edited lists come back in onActivityResult
				// under FILTERTYPE, and saveSettings compares them with snapshot slots 5 and 6.
				Intent intent = new Intent(SettingActivity.this,SettingEditFilterActivity.class);
				intent.putExtra("whitelist", filterwhitelist);			         //白名单
				intent.putExtra("blacklist", filterblacklist);					//黑名单
				startActivityForResult(intent,FILTERTYPE);				
			}
		});
	}
	
	/**
	 * 最大邮件数
	 */
	private void initMailMaxCountSetting() {
		RelativeLayout maxCounts = (RelativeLayout)findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_mail_local_max_counts"));
		TextView maxCountsText = (TextView)maxCounts.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		maxCountsText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_local_max_text")));
		
		TextView maxCountsTip =(TextView)maxCounts.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));

		// The tip shows the largest bucket not above maxmail. For example, 120 selects index 1
		// (the 100 entry), 150 selects index 2, and anything under 100 selects index 0. The string
		// array needs at least four entries.
		int index = 3;
		if(maxCountsTip != null){
			String[] items = getResources().getStringArray
					(ActivityUtil.getResourcesIdentifier(this, "R.array.array_max_local_mail_counts"));
			if(maxmail >= 200) {
				index = 3;
			}else if(maxmail >= 150) {
				index = 2;
			}else if(maxmail >= 100) {
				index = 1;
			}else {
				index = 0;
			}
			maxCountsTip.setText(items[index]);
		}
		maxCounts.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				DialogUtil.showSettingMailCountDialog
			    (SettingActivity.this, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					String[] items = getResources().getStringArray
							(ActivityUtil.getResourcesIdentifier(SettingActivity.this, "R.array.array_max_local_mail_counts"));
					RelativeLayout maxCounts = (RelativeLayout)findViewById
							(ActivityUtil.getResourcesIdentifier
									(getApplicationContext(), "R.id.setting_mail_local_max_counts"));
					TextView reserveDaysTip = (TextView)maxCounts.findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.evvevik_setting_tip"));
					String value = items[which];
					
					// Positions 0 to 3 map to 50, 100, 150 and 200. Any other position still shows
					// items[which] but leaves maxmail unchanged.
					if (which == 0) {
						maxmail=50;
					} else if(1 == which) {
						maxmail=100;
					} else if(2 == which) {
						maxmail=150;
					}else if(3 == which) {
						maxmail=200;
					}
					reserveDaysTip.setText(value);
					dialog.dismiss();
				}							
			}, maxmail >= 200 ? 3 : (maxmail >= 150 ? 2 : (maxmail >= 100 ? 1 : 0)));
		}});
	}

	/**
	 * 保留时间
	 */
	private void initMailSaveDaySetting() {
		RelativeLayout reserveDays = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_mail_reserve_days"));
		TextView reserveDaysText = (TextView)reserveDays.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		reserveDaysText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_reserve_days_text")));
		TextView reserveDaysTip =(TextView)reserveDays.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		// serversavemode is used directly as the array index. dataInit has already limited it to
		// 0..3.
		reserveDaysTip.setText(getResources().getStringArray(
				ActivityUtil.getResourcesIdentifier
				(this, "R.array.array_new_mail_reserve_days"))[Integer.parseInt(serversavemode)]);
		
		reserveDays.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			DialogUtil.showSettingReserveDaysDialog(
					SettingActivity.this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					String[] items = getResources().getStringArray
							(ActivityUtil.getResourcesIdentifier(SettingActivity.this, "R.array.array_new_mail_reserve_days"));
					RelativeLayout reserveDays = (RelativeLayout)findViewById
							(ActivityUtil.getResourcesIdentifier
							(getApplicationContext(), "R.id.setting_mail_reserve_days"));
					TextView reserveDaysTip = (TextView)reserveDays.findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.evvevik_setting_tip"));
					String value = items[which];
					// The chosen position itself becomes the stored value, so the array order
					// defines what each saved value means.
					serversavemode = Integer.toString(which);
					reserveDaysTip.setText(value);
					dialog.dismiss();
				}
			},Integer.parseInt(serversavemode));
		}});
	}

	/**
	 * 接收方式
	 */
	private void initReceiveMannerSetting() {
		RelativeLayout getManner = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_get_manner"));
		TextView getMannerText = (TextView)getManner.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		getMannerText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_sendAndReceive_type")));
		TextView getMannerTip =(TextView)getManner.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		// setText is given a resource id here, not text. Mode "1" shows receivemode_0, and every
		// other mode shows receivemode_1.
		getMannerTip.setText(("1".equals(receivemode)?ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_receivemode_0"):ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_receivemode_1")));
		getManner.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			DialogUtil.showSettingGetMannerDialog(SettingActivity.this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] items = getResources().getStringArray
							(ActivityUtil.getResourcesIdentifier(SettingActivity.this, "R.array.array_get_mail_manner"));
					RelativeLayout getManner = (RelativeLayout)findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_get_manner"));
					TextView getMannerTip = (TextView)getManner.findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.evvevik_setting_tip"));
					String value = items[which]; 
					if (which == 0) {
						receivemode = "1";
					}else if (1 == which) {
						receivemode = "2";
					}
					getMannerTip.setText(value);
					dialog.dismiss();
				}
			},"1".equals(receivemode)?0:1);
		}});
	}
	
	/**
	 *  字号大小
	 */
	private void initMailBodySizeSetting(){
		RelativeLayout bodySize = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_mailbody_size"));
		TextView bodySizeText = (TextView)bodySize.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		bodySizeText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_mailfontsize")));
		TextView bodySizeTip =(TextView)bodySize.findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		// The label resource name is built from the mode. For example, "2" resolves
		// R.string.evvevik_mailfonttypemode_2.
		bodySizeTip.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_mailfonttypemode_"+mailfonttypemode));
		bodySize.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
			// Position 0 covers both "0" and any unrecognised mode, because only "1", "2" and "3"
			// change it.
			int index =0;
			if("1".equals(mailfonttypemode))
			{
				index =1;
			}else if("2".equals(mailfonttypemode))
			{
				index =2;
			}else if("3".equals(mailfonttypemode))
			{
				index =3;
			}
			DialogUtil.showSettingMailBodyFontSizeDialog(SettingActivity.this, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String[] items = getResources().getStringArray
							(ActivityUtil.getResourcesIdentifier(SettingActivity.this, "R.array.array_mail_bodyfont_sizes"));
					RelativeLayout bodySize = (RelativeLayout)findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.setting_mailbody_size"));
					TextView bodySizeTip = (TextView)bodySize.findViewById
							(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.id.evvevik_setting_tip"));
					String value = items[which]; 
					if (which == 0) {
						mailfonttypemode = "0";
					}else if (1 == which) {
						mailfonttypemode = "1";
					}else if (2 == which) {
						mailfonttypemode = "2";
					}else if (3 == which) {
						mailfonttypemode = "3";
					}
					
					bodySizeTip.setText(value);
					dialog.dismiss();
				}
			},index);
		}});
	}

	/**
	 * 通知方式
	 */
	private void initPushNotityType() {
		RelativeLayout notifyMan = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_notify_manner"));
		mEnableVibrate = (CheckBox)notifyMan.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_checkbox1"));
		isEnableVibrate = "1".equalsIgnoreCase(notify);
		mEnableVibrate.setChecked(isEnableVibrate);
		// setChecked above runs before this listener is attached, so no callback fires during
		// setup and mEnableRing, which is assigned below, is not read yet.
		mEnableVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Together with the ring listener this keeps exactly one box checked. Unchecking
				// the only checked box re-checks it. Checking vibrate sets notify to "1" and
				// unchecks ring. Ring's listener then sees vibrate checked and does nothing more.
				if ( !isChecked && !mEnableRing.isChecked() )
				{
					buttonView.setChecked(true);
				}
				if ( isChecked )
				{
					notify="1";
					mEnableRing.setChecked(false);
				}
			}
		});
	  	mEnableRing= (CheckBox)notifyMan.findViewById(ActivityUtil
                .getResourcesIdentifier(this, "R.id.evvevik_setting_checkbox2"));
	  	
	  	// Only "0" checks ring. notify is saved to the local store on exit and is never part of
	  	// the server diff.
	  	isEnableRing = "0".equalsIgnoreCase(notify);
		mEnableRing.setChecked(isEnableRing);
		mEnableRing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Mirror of the vibrate rule. Tapping ring while vibrate is on sets notify to "0",
				// and unchecking vibrate triggers its listener, which finds ring checked and does
				// nothing.
				if ( !isChecked && !mEnableVibrate.isChecked() )
				{
					buttonView.setChecked(true);
				}
				if ( isChecked )
				{
					notify ="0";
					mEnableVibrate.setChecked(false);
					
				}
			}
		});
		
	}

	/**
	 * 推送服务
	 */
	private void initPushControlSetting() {
		RelativeLayout pushService = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_service"));
		TextView pushServiceText = (TextView)pushService.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		pushServiceText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_run_service_text")));
		mRunPushService = (CheckBox)pushService.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		// The switch is on only when pnsenable is exactly "Y".
		isRunPushService = "Y".equals(mailPolicylist.get(AppConstants.pnsenable));
		mRunPushService.setChecked(isRunPushService);
		pushService.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				isRunPushService = !isRunPushService;
				mRunPushService.setChecked(isRunPushService);
				// The new state goes to the Global cache and the local store right away, not
				// through saveSettings. noticifiPms then sends the whole cached policy map to the
				// server.
				Global.getGlobal().mailPolicy.put(AppConstants.ispush, isRunPushService?"true":"false");
				Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, isRunPushService?"Y":"N");
				Services.mailPolicy.addMailPolicy(account, AppConstants.pnsenable, isRunPushService?"Y":"N");
				Services.mailPolicy.addMailPolicy(account, AppConstants.ispush, isRunPushService?"true":"false");
				noticifiPms(isRunPushService);//定制解定制
				// Both flags come from preferences with a "false" default. The condition below
				// reduces to !fromthird || thirdpushstart, so a third-party launch registers or
				// unregisters only after its own push start has been recorded.
				String value = ActivityUtil.getPreference(SettingActivity.this, AppConstants.istartpush_fromthird, "false");
				boolean thirdpushstart =Boolean.valueOf(value);
				
				boolean fromthird = Boolean.valueOf(ActivityUtil.getPreference(SettingActivity.this, 
						AppConstants.isfromthird, "false"));
				Log.i("fromthird======="+fromthird);

				if(isRunPushService) {//打开推送服务

					// Broadcast actions are prefixed with the package name, so only receivers
					// registered for this package's action string get them.
					sendBroadcast(new Intent(getPackageName()+".broadcast.start.push.service"));
					Global.getGlobal().mailPolicy.put(AppConstants.pushtype,pushtype);
					Services.mailPolicy.addMailPolicy(account, AppConstants.pushtype,pushtype);

					if(!fromthird || (fromthird && thirdpushstart))
					{
						// Registration runs on its own thread. The push type actually used is
						// saved by the handler in toBookPush, not here.
						toBookPush(pushtype);
					}
				}
				else {
					sendBroadcast(new Intent(getPackageName()+".broadcast.close.push.service"));

					if(!fromthird || (fromthird && thirdpushstart))
					{
						tounBookPush();//取消定制
					}

				}
			}
		});
	}

	/**
	 * 标题栏
	 */
	private void inithearderSetting() 
	{
		TextView goBackText = (TextView)findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_left"));
		// In third-party mode the back control shows a drawable instead of text, and the title
		// uses the outer-settings string.
		if(PMailObject.isfromthird)
		{
			goBackText.setBackgroundResource
			(ActivityUtil.getResourcesIdentifier
			(getApplicationContext(), "R.drawable.evvevik_edit_header_back"));
			goBackText.setText("");
			TextView settingText = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
			settingText.setText(getString(ActivityUtil.getResourcesIdentifier
					(this, "R.string.evvevik_outer_setting_text")));
		}
		goBackText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The back control and the hardware back key both go through exit, so leaving
				// always passes through saveSettings.
				exit();
			}
		});
	}
	
	/**
	 * 自动登陆
	 */
	private void initaotuloginSetting()
	{
		RelativeLayout autoLogin = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_auto_login"));
		TextView autoText = (TextView)autoLogin.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_autologin")));
		mAutoLoginCheck = (CheckBox)autoLogin.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		//当使用sso时必须隐藏自动登录选项
		HashMap<String, String > plist = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
		String aoturule = plist.get(AppConstants.aotusavepwd);
		if("0".equals(aoturule)) {
			//不允许自动登录
			mAutoLoginCheck.setChecked(false);
			isAutoLogin = false;
			mAutoLoginCheck.setClickable(false);
			mAutoLoginCheck.setEnabled(false);
			autoLogin.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) 
				{
					Config config = Global.getConfig();
					if(!config.startsso)
					{
						Toast.makeText(SettingActivity.this, "自动登录功能已被管理员锁定，不能使用！", Toast.LENGTH_LONG).show();
					}
				}
			});
		}else {
			isAutoLogin = "true".equals(info.autologin);
			mAutoLoginCheck.setChecked(isAutoLogin);
			if(PMailObject.isfromthird)
			{
				// In third-party mode the row and its divider are shown only when auto login is
				// already on, so it can be switched off but not on.
				autoLogin.setVisibility(mAutoLoginCheck.isChecked()?View.VISIBLE:View.GONE);
				View line = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_auto_login_line"));
				line.setVisibility(mAutoLoginCheck.isChecked()?View.VISIBLE:View.GONE);
			}
			autoLogin.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					isAutoLogin = !isAutoLogin;
					mAutoLoginCheck.setChecked(isAutoLogin);
				}
			});
		}
		Config config = Global.getConfig();
		
		// SSO hides the whole auto-login layout, whatever the lock state set above.
		if(config.startsso )
		{
			findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_auto_login_layout")).setVisibility(View.GONE);
		}else
		{
			findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_auto_login_layout")).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 退出登陆
	 */
	private void initlogoutSetting()
	{
		LinearLayout logout = (LinearLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.loginoutlinearlayout"));
		Config config = Global.getConfig();
		String value = ActivityUtil.getPreference(SettingActivity.this, AppConstants.istartpush_fromthird, "false");
		boolean thirdpushstart =Boolean.valueOf(value);
		// Logout is hidden under SSO or once a third-party push start has been recorded in
		// preferences.
		if(config.startsso || thirdpushstart)
		{
			findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.loginoutlinearlayout")).setVisibility(View.GONE);
		}
		else
		{
			findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.loginoutlinearlayout")).setVisibility(View.VISIBLE);
		}
		logout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				// Acts only when ActivityUtil tracks at least one activity. It finishes them,
				// opens the login screen in a new task and records loginstatus as "false".
				if(ActivityUtil.activityList!=null&&ActivityUtil.activityList.size()>0)
				{
					ActivityUtil.finishactivitys();
					Intent it = new Intent(SettingActivity.this,LoginInActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					SettingActivity.this.startActivity(it);
					ActivityUtil.savePreference(SettingActivity.this, AppConstants.loginstatus, "false");
				}
				
			}
		});
	}
	
	/**
	 * 同步通讯录
	 */
	private void initSysAddressSetting()
	{
		RelativeLayout autoSysAddress = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_sycaddresscontro"));
		TextView autoText = (TextView)autoSysAddress.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_autosycaddress")));
		mAutoSycAddressCheck = (CheckBox)autoSysAddress.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		String aotusyc = Global.getGlobal().mailPolicy.get(AppConstants.SYNCADDRESS);
		// A missing or blank SYNCADDRESS counts as on, and only "N" in any case turns it off.
		// saveSettings applies the same rule to detect a change, so the two must stay identical.
		aotusycaddress = (aotusyc!= null && aotusyc.trim().length()>0 ) ?!"N".equalsIgnoreCase(aotusyc):true;
		mAutoSycAddressCheck.setChecked(aotusycaddress);
		autoSysAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				aotusycaddress = !aotusycaddress;
				mAutoSycAddressCheck.setChecked(aotusycaddress);
				// The flag is inverted on purpose: the manual sync row is shown only while
				// automatic sync is off.
				setToSysAddressSetting(!aotusycaddress);
			}
		});
		setToSysAddressSetting(!aotusycaddress);
		
	
	}
	
	/**
	 * 转发邮件
	 */
	private void initSentmeSetting()
	{
		RelativeLayout sentmeLayout = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_sentme"));
		TextView autoText = (TextView)sentmeLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_sentme")));
		sentmeCheck = (CheckBox)sentmeLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		String sentmeValue = Global.getGlobal().mailPolicy.get(AppConstants.sentme);
		// Only "1" turns this on, and a missing value counts as off. saveSettings repeats this
		// rule to decide whether to send sentme.
		senttome = (sentmeValue!= null && sentmeValue.trim().length()>0 ) ?"1".equalsIgnoreCase(sentmeValue):false;
		sentmeCheck.setChecked(senttome);
		sentmeLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				senttome = !senttome;
				sentmeCheck.setChecked(senttome);
			}
		});
	}
	
	/**
	 * 附件加密读取默认开启
	 */
	private void initAttachmentEncryptSetting()
	{
		RelativeLayout encryptLayout = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_attchment_encrypt"));
		TextView autoText = (TextView)encryptLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_attchment_encrypt")));
		attchmentEencryptCheck = (CheckBox)encryptLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		String encryptValue = Global.getGlobal().mailPolicy.get(AppConstants.attachmentencrypt);
		// A missing or blank value counts as on, but any non-blank value other than "1" counts as
		// off. saveSettings uses the same rule.
		attachmentencrypt = (encryptValue!= null && encryptValue.trim().length()>0 ) ?"1".equalsIgnoreCase(encryptValue):true;
		attchmentEencryptCheck.setChecked(attachmentencrypt);
		encryptLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				attachmentencrypt = !attachmentencrypt;
				attchmentEencryptCheck.setChecked(attachmentencrypt);
			}
		});
	}
	
	/**
	 * 设置同步通讯录
	 */
	private void setToSysAddressSetting(boolean visibility) {
		// Shows or hides the manual sync row. It sets the click listener again on each call,
		// replacing the one from the previous call.
		LinearLayout layout = (LinearLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_sycaddresslayout"));
		
		RelativeLayout toSycAddress = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_tosycaddress"));
		TextView toSycAddressText = (TextView)toSycAddress.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		toSycAddressText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_menu_tosycaddress")));
		
		toSycAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//同步通讯录 
				  //开启线程
				  onLoading(getString(ActivityUtil.getResourcesIdentifier
						    (getApplicationContext(),"R.string.evvevik_setting_sycaddressparams")),true);
					// The Handler is created inside the click on the UI thread, so the worker's
					// result (0 for success, 1 for failure) closes the progress dialog and shows
					// the toast on the main thread.
					final Handler sychandler = new Handler()
					{
						public void handleMessage(Message msg) {
							
							dismissDialog();
							switch (msg.what) {
							case 0:
								Utils.showToast("同步通讯录完成", SettingActivity.this);
								break;
							case 1:
								Utils.showToast("同步通讯录失败，请稍后再试！", SettingActivity.this);
								break;
							default:
								break;
							}
						}
					};
					// toGetAddresslist makes a blocking network call and writes to the database,
					// so it runs off the UI thread.
					new Thread() {
						public void run() {
							if(toGetAddresslist(account))
								sychandler.sendEmptyMessage(0);
							else
								sychandler.sendEmptyMessage(1);
						};
					}.start();
				
			}
		});
		toSycAddressText.setVisibility(visibility?View.VISIBLE:View.GONE);
		toSycAddress.setVisibility(visibility?View.VISIBLE:View.GONE);
		layout.setVisibility(!visibility?View.GONE:View.VISIBLE);
		onRestart();
		ScrollView setting_scrollview = (ScrollView)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_scrollview"));
		setting_scrollview.getScaleY();
		setting_scrollview.scrollTo(setting_scrollview.getScrollX(), setting_scrollview.getScrollY()+2);
	}

	/**
	 * 账号管理
	 */
	private void initMailaccountsSetting() {

		RelativeLayout accountMan = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_account_man"));
		TextView accountText = (TextView)accountMan.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		accountText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_menu_manager")));
		TextView accountTip = (TextView)accountMan.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
			// This local account shadows the field and is read fresh from preferences. The tip
			// shows the number of mail accounts followed by 个, or stays empty when there are none.
			String account = ActivityUtil.getPreference(SettingActivity.this, AppConstants.currentMail, "");
			if(account != null) {
				List<MailAccountInfo> infos = Services.mailaccountMng.getMailAccountInfoListByAccountId(account);
				accountTip.setText((infos != null && infos.size()>0)?infos.size()+"个":"");
			}else {
				accountTip.setText(" ");
			}
			accountMan.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, GmailAccountActivity.class);
				SettingActivity.this.startActivityForResult(intent,MAILMANAGE);
			}
        });
     }
	
	/**
	 * 离线登录
	 */
	private void initOfflineloginSetting(){
		boolean offlineloginrule;
		// The row is shown only for "11" (on) or "10" (off). Any other value, including missing,
		// hides the offline option.
		offlineloginrule = ("11".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin)))||("10".equals(Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin)));
		findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_offline_login_layout")).setVisibility(
				offlineloginrule?View.VISIBLE:View.GONE);
		RelativeLayout offlineLogin = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_offline_login"));
		TextView autoText = (TextView)offlineLogin.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_text"));
		autoText.setText(getString(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_client_offlinelogin")));
		mofflineLoginCheck = (CheckBox)offlineLogin.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_switch_checkbox"));
		String offlineValue = Global.getGlobal().mailPolicy.get(AppConstants.offlinelogin);
		isofflineLogin = "11".equals(offlineValue);
		mofflineLoginCheck.setChecked(isofflineLogin);
		offlineLogin.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) 
			{
				isofflineLogin = !isofflineLogin;
				mofflineLoginCheck.setChecked(isofflineLogin);
				// Offline login is written to the store and the cache at once as "11" or "10". It
				// is not part of the snapshot diff sent on exit.
				Services.mailPolicy.addMailPolicy(account, AppConstants.offlinelogin, isofflineLogin?"11":"10");
				Global.getGlobal().mailPolicy.put(AppConstants.offlinelogin,isofflineLogin?"11":"10");
			}
		});
	}

	/**
	 * 本地密码登陆
	 */
	private void initLocalPasswordSetting() {
		RelativeLayout pswModify = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_local_login"));
		TextView pswModifyTextView = (TextView)pswModify.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		pswModifyTextView.setText(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_localpassword_text"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_local_login_line"));
		String localpasswordstring = Global.getGlobal().mailPolicy.get(AppConstants.localpassword);
		// A non-blank localpassword policy counts as enabled. The row is refreshed through
		// onActivityResult under LOCALPASSWORDCODE.
		boolean haslocalpassword = (localpasswordstring!= null && localpasswordstring.trim().length()>0 );
		TextView pswModifyTip = (TextView)pswModify.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		pswModifyTip.setText(haslocalpassword?"启用":"未启用");
		if (!PMailObject.isfromthird)
		{
			pline.setVisibility(View.VISIBLE);
			pswModify.setVisibility(View.VISIBLE);
		}else
		{
			pswModify.setVisibility(View.GONE);
			pline.setVisibility(View.GONE);
		}
		pswModify.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The password screen opens only when the policy map was loaded.
				if(mailPolicylist != null ) {
					Intent intent = new Intent(SettingActivity.this, SettingLocalPasswordActivity.class);				
					SettingActivity.this.startActivityForResult(intent,LOCALPASSWORDCODE);
				}
			}
		});
	}
	
	/**
	 * 设备绑定，点击解除绑定
	 */
	private void initBindSetting(boolean toshow) {
		RelativeLayout bindLayout = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_bind"));
		TextView bindTextView = (TextView)bindLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		bindTextView.setText(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_bind"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_bind_line"));
		String bindValue = Global.getGlobal().mailPolicy.get(AppConstants.DEVICEBIND);
		// The device counts as bound when DEVICEBIND is non-blank. The row shows only when it is
		// bound and toshow is true, so initBindSetting(false) after a successful unbind hides it.
		boolean isBound = (bindValue!= null && bindValue.trim().length()>0 );
		TextView bindTip = (TextView)bindLayout.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));
		bindTip.setText(isBound?"已绑定":"未绑定");
		if (isBound&&toshow)
		{
			pline.setVisibility(View.VISIBLE);
			bindLayout.setVisibility(View.VISIBLE);
		}else
		{
			bindLayout.setVisibility(View.GONE);
			pline.setVisibility(View.GONE);
		}
		bindLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				notiunbindPms();
			}
		});
	}

	/**
	 * 修改密码
	 */
	private void initPswModifySetting() {
		RelativeLayout pswModify = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_psw_modify"));
		TextView pswModifyTextView = (TextView)pswModify.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		pswModifyTextView.setText(ActivityUtil.getResourcesIdentifier
				(this, "R.string.evvevik_setting_account_modifypassword"));
		View pline = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_psw_modify_line"));
		// Password change needs authmode "1" and a screen not launched from a third-party host.
		// The click repeats the authmode check and shows a toast instead of opening the screen.
		if (mailPolicylist == null || !"1".equals(mailPolicylist.get(AppConstants.authmode)) || PMailObject.isfromthird)
		{
			pswModify.setVisibility(View.GONE);
			pline.setVisibility(View.GONE);
		}else
		{
			pline.setVisibility(View.VISIBLE);
			pswModify.setVisibility(View.VISIBLE);
		}
		pswModify.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(mailPolicylist == null ||!"1".equals(mailPolicylist.get(AppConstants.authmode))) {
					Toast.makeText(SettingActivity.this, getString(ActivityUtil.getResourcesIdentifier
							(SettingActivity.this, "R.string.evvevik_setting_account_password_forbid")), Toast.LENGTH_LONG).show();	
				}else {
					Intent intent = new Intent(SettingActivity.this, SettingPasswordActivity.class);
					SettingActivity.this.startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * 退出设置
	 */
	private void exit()
	{
		// saveSettings either finishes at once or finishes when the server replies.
		saveSettings();
	}
	
	/**
	 * 服务器设置
	 */
	private void initServerSetting() {
		RelativeLayout serverMan = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_server_man"));
		// In third-party mode the server row is hidden together with the divider line whose id
		// belongs to the account-management row.
		if (PMailObject.isfromthird)
		{
			View line = findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_account_man_line"));
			line.setVisibility(View.GONE);
			serverMan.setVisibility(View.GONE);
		}else
		{
			Config config = Global.getConfig();
			TextView serverText = (TextView)serverMan.findViewById
					(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
			serverText.setText(getString(ActivityUtil.getResourcesIdentifier
					(this, "R.string.evvevik_setting_server_text")));
			TextView serverTip1 = (TextView)serverMan.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip1"));
			TextView serverTip2 = (TextView)serverMan.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip2"));
			serverTip1.setText(config.ip);
			serverTip2.setText(config.port);
			// When encryption is on, the encrypted port replaces the plain port in the second tip.
			if(config.startencrypt)
			{
				serverTip2.setText(config.encryptport);
			}
			serverMan.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent = new Intent(SettingActivity.this, ServerSettingActivity.class);
					SettingActivity.this.startActivityForResult(intent,SERVERSETTING);
				}
			});
		}
		
	}
	
	/**
	 * 设置工作日运行时间
	 */
	private void initPushTimeSetting() {
		RelativeLayout pushTime = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_time"));
		TextView pushTimeText = (TextView)pushTime.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		pushTimeText.setText(getString(
				ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_service_time_text")));
		TextView pushTimeTip1 = (TextView)pushTime.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip1"));	
		TextView pushTimeTip2 = (TextView)pushTime.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip2"));	
		String startValue = starttime;
		String endValue = endtime;
		String repeat = "";
		String[] items = getResources().getStringArray
				(ActivityUtil.getResourcesIdentifier(this, "R.array.array_repeat_days_short"));
		
		// Day labels are joined for each '1' in workdaymode. For example, "1111100" with a
		// seven-entry array shows the first five labels. A shorter mode string treats the missing
		// days as off.
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				String day = "";
				if(workdaymode!=null)
				{
					if (i < workdaymode.length()){
						day = workdaymode.substring(i, i + 1);
					}
				}
				if ("1".equalsIgnoreCase(day)) {
					repeat += items[i];
				}
			}
		}
		pushTimeTip1.setText(repeat);
		// The start-end range is shown only when both times are non-blank. After setDefaultValue
		// both are always "HH:mm".
		if (startValue.trim().length() > 0 && endValue.trim().length() > 0) {
			pushTimeTip2.setText(startValue +" - " + endValue);
		}
		pushTime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The chosen days and times come back in onActivityResult under PUSHTIMESETTING,
				// which re-normalises them and redraws this row.
				Intent intent = new Intent(SettingActivity.this,SettingPushPeriodActivity.class);
				intent.putExtra("starttime", starttime);
				intent.putExtra("endtime", endtime);
				intent.putExtra("workday", workdaymode);
				SettingActivity.this.startActivityForResult(intent,PUSHTIMESETTING);
			}
		});	
	}
	
	/**
	 * 邮件签名
	 */
	private void initMailSignature()
	{
		RelativeLayout mailSignature = (RelativeLayout)findViewById
				(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_mail_signature"));
		TextView mailSignatureText = (TextView)mailSignature.findViewById
				(ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_text"));
		mailSignatureText.setText(getString
				(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_signature_text")));
		
		TextView mailSignatureTip =(TextView)mailSignature.findViewById(
				ActivityUtil.getResourcesIdentifier(this, "R.id.evvevik_setting_tip"));	
		// Only the first line of the trimmed signature is shown. A null or empty sign goes to the
		// else branch unchanged.
		if (sign != null && sign.length() > 0)
		{
			mailSignatureTip.setText(sign.trim().split("\n")[0]);
		}else
		{
			mailSignatureTip.setText(sign);
		}

		mailSignature.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this,SettingMailSignatureActivity.class);
				SettingActivity.this.startActivityForResult(intent,SINGCODE);
			}
		});
	}
	
	/**
	 * Refreshes the server, push-time and signature rows each time the screen returns to the
	 * front. On first start these three rows are therefore built twice, once in initViews and once
	 * here.
	 */
	public void onResume(){
		super.onResume();
		initServerSetting();
		initPushTimeSetting();
		initMailSignature();
	}
	/**
	 * 用户信息初始化数据
	 */
	private void dataInit()
	{
		// Missing preference yields an empty account id. All later lookups use this id.
		account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		//获取用户信息对象
		info =Services.accountMng.getAccountInfoListByAccountId(account);
		// With no stored account a blank AccountInfo is used, so password below may be null.
		if(info == null)
		{
			info = new AccountInfo();
			info.accountid = account;
		}
		password = info.password;
		// The map is dereferenced right away, so the policy store must return a map, even an empty
		// one.
		mailPolicylist = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
		// Each missing key falls back to a default: receive mode "1", reserve index "1", max mail
		// "150".
		receivemode = (String)mailPolicylist.get(AppConstants.receiveMode)==null?"1":(String)mailPolicylist.get(AppConstants.receiveMode); 
		serversavemode = (String)mailPolicylist.get(AppConstants.filtrateOldmail)==null?"1":(String)mailPolicylist.get(AppConstants.filtrateOldmail);
		String maxmailstring = (String)mailPolicylist.get(AppConstants.maxmail)==null?"150":(String)mailPolicylist.get(AppConstants.maxmail);
		// A non-numeric stored maxmail throws NumberFormatException out of onCreate.
		if(maxmailstring!=null&& maxmailstring.length()>0){
			maxmail = Integer.parseInt(maxmailstring);
		}
		filesavepath = (String)mailPolicylist.get(AppConstants.fileMode);
		if(filesavepath == null || filesavepath.length() == 0)
		{
			filesavepath = Utils.getFileMode(this);
		}
		
		// A path equal to the older attachment location is moved to the mail attachment location.
		// mkdir creates only the last directory level, and the new path is saved at once.
		if((Global.mSdCardPath+AppConstants.attachLocation).equals(filesavepath))
		{
			filesavepath = Global.mSdCardPath+AppConstants.mailattachLocation;
			File attchdir = new File(filesavepath);
			if(!attchdir.exists())
			{
				attchdir.mkdir();
			}
			Services.mailPolicy.addMailPolicy(account, AppConstants.fileMode, filesavepath);
		}
		
		// Defaults "08:30" and "17:00" are normalised by setDefaultValue below.
		starttime = (String)mailPolicylist.get(AppConstants.startTime)==null?"08:30":(String)mailPolicylist.get(AppConstants.startTime);
		endtime = (String)mailPolicylist.get(AppConstants.endTime)==null?"17:00":(String)mailPolicylist.get(AppConstants.endTime);
		// Missing lists default to a single space rather than "". The snapshot stores the same
		// space, so an untouched list never counts as changed.
		filterblacklist = (String)mailPolicylist.get(AppConstants.blacklist)==null?" ":(String)mailPolicylist.get(AppConstants.blacklist);
		filterwhitelist = (String)mailPolicylist.get(AppConstants.whitelist)==null?" ":(String)mailPolicylist.get(AppConstants.whitelist);
		sign= (String)mailPolicylist.get(AppConstants.sign);
		// Must run before serversetting[4] is built, because it fills startHour through endMinute
		// from the time strings.
		setDefaultValue();
		// A non-numeric serversavemode throws here. Numbers outside 0..3 are reset to "1", so the
		// reserve-days array index stays in that range.
		switch(Integer.parseInt(serversavemode)){
		case 0:
		case 1:
		case 2:
		case 3:
			break;
		default:
			serversavemode = "1";
			break;
		}
		filtertypemode = (String)mailPolicylist.get(AppConstants.filtrate)==null?"0":(String)mailPolicylist.get(AppConstants.filtrate);
		notify = (String)mailPolicylist.get(AppConstants.notifyMode)==null?"0":(String)mailPolicylist.get(AppConstants.notifyMode);
		mailfonttypemode = (String)mailPolicylist.get(AppConstants.mailfonttype)==null?"0":(String)mailPolicylist.get(AppConstants.mailfonttype);
		workdaymode = (String)mailPolicylist.get(AppConstants.workDay)==null?"1111100":(String)mailPolicylist.get(AppConstants.workDay);
		// Snapshot compared field by field in saveSettings. For example, slot 4 holds "08301700"
		// for 08:30 to 17:00.
		serversetting[0] = receivemode;
		serversetting[1] = serversavemode;
		serversetting[2] = filtertypemode;
		serversetting[3] = workdaymode;
		serversetting[4] = pad(startHour) +pad(startMinute)+pad(endHour)+pad(endMinute);
		serversetting[5] = filterblacklist;
		serversetting[6] = filterwhitelist;
		serversetting[7] = sign;
		// Slot 8 keeps the raw stored text, such as "150". It is compared with
		// Integer.toString(maxmail), so a stored "0150" counts as changed even when the number is
		// the same.
		serversetting[8] = maxmailstring;
		serversetting[9] = mailfonttypemode;
	}

	/**
	 * 同步服务器
	 */
	private void saveSettings() 
	{
		/**
		 * 无变化直接退出
		 * 有变化提示用户保存中，再返回至setting界面。
		 */
		account = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		// These three values are stored locally on every exit and are never sent to the server
		// here.
		Services.mailPolicy.addMailPolicy(account, AppConstants.maxmail,Integer.toString(maxmail));
		Services.mailPolicy.addMailPolicy(account, AppConstants.notifyMode,notify);
		Services.mailPolicy.addMailPolicy(account, AppConstants.fileMode,filesavepath);
		
		// Only keys whose values differ from the snapshot, or from the Global cache for the three
		// toggles below, are sent.
		HashMap changedPolicylist = new HashMap();
		if (!serversetting[0].equals(receivemode)) {
			changedPolicylist.put(AppConstants.receiveMode, receivemode);
		}
		if (!serversetting[1].equals(serversavemode)) {
			changedPolicylist.put(AppConstants.filtrateOldmail, serversavemode);
		}
		if (!serversetting[2].equals(filtertypemode)) {
			changedPolicylist.put(AppConstants.filtrate, filtertypemode);
		}
		if (!serversetting[3].equals(workdaymode)) {
			changedPolicylist.put(AppConstants.workDay, workdaymode);
		}
		// Compact form "HHmmHHmm". 08:30 to 17:00 gives "08301700". Only timefilter goes into the
		// request, while starttime and endtime are stored locally after a successful reply.
		String timefilter = pad(startHour) +pad(startMinute)+pad(endHour)+pad(endMinute);
		if (!serversetting[4]
				.equals(timefilter)) {
			changedPolicylist.put(AppConstants.timefilter, timefilter);
		}
		if (!serversetting[5].equals(filterblacklist)) {
			changedPolicylist.put(AppConstants.blacklist, filterblacklist);
		}
		if (!serversetting[6].equals(filterwhitelist)) {
			changedPolicylist.put(AppConstants.whitelist, filterwhitelist);
		}
		// When the snapshot sign was null, a change is counted only if the new sign is non-blank.
		// When it was non-null, any difference counts, including becoming null.
		if ((serversetting[7] == null && (sign !=null && sign.trim().length() > 0)) || (serversetting[7] != null && !serversetting[7].equals(sign))) {  
			changedPolicylist.put(AppConstants.sign, sign);
		}
		if (!serversetting[8].equals(Integer.toString(maxmail))) {  
			changedPolicylist.put(AppConstants.maxmail, Integer.toString(maxmail));
		}
		if (!serversetting[9].equals(mailfonttypemode)) {  
			changedPolicylist.put(AppConstants.mailfonttype, mailfonttypemode);
		}
		String aotusyc =Global.getGlobal().mailPolicy.get(AppConstants.SYNCADDRESS);
		
		// These three toggles were initialised from the Global cache, not from the snapshot, so
		// they are compared with the cache using the same defaults as their init methods.
		boolean sycparm = (aotusyc!= null && aotusyc.trim().length()>0 ) ?!"N".equalsIgnoreCase(aotusyc):true;
		if (aotusycaddress != sycparm)
		{
			changedPolicylist.put(AppConstants.SYNCADDRESS, aotusycaddress?"Y":"N");			
		}
		String tome = Global.getGlobal().mailPolicy.get(AppConstants.sentme);
		boolean tomeb = (tome!= null && tome.trim().length()>0 ) ?"1".equalsIgnoreCase(tome):false;
		if (senttome != tomeb)
		{
			changedPolicylist.put(AppConstants.sentme, senttome?"1":"0");			
		}
		String act = Global.getGlobal().mailPolicy.get(AppConstants.attachmentencrypt);
		boolean attmentencrypt= (act!= null && act.trim().length()>0 ) ?"1".equalsIgnoreCase(act):true;
		if (attachmentencrypt != attmentencrypt)
		{
			changedPolicylist.put(AppConstants.attachmentencrypt, attachmentencrypt?"1":"0");			
		}
		// With changes, syntoService finishes the activity from its callback or its catch block.
		// Without changes the activity finishes here.
		if (!changedPolicylist.isEmpty()) {
			syntoService(changedPolicylist);
		} else {
			finish();
		}
		// Account info is saved whether or not the sync succeeds, right after the request is
		// started. autologin and mempassword both follow isAutoLogin, and offlogin is always
		// "false".
		info =Services.accountMng.getAccountInfoListByAccountId(account);
		if(info == null)
		{
			info = new AccountInfo();
		}
		info.accountid = account;
		info.autologin = isAutoLogin?"true":"false";
		info.mempassword = isAutoLogin?"true":"false";
		info.offlogin ="false";
		info.password = password ;
		Services.accountMng.addAccount(info);
	}

	/**
	 * 对时间的时和分补零
	 * @param c
	 * @return
	 */
	private static String pad(int c) {
		// Pads to two digits, so 7 gives "07" and 12 gives "12". setDefaultValue replaces the -1
		// sentinel before any value is padded.
		return c >= 10 ? String.valueOf(c): "0" + String.valueOf(c);
	}

	/**
	 * 同步服务器设置参数
	 * @param changedPolicylist参数
	 */
	private void syntoService(HashMap changedPolicylist) {
		// Any exception here, such as a missing account record, is logged and the activity still
		// closes.
		try {
			AccountInfo info =Services.accountMng.getAccountInfoListByAccountId(account);
			String password = info.password;
			// The stored password is encrypted with KAesUtil and a fixed key before it is sent.
			password = KAesUtil.encrypt("AES_KEY_16_BYTES",password);
			onLoading(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_setting_params")),true);
			Config config = Global.getConfig();
			String uuser = account;
			// Under SSO the encrypted token replaces the password and the user becomes
			// account@eid. toGetAddresslist, noticifiPms and notiunbindPms follow the same rule.
			if(config!=null && config.startsso )
			{
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt("AES_KEY_16_BYTES",token);
				uuser = account+"@"+eid;
			}
			ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt("", uuser,
					password, changedPolicylist);
			Services.setPolicyvalue(new Handler() {
				public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only what value 15 is processed, but finish() at the end runs for every
                    // message this handler receives.
                    if (msg.what == 15) {
                        RspSetPolicyValueEvt accountEvt = (RspSetPolicyValueEvt) msg.obj;
    
                        if(accountEvt != null)
            			{
            				// A request that was cancelled while queued is removed from the queue,
            				// and the activity closes without applying any result.
            				boolean isCancel = HttpManager.getCancelHttpQueueById(accountEvt.id_);
            				HttpManager.removeHttpQueueById(accountEvt.id_);
            				if(isCancel)
            				{
            					finish();
            					return ;
            				}
            			}
                        if (accountEvt != null 
                                && accountEvt.isValidResult()) {
                            String code = accountEvt.getResultCode();
                            Log.e("accountEvt.getResultCode()=" + code);
                            // "000000" also ends with "0000", so it is checked first and treated
                            // as expired authentication. For example, "10000" is a success, while
                            // "1000000" shows the toast, runs the SSO check when SSO is on, and
                            // finishes.
                            if (code != null && code.endsWith("0000")) {
                            	if (code.endsWith("000000"))
                    			{
                            		Utils.showToast("认证失效，请重新认证！", getApplicationContext());
                            		Config config = Global.getConfig();
                    				if (config.startsso)
                    				{
                    					Utils.checkSSOLogin(getApplicationContext(),null,true,false);	
                    				}
                    				finish();
                    				return ;
                    			}
                            	// On success every value is stored, not just the changed ones,
                            	// first in the local store and then in the Global cache. The next
                            	// screen reads from both.
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.receiveMode,receivemode);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.filtrateOldmail,serversavemode);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.filtrate,filtertypemode);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.workDay,workdaymode);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.endTime,endtime);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.startTime,starttime);
                            	String timefilter =pad(startHour) +pad(startMinute) + pad(endHour)+pad(endMinute);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.timefilter,timefilter);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.blacklist,filterblacklist);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.whitelist,filterwhitelist);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.sign,sign);
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.SYNCADDRESS,aotusycaddress?"Y":"N");  
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.mailfonttype,mailfonttypemode);  
                            	Services.mailPolicy.addMailPolicy(account, AppConstants.sentme,senttome?"1":"0");  
                              	Services.mailPolicy.addMailPolicy(account, AppConstants.attachmentencrypt,attachmentencrypt?"1":"0");  
                              
                             	//添加到缓存中
                            	Global.getGlobal().mailPolicy.put(AppConstants.receiveMode,receivemode);
                            	Global.getGlobal().mailPolicy.put(AppConstants.filtrateOldmail,serversavemode);
                            	Global.getGlobal().mailPolicy.put(AppConstants.workDay,workdaymode);
                            	Global.getGlobal().mailPolicy.put(AppConstants.endTime,endtime);
                            	Global.getGlobal().mailPolicy.put(AppConstants.startTime,starttime);
                            	Global.getGlobal().mailPolicy.put(AppConstants.timefilter,timefilter);
                            	Global.getGlobal().mailPolicy.put(AppConstants.blacklist,filterblacklist);
                            	Global.getGlobal().mailPolicy.put(AppConstants.whitelist,filterwhitelist);
                            	Global.getGlobal().mailPolicy.put(AppConstants.sign,sign);
                            	Global.getGlobal().mailPolicy.put(AppConstants.filtrate,filtertypemode);
                            	Global.getGlobal().mailPolicy.put(AppConstants.SYNCADDRESS,aotusycaddress?"Y":"N"); 
                            	Global.getGlobal().mailPolicy.put(AppConstants.mailfonttype,mailfonttypemode); 
                              	Global.getGlobal().mailPolicy.put(AppConstants.sentme,senttome?"1":"0"); 
                              	Global.getGlobal().mailPolicy.put(AppConstants.attachmentencrypt,attachmentencrypt?"1":"0"); 
                             	
                            	
                            }else		
                            if (code != null && code.endsWith("0001")) {
                                Utils.showToast("请求格式不正确", getApplicationContext());
                            }else		
                            if (code != null && code.endsWith("0002")) {
                                Utils.showToast("设置策略失败", getApplicationContext());
                            }
    
                        } else {
                            if (accountEvt != null
                                    && accountEvt.detail != null
                                    && accountEvt.detail.length() > 0) {
                                Utils.showToast(accountEvt.detail, getApplicationContext());
                            } 
                        }
                    }
                    // Runs for success and error alike, so the screen closes after any reply.
                    finish();
				}
			}, reqAuth, null);

		} catch (Exception e) {
			Log.e("SettingActivity.syntoService(): " + e.getMessage());
			dismissDialog();
			finish();
		}
	}

	/**
	 * 设置页面默认参数
	 */
	private void setDefaultValue() {
		// Parses "HH:mm". Malformed or out-of-range input sets the -1 sentinel, which is replaced
		// by the current time. For example, "8:5" becomes 08:05 and "ab:cd" becomes the current
		// time. A null or empty string skips parsing and keeps the previous hour and minute, which
		// is 00:00 on the first call.
		try {
			if (starttime != null && starttime.length() > 0) {
				String strs[] = starttime.split(":");
				if (strs.length == 2) {
					startHour = Integer.valueOf(strs[0]);
					startMinute = Integer.valueOf(strs[1]);
					// Hour 24 is accepted, so "24:00" passes unchanged.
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
		starttime = new StringBuilder().append(pad(startHour)).append(":")
				.append(pad(startMinute)).toString();

		try {
			if (endtime != null && endtime.length() > 0) {
				String[] strs = endtime.split(":");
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
		endtime = new StringBuilder().append(pad(endHour)).append(":").append(
				pad(endMinute)).toString();
	}
	
	/**
	 * Back goes through exit, and returning true consumes the key so the default finish does not
	 * also run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_BACK:
			exit();
		    flag = true;
			break;
		}
		return flag;
	}
	
	protected void onActivityResult(int requestCode,int resultCode,Intent data) 
	{ 
		Bundle bundle = null; 
		if(data !=null)
		{
			bundle = data.getExtras();
		}
		switch(resultCode) 
		{
		case PUSHTIMESETTING:
			// New times are normalised before the row is redrawn. A missing extra keeps the
			// previous hour and minute in setDefaultValue.
			if(data != null) {
				workdaymode = data.getStringExtra("workday");
				starttime = data.getStringExtra("starttime");
				endtime = data.getStringExtra("endtime");
				setDefaultValue();
			}
			initPushTimeSetting();
			break; 
		case SERVERSETTING:
			initServerSetting();
			break; 
		case FILTERTYPE:
			// The lists come from the extras bundle and replace the current values, which
			// saveSettings then compares with the snapshot.
			if(bundle != null) {
				filterwhitelist = bundle.getString("whitelist");
				filterblacklist = bundle.getString("blacklist");				
			}
			break;
		case LOCALPASSWORDCODE:
			initLocalPasswordSetting();
			break; 
		case MAILMANAGE:
			initMailaccountsSetting();
				break; 
		case SINGCODE:
			sign = data.getStringExtra("sign");
			initMailSignature();
			break; 
		default:
			break; 
			}	
		super.onActivityResult(requestCode,resultCode,data);
		}
	
	private void checkUpdate() {

		// Results from ActivityUtil.checkVersionUpdata. what 2000 carries a CheckUpdateResponse: a
		// forced update downloads at once, an optional one asks first, and no change shows an info
		// dialog. what 2001 shows an error alert.
		Handler updateHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2000:
					if(msg.obj !=null&&msg.obj instanceof CheckUpdateResponse)
					{
						final CheckUpdateResponse response = (CheckUpdateResponse) msg.obj;
						if (response.isChanged()) {
							if (response.isForce()) {
							    ActivityUtil.downNewVersion(response.getUrl(),SettingActivity.this);
							}else {
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
								builder.setTitle(getResources().getString
										(ActivityUtil.getResourcesIdentifier(SettingActivity.this, "R.string.evvevik_update_client_title")));
								// With no changelog, the message is a formatted string containing
								// the version.
								if (response.getChangelog() == null || response.getChangelog().trim().length() <= 0) {
								    builder.setMessage(getResources().getString(ActivityUtil.getResourcesIdentifier
								    		(SettingActivity.this, "R.string.evvevik_getclientinfoneed"),response.getVersion()));
								} else {
									builder.setMessage(response.getChangelog());
								}
								builder.setPositiveButton(getResources().getString(ActivityUtil.getResourcesIdentifier
										(SettingActivity.this, "R.string.evvevik_update_download_now")),
					 					new DialogInterface.OnClickListener() {
					    				public void onClick(DialogInterface dialog, int which) {
								    		ActivityUtil.downNewVersion(response.getUrl(),SettingActivity.this);
					    					dialog.dismiss();
					    				}
								});
								builder.setNegativeButton(getResources().getString(ActivityUtil.getResourcesIdentifier
										(SettingActivity.this, "R.string.evvevik_update_download_later")),
							    			new DialogInterface.OnClickListener() {

									          public void onClick(DialogInterface dialog, int which) {
										    	  dialog.dismiss();
									          }
								});
							    builder.show();
							}
						} else {
							new AlertDialog.Builder(SettingActivity.this)
    					    	   .setTitle(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_tip")))
    					    	   .setMessage(getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_getclientinfono")))
    					    	   .setPositiveButton(getString
    					    			   (ActivityUtil.getResourcesIdentifier
    					    			   (getApplicationContext(),"R.string.evvevik_ok")),
    					    		 
	    					       new DialogInterface.OnClickListener() {
	      					             public void onClick(DialogInterface dialog, int whichButton) {
	      					             }
	    					          })
    					    	   .show();
						}
					}
					break;
				case 2001:
					Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
							(getApplicationContext(), "R.string.evvevik_tip")),
							getString(ActivityUtil.getResourcesIdentifier
							(getApplicationContext(), "R.string.evvevik_getclientinfoerror")), SettingActivity.this);
					break;
				default:
					break;
				}
			}
		};
		ActivityUtil.checkVersionUpdata(getApplicationContext(), updateHandler);		
	}
	
	/**
	 * Stops either download task only while it is RUNNING, then drops the reference. Both cancel()
	 * and cancel(true) are called on each task.
	 */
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
	
	/** {@inheritDoc} */
	public void onInit() {
		// Start-of-download callback. It builds a fresh dialog and shows it with the connect text
		// and a cancel button.
		initProgress("", "", "");
		String text = getString(ActivityUtil.getResourcesIdentifier
				(getApplicationContext(), "R.string.evvevik_mail_connect"));
		String button = getString(ActivityUtil.getResourcesIdentifier
				(getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(text, "", button);
	}
	
	/**
	 * 显示下载进度条
	 * @param pText
	 * @param perText
	 * @param bText
	 */
	public void showProdialogBar(String pText, String perText, String bText) {
		try {
			// Does nothing when no dialog exists. A null button text hides the button, and any
			// exception is swallowed.
			if (prodialog != null) {
				prodialog.show();
				prodialog.setCancelable(false);
				prodialog.setProText(pText);
				prodialog.setProBut(bText);
				Button probutton = prodialog.getProgress_button();
				if(bText == null) {
					probutton.setClickable(false);
					prodialog.hideProgressButton(View.GONE);
					prodialog.setProPercent(perText);
				}else {
					prodialog.setProPercent(perText);
					probutton.setClickable(true);
					prodialog.hideProgressButton(View.VISIBLE);
				}
				// The button closes the dialog and stops any running download.
				probutton.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						hideProdialogBar();
					    cancelTask();
					}
				});
				
			}

		} catch (Exception e) {

		}

	}
	
	
	/** {@inheritDoc} */
	protected void initProgress(String pText, String perText, String bText) {
		// If creation fails, prodialog keeps its previous value.
		try {
			prodialog = onCreateProgressDialog(pText, perText, bText);
		} catch (Exception e) {
		} 
	}
      
	/** {@inheritDoc} */
	public void setProgressValue(String pText, String perText, String bText) {
		if (prodialog != null) {
			prodialog.setProText(pText);
			prodialog.setProPercent(perText);
			prodialog.setProBut(bText);
		}
	}
      
	/** {@inheritDoc} */
	public void hideProdialogBar() {
		if (prodialog != null) {
			prodialog.dismiss();
		}
	}

	/** {@inheritDoc} */
	public void hideProgressBarPer() {
		if (prodialog != null) {
			prodialog.hideProgressBar();
		}
	}

	/** {@inheritDoc} */
	public void hideProgressButton(int gone) {
		if (prodialog != null) {
			prodialog.hideProgressButton(gone);
		}
	}
      
      /** {@inheritDoc} */
 	protected ProgressDialog onCreateProgressDialog(String pText,
 			String perText, String bText) {
 		ProgressDialog progress = new ProgressDialog(
 				this, true);
 		progress.setProText(pText);
 		progress.setProPercent(perText);
 		progress.setProBut(bText);
 		return progress;
 	}
	  /** {@inheritDoc} */
	 public void onTotalProgress(int total) {
	 }

	/** {@inheritDoc} */
	 public void onUpdateProgress(int percent) {
		   // Shows the percentage as text, so 42 becomes "42%", with receive-phase labels.
		   if (prodialog != null) {
			   String text = getString(ActivityUtil.getResourcesIdentifier
						(getApplicationContext(), "R.string.evvevik_mail_receive"));
			   String per = String.valueOf(percent) + "%";
			   String button = getString(ActivityUtil.getResourcesIdentifier
						(getApplicationContext(), "R.string.evvevik_mail_cancelreceive"));
			   prodialog.setProPercent(per);
			   prodialog.setProBut(button);
			   prodialog.setProText(text);
		   }
	 }

	 /** {@inheritDoc} */
	 public void onCancel() {
			
	 }

	 public void onFinished(RspMailEvent event) 
	 {
		 hideProdialogBar();
		 // Only events with command type 227 are handled here, cast to RspGetClientupdataEvt.
		 if (event != null && event.getCmdType() == 227) 
		 {	
			 RspGetClientupdataEvt accountEvt = (RspGetClientupdataEvt) event;
			 if (accountEvt != null
		               && accountEvt.isValidResult()) 
			 {
		         String code = accountEvt.getResultCode();
		         Log.i("accountEvt.getResultCode()=" + code);
		         // pms_exception "0" opens the downloaded file. Otherwise codes ending in 0001 or
		         // 0002 show alerts, and a code ending in 000000 runs the same re-authentication
		         // path as syntoService.
		         if("0".equalsIgnoreCase(accountEvt.pms_exception))
		         {
		        	 FileUtil.openFile(accountEvt.getPath(),this);
		         }else {
			         if (code != null && code.endsWith("0001")) {
			              
					  Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
							    (getApplicationContext(), "R.string.evvevik_tip")),
							    getString(ActivityUtil.getResourcesIdentifier
							    (getApplicationContext(), "R.string.evvevik_login_reqerror")), SettingActivity.this);
			         }else		
			         if (code != null && code.endsWith("0002")) {
					
					   Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
							   (getApplicationContext(), "R.string.evvevik_tip")),
							   getString(ActivityUtil.getResourcesIdentifier
							   (getApplicationContext(), "R.string.evvevik_getclientupdataerror")), SettingActivity.this); 	
			
			         }
			        if (code != null && code.endsWith("000000"))
					{//认证失效
		        		Utils.showToast("认证失效，请重新认证！", getApplicationContext());
		        		Config config = Global.getConfig();
	    				if (config.startsso)
	    				{
	    					Utils.checkSSOLogin(getApplicationContext(),null,true,false);	
	    				}
					}
		         }
			 } else if (accountEvt != null
	 	               && !accountEvt.isValidResult()) {
					Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
						    (getApplicationContext(), "R.string.evvevik_tip")),
						    accountEvt.detail, SettingActivity.this); 
			 }
		 }
	}
	 
	 /**
	  * Download finished with a path: the dialog closes and the file is opened.
	  */
	 public void onFinished(String result) {
	        hideProdialogBar();
	        FileUtil.openFile(result,this);

	    }
	 //同步通讯录
	 private boolean toGetAddresslist(String user) {
		 // Runs on the worker thread. It returns true only when the server reports pms_exception
		 // "0" and the database update does not throw.
		 boolean isok =false;
			String version = ActivityUtil.getSoftwareVersion(this);
			if (user != null && password != null) {

				try {
					String md5 = KAesUtil.encrypt("AES_KEY_16_BYTES",password);
				 HashMap mailPolicylist = Services.mailPolicy.getMailPolicyInfoListByAccountId(user);
					// The stored timestamp makes the request incremental. The server's new
					// timestamp is saved before the contact table is written, so it is kept even
					// when the write throws.
					String timestamp = (String)mailPolicylist.get(AppConstants.timestamp);
					Config config = Global.getConfig();
					String uuser = user;
					if(config!=null && config.startsso )
					{
						String token = ActivityUtil.getPreference(this, AppConstants.token, "");
						String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
						md5 = KAesUtil.encrypt("AES_KEY_16_BYTES",token);
						uuser = account+"@"+eid;
					}
					RspSyncAddressEvt accountEvt = (RspSyncAddressEvt)HttpManager.doPostGcEvent(new ReqSyncAddressEvt(version, 
							uuser, md5,timestamp));
					Services.mailaccountMng.getMailAccountInfoListByAccountId(user);
					if(accountEvt!=null&&"0".equals(accountEvt.pms_exception))
					{
						isok=true;
						Services.mailPolicy.addMailPolicy(user, AppConstants.timestamp, accountEvt.timestamp);
						try{
							ContactManager cmang = new ContactManager(this);
							//全量先清空表
							if("0".equals(accountEvt.isincrement))
							{
								ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
								Contactinfo ins0 = new Contactinfo();
								deletelist.add(ins0);
								cmang.deleteAll(deletelist);	
							}
							ArrayList<Contactinfo> list = accountEvt.getInfoList();
							if(list != null && list.size()>0)
							{ 
								ArrayList<Contactinfo> insertlist = new ArrayList<Contactinfo>();
								ArrayList<Contactinfo> deletelist = new ArrayList<Contactinfo>();
								
								cmang.initInboxItems(this,user);
								ArrayList<Contactinfo> contactList = (ArrayList<Contactinfo>)cmang.getContactList();
								// Status 0 marks a deletion and any other status an insert. For
								// example, statuses 1, 0, 1 give one delete and two inserts, and
								// deletes are applied first.
								for(Contactinfo info1 : list)
								{
									//接着判断是否插入还是删除status 0删除
									if(info1.getStatus() == 0)
									{
										deletelist.add(info1);
									}
									else
									{
										insertlist.add(info1);
									}
								}
								Log.i("ContacterInfo size() -------"+list.size());
								//执行数据库的同步
								if(deletelist != null && deletelist.size()>0)
								{
									cmang.delete(deletelist);
								}
								if(insertlist != null && insertlist.size()>0)
								{
									cmang.insert(insertlist);
								}
								
								
							}
						}catch (Exception e) {
							e.printStackTrace();
							isok = false;
						}
					}
				
				} catch (Exception e) {
					e.printStackTrace();
					isok =false;
				}
			}
			return isok;
		}

	@Override
	protected void onRestart() {		
		super.onRestart();
		// The flag is cleared before the alert, so the alert shows once for each return from the
		// background.
		if(isbackground){
			isbackground = false;
			DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int whichButton) {

		          }
			},3);
		}
		
	}
	/**
	 * 离线登录切换
	 */
	@Override
	protected void onStop() {
		// Only leaving the whole app sets the flag. Moving to another activity of the app leaves
		// it unset.
		if(!ActivityUtil.isAppOnForeground(this)){
			isbackground = true;
		}
		super.onStop();
	}
	
	/**
	 * 定制推送，TCP失败时改用UDP
	 */
	private boolean toBookPush(final String fpushtype)
	{
		// The Handler belongs to the UI thread. The worker thread below sends it the response,
		// with what 1 meaning the UDP retry was used.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj instanceof RspRegPushEvt)
				{
					RspRegPushEvt accountEvt = (RspRegPushEvt)msg.obj;
					// instanceof above already rejects a null obj. defaulttype records which
					// transport succeeded: "UDP" after the retry, otherwise fpushtype.
					accountEvt.defaulttype = msg.what == 1 ? "UDP" : fpushtype;
					if (accountEvt != null && accountEvt.isValidResult()) {
						if (accountEvt.resultcode != null && accountEvt.resultcode.length() > 0) {
							Log.e(accountEvt.getCmdType() + "---------" + accountEvt.resultcode + "---------" + accountEvt.msg);
							// Result code "0" is success. The type and flags are saved, the server
							// is told through noticifiPms, and the mail service is started or told
							// how to continue.
							if ("0".equals(accountEvt.resultcode))
							{
								Services.mailPolicy.addMailPolicy(account, AppConstants.pushtype, accountEvt.defaulttype);
								Global.getGlobal().mailPolicy.put(AppConstants.ispush, "true");
								Global.getGlobal().mailPolicy.put(AppConstants.pushtype, accountEvt.defaulttype);
								Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, "Y");
								Services.mailPolicy.addMailPolicy(account, AppConstants.ispush, "true");
								noticifiPms(true);
								// Checks up to 100 running services for the process name
								// "<package>.service.MailService". If none is found, the service
								// is started with action "osboot".
								List<ActivityManager.RunningServiceInfo> sv = ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
										.getRunningServices(100);
								int sz = sv.size();
								boolean service = false;
								// For a non-TCP transport the TCP timer alarm is cancelled. The
								// PendingIntent must match the one that set it, with the same
								// action and request code 0.
								if (!"TCP".equals(accountEvt.defaulttype))
								{
									//非TCP方式时取消TCP定时器
									Intent it = new Intent();
									it.setAction(getPackageName() + ".evvevik.tcp.timer");
									PendingIntent sender = PendingIntent.getBroadcast(SettingActivity.this, 0, it, 0);
									AlarmManager alrm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
									alrm.cancel(sender);
								}
								for (int i = 0; i < sz; i++)
								{
									ActivityManager.RunningServiceInfo rs = sv.get(i);
									if ((getApplicationInfo().packageName + ".service.MailService").equals(rs.process))
									{
										service = true;
									}
								}
								if (!service)
								{
									Intent i = new Intent("android.intent.action.RUN");
									i.setClass(SettingActivity.this, MailService.class);
									i.setAction("osboot");
									startService(i);
								}
								else if (!"UDP".equals(accountEvt.defaulttype)
										&& !"POLL".equals(accountEvt.defaulttype)
										&& !"TCP".equals(accountEvt.defaulttype))
								{
									Intent i = new Intent();
									i.setAction("polltocontinu");
									i.putExtra("polltocontinu", false);
									sendBroadcast(i);
								}
								else
								{
									Intent i = new Intent();
									i.setAction("polltocontinu");
									i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
									i.putExtra("polltocontinu", true);
									sendBroadcast(i);
								}
							}
							else if ("1".equals(accountEvt.resultcode))
							{
								Toast.makeText(getApplicationContext(), accountEvt.msg, Toast.LENGTH_LONG).show();
							}
						}
					} else if (accountEvt != null && !accountEvt.isValidResult()) {
						Toast.makeText(getApplicationContext(), accountEvt.detail, Toast.LENGTH_LONG).show();
						Log.e(accountEvt.getCmdType() + "---------" + accountEvt.detail);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				// Runs on the worker thread and reassigns the account field there.
				account = ActivityUtil.getPreference(SettingActivity.this, AppConstants.currentMail, "");
				HashMap userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
				RepRegpushServerEvt pollevent = new RepRegpushServerEvt();
				pollevent.pushtype = "TCP";
				pollevent.msisdn = (String)userpolicy.get(AppConstants.msisdn);
				// The push server address is the account's pnsUrl followed by the event's own
				// addressUrl suffix.
				pollevent.addressUrl = (String)userpolicy.get(AppConstants.pnsUrl) + pollevent.addressUrl;
				Log.i("addressUrl ---" + pollevent.addressUrl);
				RspRegPushEvt accountEvt = (RspRegPushEvt)HttpManager.doPostPushServerEvent(pollevent);
				Message message = new Message();
				message.obj = accountEvt;
				// Only result code "1" from the TCP attempt triggers the UDP retry. Otherwise the
				// first response is sent with what 0.
				if (accountEvt != null && "1".equals(accountEvt.resultcode))
				{
					pollevent.pushtype = "UDP";
					message.what = 1;
					RspRegPushEvt accountEvt1 = (RspRegPushEvt)HttpManager.doPostPushServerEvent(pollevent);
					message.obj = accountEvt1;
					handler.sendMessage(message);
				}
				else
				{
					handler.sendMessage(message);
				}
			}
		}.start();
		// Returns false in every path. The registration outcome is handled only in the handler
		// above.
		return false;
	}

	/**
	 * 取消定制推送
	 */
	private boolean tounBookPush()
	{
		// Unregistration uses the same pattern as toBookPush with one GET request and no fallback.
		// On code "0" push is marked off in the store and cache, and the ".stopserver" broadcast
		// is sent.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.obj instanceof RspUnregPushEvt)
				{
					RspUnregPushEvt accountEvt = (RspUnregPushEvt)msg.obj;
					if (accountEvt != null && accountEvt.isValidResult()) {
						if (accountEvt.resultcode != null && accountEvt.resultcode.length() > 0) {
							Log.e(accountEvt.getCmdType() + "---------" + accountEvt.resultcode + "---------" + accountEvt.msg);
							if ("0".equals(accountEvt.resultcode))
							{
								Services.mailPolicy.addMailPolicy(account, AppConstants.ispush, "false");
								Global.getGlobal().mailPolicy.put(AppConstants.ispush, "false");
								Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, "N");
								Intent i = new Intent(getApplicationContext().getPackageName() + ".stopserver");
								sendBroadcast(i);
							}
						}
					} else if (accountEvt != null && !accountEvt.isValidResult()) {
						Toast.makeText(getApplicationContext(), accountEvt.detail, Toast.LENGTH_LONG).show();
						Log.e(accountEvt.getCmdType() + "---------" + accountEvt.detail);
					}
				}
			}
		};
		new Thread() {
			public void run() {
				account = ActivityUtil.getPreference(SettingActivity.this, AppConstants.currentMail, "");
				HashMap userpolicy = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);
				UnrepPushServerEvt pollevent = new UnrepPushServerEvt();
				pollevent.msisdn = (String)userpolicy.get(AppConstants.msisdn);
				pollevent.addressUrl = (String)userpolicy.get(AppConstants.pnsUrl) + pollevent.addressUrl;
				Log.i("addressUrl ---" + pollevent.addressUrl);
				RspUnregPushEvt accountEvt = (RspUnregPushEvt)HttpManager.doGetPushServerEvent(pollevent);
				Message message = new Message();
				message.obj = accountEvt;
				handler.sendMessage(message);
			}
		}.start();
		return false;
	}
	
	/**
	 * Sends the whole Global policy map to the server with pnsenable set from isbook. The local
	 * store is updated only when the result code ends in "0000".
	 */
	private void noticifiPms(final boolean isbook)
	{
		final String faccount = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		String version =Global.getGlobal().mailPolicy.get(AppConstants.version);
		AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(faccount);
		String password = accountInfo != null ? accountInfo.password : null;
		String uuser = faccount;
		try {
			 // If encryption throws, the error is logged and the request is still built with the
			 // unencrypted password value.
			 password = KAesUtil.encrypt("AES_KEY_16_BYTES",password);
			Config config = Global.getConfig();
			if(config !=null && config.startsso) {
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt("AES_KEY_16_BYTES",token);
				uuser = faccount+"@"+eid;
			}
		}catch (Exception e) {
			Log.e("SettingActivity.noticifiPms(): " + e.getMessage());
		}
		// The cache is changed before the request is built, because the same map object is the
		// request payload.
		Global.getGlobal().mailPolicy.put(AppConstants.pnsenable, isbook?"Y":"N");
		ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt(version,uuser,password,Global.getGlobal().mailPolicy);
		Services.setPolicyvalue(new Handler() {
			
			public void handleMessage(Message msg) {
				if (msg.what == 15) 
				{
					RspSetPolicyValueEvt accountEvt = (RspSetPolicyValueEvt)msg.obj;
					if (accountEvt != null && accountEvt.isValidResult()) {
						String code = accountEvt.getResultCode();
						Log.e("accountEvt.getResultCode()=" + code);
						if (code != null && code.endsWith("0000"))
						{
							Services.mailPolicy.addMailPolicy(faccount, AppConstants.pnsenable, isbook?"Y":"N");
						}
					}
				}
				
			}
		},reqAuth, null);
	}

	/**
	 * Clears the device binding on the server. It sends a clone of the cached policy with
	 * DEVICEBIND empty, so the cache itself keeps the binding until the server confirms.
	 */
	private void notiunbindPms()
	{
		final String faccount = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
		String version =Global.getGlobal().mailPolicy.get(AppConstants.version);
		AccountInfo accountInfo = Services.accountMng.getAccountInfoListByAccountId(faccount);
		String password = accountInfo != null ? accountInfo.password : null;
		String uuser = faccount;
		try {
			 password = KAesUtil.encrypt("AES_KEY_16_BYTES",password);
			Config config = Global.getConfig();
			if(config !=null && config.startsso) {
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				password = KAesUtil.encrypt("AES_KEY_16_BYTES",token);
				uuser = faccount+"@"+eid;
			}
		}catch (Exception e) {
			Log.e("SettingActivity.noticifiPms(): " + e.getMessage());
		}
		HashMap<String, String> report = (HashMap)Global.getGlobal().mailPolicy.clone();
		report.put(AppConstants.DEVICEBIND, "");
		ReqSetpolicyValueEvt reqAuth = new ReqSetpolicyValueEvt(version,uuser,password,report);
		Services.setPolicyvalue(new Handler() {
			
			public void handleMessage(Message msg) {
				if (msg.what == 15) 
				{
					RspSetPolicyValueEvt accountEvt = (RspSetPolicyValueEvt)msg.obj;
					if (accountEvt != null && accountEvt.isValidResult()) {
						String code = accountEvt.getResultCode();
						// pms_exception "0" confirms the unbind. The key is removed from the store
						// and the cache, the row is hidden through initBindSetting(false), and a
						// success alert is shown.
						if  ("0".equalsIgnoreCase(accountEvt.pms_exception))
						 {
							Services.mailPolicy.deleteMailPolicyByKey(faccount, AppConstants.DEVICEBIND);
							Global.getGlobal().mailPolicy.remove(AppConstants.DEVICEBIND);
							initBindSetting(false);
							Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
									(getApplicationContext(), "R.string.evvevik_tip")),
									"解绑成功", SettingActivity.this);
						 }
						else
						{
							
							if (code != null && code.endsWith("0001")) {
						              
								  Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
										    (getApplicationContext(), "R.string.evvevik_tip")),
										    getString(ActivityUtil.getResourcesIdentifier
										    (getApplicationContext(), "R.string.evvevik_login_reqerror")), SettingActivity.this);
								         }else		
								if (code != null && code.endsWith("0002")) {
									  Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier
											    (getApplicationContext(), "R.string.evvevik_tip")),
												   getString(ActivityUtil.getResourcesIdentifier
												   (getApplicationContext(), "R.string.evvevik_getclientupdataerror")), SettingActivity.this);
				
								}
								// Checked independently of the 0001 and 0002 branches above. A
								// code ending in 000000 shows the re-authentication toast and runs
								// the SSO check when SSO is on.
								if (code != null && code.endsWith("000000"))
								{//认证失效
				        		Utils.showToast("认证失效，请重新认证！", getApplicationContext());
				        		Config config = Global.getConfig();
			    				if (config.startsso)
			    				{
			    					Utils.checkSSOLogin(getApplicationContext(),null,true,false);	
			    				}
								}
						}
					}
				}
				
			}
		},reqAuth, null);
	}
	
}
