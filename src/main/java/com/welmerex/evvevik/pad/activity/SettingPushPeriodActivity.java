/*
 * Lets the user edit a notification time window (start and end as "HH:mm") and a set of seven
 * weekday checkboxes for the current account. Initial values come from the account's mail policy
 * map, and non-null intent extras "workday", "starttime" and "endtime" take precedence over it.
 * Leaving through the header's left button or the back key returns result code 40 with the same
 * three extras, days encoded as a seven-character "1"/"0" string, Monday first. Nothing is stored
 * here; the caller receives the values through setResult. While alive, the activity is listed in
 * ActivityUtil.activityList.
 */
package com.welmerex.evvevik.pad.activity;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 通知时间段设置
 */
public class SettingPushPeriodActivity extends BaseActivity{
	private TextView mStartTime;//开始时间
	private TextView mEndTime;//结束时间
	private CheckBox mMondayStatus;//周一状态
	private CheckBox mTuesdayStatus;//周二状态
	private CheckBox mWendayStatus;//周三状态
	private CheckBox mThurdayStatus;//周四状态
	private CheckBox mFridayStatus;//周五状态
	private CheckBox mSatdayStatus;//周六状态
	private CheckBox mSundayStatus;//周日状态
	
	/**
	 * Policy map for the current account, loaded in initRepeatDays and read again by
	 * initTimePeriod; its values are cast to String.
	 */
	private HashMap mailPolicylist;
	/**
	 * Seven flags, index 0 is Monday through index 6 Sunday; first filled from the workday string,
	 * then refreshed from the checkboxes in getWorkday.
	 */
	private boolean[] mSelectStates;
	public   static final short REPEAT_DAYS_MASK = 0x0001;
	/**
	 * Result code handed to setResult, so the caller must compare the result code against 40 to
	 * recognise this screen's answer.
	 */
	private static final int PUSHTIMESETTING = 40;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layouts, ids and strings throughout are resolved by name at runtime through ActivityUtil
		// instead of generated R constants.
		setContentView(ActivityUtil.getResourcesIdentifier(this,"R.layout.evvevik_layout_setting_pushperiod"));
		if(ActivityUtil.activityList != null){
			ActivityUtil.activityList.add(this);
		}
		// initRepeatDays must run before initTimePeriod because it assigns mailPolicylist, which
		// initTimePeriod dereferences immediately.
		initHeader();
		initRepeatDays();
		initTimePeriod();	
	}
	
	
	/**
	 * 设置重复时间点
	 */
	private void initRepeatDays() {
		String account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		// The account key is the preference stored under AppConstants.currentMail, defaulting to
		// an empty string when unset.
		mailPolicylist = Services.mailPolicy.getMailPolicyInfoListByAccountId(account);	
		mSelectStates=new boolean[7];
		String repeatDaysValue = null;
		if(mailPolicylist.get(AppConstants.workDay)!=null)
			repeatDaysValue = (String)mailPolicylist.get(AppConstants.workDay);
		// A non-null "workday" extra replaces the stored policy value entirely, even when the
		// policy has one.
		String repeatDaysString = getIntent().getStringExtra("workday");
		if (repeatDaysString == null)
			repeatDaysString = repeatDaysValue;
		// For example "1111100" leaves Monday to Friday checked and the weekend unchecked.
		setWorkdayDefaultValue(repeatDaysString);
		// Every day row reuses the same child ids, so each text and checkbox lookup is scoped to
		// its own row layout rather than the whole window.
		RelativeLayout mondayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_mon"));
		TextView mondayTextView=(TextView)mondayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		mondayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_0"));
		mMondayStatus = (CheckBox) mondayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mMondayStatus.setChecked(mSelectStates[0]);

		RelativeLayout tuesdayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_tues"));
		TextView tuesdayTextView=(TextView)tuesdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		tuesdayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_1"));
		mTuesdayStatus = (CheckBox) tuesdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mTuesdayStatus.setChecked(mSelectStates[1]);

		RelativeLayout wendayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_wed"));
		TextView wendayTextView=(TextView)wendayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		wendayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_2"));
		mWendayStatus = (CheckBox) wendayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mWendayStatus.setChecked(mSelectStates[2]);

		RelativeLayout thurdayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_thur"));
		TextView thurdayTextView=(TextView)thurdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		thurdayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_3"));
		mThurdayStatus = (CheckBox) thurdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mThurdayStatus.setChecked(mSelectStates[3]);

		RelativeLayout fridayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_fri"));
		TextView fridayTextView=(TextView)fridayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		fridayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_4"));
		mFridayStatus = (CheckBox) fridayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mFridayStatus.setChecked(mSelectStates[4]);

		RelativeLayout satdayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_sat"));
		TextView satdayTextView=(TextView)satdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		satdayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_5"));
		mSatdayStatus = (CheckBox) satdayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mSatdayStatus.setChecked(mSelectStates[5]);
		
		RelativeLayout sundayLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_sun"));
		TextView sundayTextView=(TextView)sundayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_day_text"));
		sundayTextView.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_workdaymode_6"));
		mSundayStatus = (CheckBox) sundayLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.pushperiod_dayselect_checkbox"));
		mSundayStatus.setChecked(mSelectStates[6]);
	}
	
	/**
	 * 设置时间段
	 */
	private void initTimePeriod() {
		String startTimesString = null;
		String endTimesString = null;
		if(mailPolicylist.get(AppConstants.startTime)!=null)
			startTimesString = (String)mailPolicylist.get(AppConstants.startTime);
		if(mailPolicylist.get(AppConstants.endTime)!=null)
			endTimesString = (String)mailPolicylist.get(AppConstants.endTime);
		// As with the workday string, non-null extras override the stored start and end times.
		if(getIntent().getStringExtra("starttime")!=null)
			startTimesString=getIntent().getStringExtra("starttime");
		if(getIntent().getStringExtra("endtime")!=null)
			endTimesString=getIntent().getStringExtra("endtime");
		
		RelativeLayout startTimeLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_start"));
		mStartTime = (TextView) startTimeLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_start_time"));
		mStartTime.setText(startTimesString);
		startTimeLayout.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				OnTimeSetListener listener = new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// The start time is accepted as picked; only the end picker checks the
						// order of the two times.
						mStartTime.setText(pad(hourOfDay) + ":" + pad(minute));
					}
				};
				
				// Defaults to the current time, which the picker shows when the text is empty or
				// fails to parse.
				Calendar cal = Calendar.getInstance();
				String timeString = mStartTime.getText().toString();
				if (timeString.trim().length() > 0) {
					// Parsing "HH:mm" gives a date on the epoch day; only the hour and minute are
					// read back out of the calendar.
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					try {
						cal.setTime(formatter.parse(timeString));
					} catch (Exception e) {
						Log.e("SettingPushPeriodActivity", "initTimePeriod() " + e.getMessage());
					}
				}
				// The final true asks for a 24-hour picker, matching the "HH:mm" text format.
				new TimePickerDialog(SettingPushPeriodActivity.this, listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
	
		RelativeLayout endTimeLayout = (RelativeLayout) findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_end"));
		mEndTime = (TextView) endTimeLayout.findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_push_period_end_time"));
		mEndTime.setText(endTimesString);
		endTimeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				OnTimeSetListener listener = new OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String end = pad(hourOfDay) + ":" + pad(minute);
						String start = mStartTime.getText().toString();
						// The end must not be earlier than the start; an equal time is allowed.
						// With start 09:30, picking 09:30 is kept, while 09:15 shows the error
						// toast and leaves the previous end text unchanged.
						if (isGreater(end, start)) {
							mEndTime.setText(end);
						} else {
							Toast.makeText(SettingPushPeriodActivity.this, getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),"R.string.evvevik_setting_time_error")), Toast.LENGTH_SHORT).show();
						}
					}
				};	
				Calendar cal = Calendar.getInstance();
				String timeString = mEndTime.getText().toString();
				if (timeString.trim().length() > 0) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
					try {
						cal.setTime(formatter.parse(timeString));
					} catch (Exception e) {
						Log.e("SettingPushPeriodActivity", "initTimePeriod() " + e.getMessage());
					}
				}
				new TimePickerDialog(SettingPushPeriodActivity.this, listener, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
			}
		});
	}
	
	/**
	 * Zero-pads to two digits, so 7 gives "07" and 12 stays "12"; negative input is not expected
	 * from the picker.
	 */
	private static String pad(int c) {
	    if (c >= 10) return String.valueOf(c);
	    else return "0" + String.valueOf(c);
	}
	
	/**
	 * 当前页的标题栏布局
	 */
	private void initHeader() {
		TextView goBack=(TextView)findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_text_left"));
		goBack.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// saveSettings always returns true here, so this button always sets the result and
				// then finishes.
				if(saveSettings())
					exit();
			}
		});
		
		TextView head_title=(TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		head_title.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_setting_service_time_text"));
		
		TextView saveSettings=(TextView)findViewById(ActivityUtil.getResourcesIdentifier(this,"R.id.setting_text_right"));
		// The right header button is hidden; the settings are handed back only when the user
		// leaves the screen.
		saveSettings.setVisibility(View.INVISIBLE);
		saveSettings.setText(ActivityUtil.getResourcesIdentifier(this,"R.string.evvevik_ok"));
		
	}
		
	private void exit() {
		finish();
	}

	private boolean saveSettings(){
		Intent intent = new Intent();
		intent.putExtra("starttime", mStartTime.getText().toString());
		intent.putExtra("endtime", mEndTime.getText().toString());
		intent.putExtra("workday", getWorkday());
		// The result is set before finish is called, so the caller receives these extras when this
		// activity closes.
		setResult(PUSHTIMESETTING,intent);
		
		return true;
	}
	
	/**
	 * Returns true when s1 is at or after s2, comparing the hour first, then the minute. A string
	 * that fails to parse keeps its hour and minute at 0, so it acts as 00:00.
	 */
	private boolean isGreater(String s1, String s2) {
		int inter1 = 0;
		int minter1 = 0;
		int inter2 = 0;
		int minter2 = 0;
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		
		try {
			cal.setTime(formatter.parse(s1));
			inter1 = cal.get(Calendar.HOUR_OF_DAY);
			minter1 = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("SettingPushPeriodActivity", "compareTime() " + e.getMessage());
		}
		
		try {
			cal.setTime(formatter.parse(s2));
			inter2 = cal.get(Calendar.HOUR_OF_DAY);
			minter2 = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("SettingPushPeriodActivity", "compareTime() " + e.getMessage());
		}
		
		// For example "08:05" against "07:59" gives 8 - 7 > 0 and returns true, while "07:10"
		// against "07:20" has equal hours and -10 minutes, so it returns false.
		if ((inter1 - inter2) > 0) {
			return true;
		} else if ((inter1 - inter2) == 0 && (minter1 - minter2) >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Character i set to "1" marks day i; any other character, a missing position or a null string
	 * leaves that day false, and characters after the seventh are ignored. For example "101"
	 * selects only Monday and Wednesday.
	 */
	private void setWorkdayDefaultValue(String workdays) {

		// Guards against a call before initRepeatDays allocates the array.
		if (mSelectStates == null) {
			return;
		}

		for (int i = 0; i < mSelectStates.length; i++) {
			String flag = "";
			if (workdays != null && i < workdays.length()) {
				flag = workdays.substring(i, i + 1);
			}
			mSelectStates[i] = "1".equalsIgnoreCase(flag);
		}
	}
	
	/**
	 * 获取当前重复时间点标识串
	 * 
	 * @return String 当前重复时间点标识串，标识格式为：周一周二周三周四周五周六周日
	 */
	private String getWorkday() {
		// 得到选中状态
		mSelectStates[0]=mMondayStatus.isChecked();
		mSelectStates[1]=mTuesdayStatus.isChecked();
		mSelectStates[2]=mWendayStatus.isChecked();
		mSelectStates[3]=mThurdayStatus.isChecked();
		mSelectStates[4]=mFridayStatus.isChecked();
		mSelectStates[5]=mSatdayStatus.isChecked();
		mSelectStates[6]=mSundayStatus.isChecked();
		
		// Appends the flags in index order, producing the same Monday-first format that
		// setWorkdayDefaultValue reads, so the string survives a round trip; for example Monday to
		// Friday checked gives "1111100".
		StringBuffer sb = new StringBuffer();
		if (mSelectStates != null) {
			for (int i = 0; i < mSelectStates.length; i++) {
				if (mSelectStates[i]) {
					sb.append("1");
				} else {
					sb.append("0");
				}
			}
		}
		return sb.toString();
	}
	

	/**
	 * Set in onStop when the app has left the foreground and consumed in onRestart, so the offline
	 * alert is shown once per return from the background.
	 */
	private boolean isbackground=false;
	/**
	 * The back key saves and finishes like the header's left button and returns true to consume
	 * the event; every other key goes to the base class.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			saveSettings();
			exit();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before the alert is shown, so a later restart while still in the
		// foreground does not show it again; the dialog's click listener does nothing.
		if(isbackground){
			 isbackground=false;
			 DialogUtil.showofflineLoginAlert(
			    		this,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}, 3);
		}
	}
	
	@Override
	protected void onStop() {
		// The foreground check runs before super.onStop, so the flag reflects the app state at the
		// moment this activity stops.
		if(!ActivityUtil.isAppOnForeground(this))
		{
			isbackground=true;
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
	 super.onDestroy();
	 // Removes the entry added in onCreate so the shared list does not keep a reference to this
	 // destroyed activity.
	 if(ActivityUtil.activityList != null){
		 ActivityUtil.activityList.remove(this);
	 }
	 
	}
}
