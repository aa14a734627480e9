/*
 * Android screen for editing a push period: a start time, an end time and a set of selected
 * weekdays, all handed back to the calling activity as a result. The three values arrive as Intent
 * extras "starttime", "endtime" and "workday". The workday string is decoded into mSelectStates
 * and the seven checkboxes. Tapping a time row opens a 24-hour picker seeded from the row's
 * current text, and an end time earlier than the start is refused. Leaving through the header's
 * left text or the Back key encodes the current state into a result Intent and finishes. While
 * alive, the activity is registered in ActivityUtil.activityList, and it shows an offline login
 * alert when reopened after the app went to the background.
 */
package com.welmerex.evvevik.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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

public class SettingPushPeriodActivity extends BaseActivity {

	/**
	 * Result code passed to setResult on every save, so it is the resultCode the caller receives
	 * with the starttime, endtime and workday extras.
	 */
	private static final int PUSHTIMESETTING = 40;

	private TextView mStartTime;
	private TextView mEndTime;
	private CheckBox mMondayStatus;
	private CheckBox mTuesdayStatus;
	private CheckBox mWendayStatus;
	private CheckBox mThurdayStatus;
	private CheckBox mFridayStatus;
	private CheckBox mSatdayStatus;
	private CheckBox mSundayStatus;

	/**
	 * Seven flags, index 0 for the Monday row through index 6 for the Sunday row. Filled from the
	 * workday extra at startup and refreshed from the checkboxes in getWorkday.
	 */
	private boolean[] mSelectStates;
	/**
	 * Policy values for the current account, read with String casts. It must be assigned in
	 * initRepeatDays before initTimePeriod runs, because initTimePeriod dereferences it without a
	 * null check.
	 */
	private HashMap mailPolicylist;

	// the flag to represent whether the application is  in background status or foreground status
	private boolean isbackground = false;

	public static final short REPEAT_DAYS_MASK = 0x0001;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, otherwise Android
		// throws, so this call has to stay above the next one.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The layout, like every view id and string below, is resolved at runtime from its
        // resource name through ActivityUtil.getResourcesIdentifier.
        setContentView(ActivityUtil.getResourcesIdentifier(this, "R.layout.evvevik_layout_setting_pushperiod"));

		if(null != ActivityUtil.activityList) {
            ActivityUtil.activityList.add(this);
        }

        // Order matters: initTimePeriod reads mailPolicylist, which initRepeatDays assigns, so
        // swapping these two calls would fail with a null dereference.
        initHeader();
        initRepeatDays();
        initTimePeriod();
    }


	private void initRepeatDays() {
		String account = "";
		// An empty string is passed as the account when no current mail preference is stored.
		account = ActivityUtil.getPreference(this,
				AppConstants.currentMail, "");
		mailPolicylist = Services.mailPolicy
				.getMailPolicyInfoListByAccountId(account);


		// Allocated before setWorkdayDefaultValue runs, because that method does nothing when the
		// array is null.
		mSelectStates = new boolean[7];

		if ((String) mailPolicylist.get(AppConstants.workDay) != null) {
			String timeday = (String) mailPolicylist
					.get(AppConstants.workDay);
		}

		// May be null when the caller sent no workday extra; all seven days then start unchecked.
		String workday = this.getIntent().getStringExtra("workday");

		setWorkdayDefaultValue(workday);

		// Every day row reuses the same inner ids for its label and checkbox, so each lookup is
		// scoped to that row's RelativeLayout. Searching from the activity would return the first
		// row's views every time.
		RelativeLayout mRootMonDay = (RelativeLayout) SettingPushPeriodActivity.this
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_mon"));
		TextView mMonDayText = (TextView) mRootMonDay
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		// The int overload of setText treats the argument as a string resource id.
		mMonDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_0"));

		mMondayStatus = (CheckBox) mRootMonDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mMondayStatus.setChecked(mSelectStates[0]);

		RelativeLayout mRootTuesDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_tues"));
		TextView mTuesDayText = (TextView) mRootTuesDay
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mTuesDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_1"));

		mTuesdayStatus = (CheckBox) mRootTuesDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mTuesdayStatus.setChecked(mSelectStates[1]);

		RelativeLayout mRootWenDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_wed"));
		TextView mWenDayText = (TextView) mRootWenDay
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mWenDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_2"));

		mWendayStatus = (CheckBox) mRootWenDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mWendayStatus.setChecked(mSelectStates[2]);

		RelativeLayout mRootThurDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_thur"));
		TextView mThurDayText = (TextView) mRootThurDay
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mThurDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_3"));

		mThurdayStatus = (CheckBox) mRootThurDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mThurdayStatus.setChecked(mSelectStates[3]);

		RelativeLayout mRootFriDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_fri"));
		TextView mFriDayText = (TextView) mRootFriDay
						.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mFriDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_4"));

		mFridayStatus = (CheckBox) mRootFriDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mFridayStatus.setChecked(mSelectStates[4]);

		RelativeLayout mRootSatDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_sat"));
		TextView mSatDayText = (TextView) mRootSatDay
						.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mSatDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_5"));

		mSatdayStatus = (CheckBox) mRootSatDay.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mSatdayStatus.setChecked(mSelectStates[5]);

		RelativeLayout mRootSunDay = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_sun"));
		TextView mSunDayText = (TextView) mRootSunDay
		.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_day_text"));
		mSunDayText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_workdaymode_6"));

		mSundayStatus = (CheckBox) mRootSunDay.
							findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.pushperiod_dayselect_checkbox"));
		mSundayStatus.setChecked(mSelectStates[6]);
	}

	private void initTimePeriod() {
		if ((String) mailPolicylist.get(AppConstants.startTime) != null) {
			String start_time = (String) mailPolicylist.get(AppConstants.startTime);
		}
		if ((String) mailPolicylist.get(AppConstants.endTime) != null) {
			String end_time = (String) mailPolicylist.get(AppConstants.endTime);
		}

		// Missing extras give null, which TextView displays as empty text; the picker then opens
		// at the current time.
		String starttime = this.getIntent().getStringExtra("starttime");
		String endtime = this.getIntent().getStringExtra("endtime");

		RelativeLayout mRootStart = (RelativeLayout) SettingPushPeriodActivity.this
									.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_start"));
		mStartTime = (TextView) mRootStart
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_start_time"));
		mStartTime.setText(starttime);
		mRootStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Both parts are zero-padded, so 9 h 5 min becomes "09:05", which the
						// HH:mm parser and isGreater read back. The start time is not checked
						// against the end time here.
						mStartTime.setText(pad(hourOfDay) + ":" + pad(minute));
					}
				};
				// Defaults to now, so a blank or unparsable field opens the picker at the current
				// hour and minute. A successful parse sets only the time of day that is read
				// below.
				Calendar cal = Calendar.getInstance();
				String str_time = mStartTime.getText().toString();
				if (str_time.trim().length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try {
						cal.setTime(sdf.parse(str_time));
					} catch (Exception e) {
						Log.e("SettingPushPeriodActivity", "initTimePeriod() "
								+ e.getMessage());
					}
				}
				// The final true selects the 24-hour view, matching the HH:mm text format.
				TimePickerDialog timePickerDialog = new TimePickerDialog(
						SettingPushPeriodActivity.this, callBack, cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), true);
				timePickerDialog.show();
			}
		});

		RelativeLayout mRootEnd = (RelativeLayout) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_end"));
		mEndTime = (TextView) mRootEnd
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_push_period_end_time"));

		mEndTime.setText(endtime);

		mRootEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.OnTimeSetListener callBack = new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						String endTime = pad(hourOfDay) + ":"
								+ pad(minute);
						String startTime = mStartTime.getText().toString();
						// Equal times are accepted, so start 09:30 with end 09:30 is kept. End
						// 09:15 against that start shows the toast and leaves mEndTime unchanged.
						if (isGreater(endTime, startTime)) {
								mEndTime.setText(endTime);
						} else {
							Toast.makeText(
											SettingPushPeriodActivity.this,
											SettingPushPeriodActivity.this.getString(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
													"R.string.evvevik_setting_time_error")),
											Toast.LENGTH_SHORT).show();
						}
					}
				};
				Calendar cal = Calendar.getInstance();
				String str_time = mEndTime.getText().toString();
				if (str_time.trim().length() > 0) {
					SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
					try {
						cal.setTime(sdf.parse(str_time));
					} catch (Exception e) {
						Log.e("SettingPushPeriodActivity", "initTimePeriod() "
								+ e.getMessage());
					}
				}

				TimePickerDialog timePickerDialog = new TimePickerDialog(
						SettingPushPeriodActivity.this, callBack, cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), true);

				timePickerDialog.show();

			}
		});

	}

	/**
	 * Two-digit values pass through; 0 to 9 get a leading zero, so 7 becomes "07".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	private void initHeader() {
		TextView leftText = (TextView) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		// saveSettings returns true on its only path, so tapping here always stores the result and
		// then finishes.
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (saveSettings()) {
					exit();
				}
			}
		});
		TextView titleText = (TextView) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		titleText.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_service_time_text"));

		TextView saveTxt = (TextView) SettingPushPeriodActivity.this
				.findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_right"));
		// The right-hand header text is hidden but still given its label.
		saveTxt.setVisibility(View.INVISIBLE);
		saveTxt.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_ok"));
	}

	private void exit() {

		finish();

	}

	private boolean saveSettings() {

		Intent intent = new Intent();
		intent.putExtra("starttime", mStartTime.getText().toString());
		intent.putExtra("endtime", mEndTime.getText().toString());
		intent.putExtra("workday", getWorkday());
		// The result is set before finish is called in exit, which is required for it to reach the
		// caller.
		setResult(PUSHTIMESETTING, intent);


		return true;
	}

	/**
	 * Returns true when end is the same minute as start or later. Example: end "10:05", start
	 * "09:50" gives an hour difference of 1, so true. End "09:40", start "09:50" gives an hour
	 * difference of 0 and a minute difference of -10, so false. A side that fails to parse stays
	 * at 0:00, so a blank start lets any valid end pass.
	 */
	private boolean isGreater(String end, String start) {
		int e_h = 0;
		int e_m = 0;
		int s_h = 0;
		int s_m = 0;

		// One Calendar is reused for both times; each side's fields are read right after its own
		// setTime, before the next parse overwrites them.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
			cal.setTime(sdf.parse(end));
			e_h = cal.get(Calendar.HOUR_OF_DAY);
			e_m = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("SettingPushPeriodActivity", "compareTime() " + e.getMessage());
		}
		try {
			cal.setTime(sdf.parse(start));
			s_h = cal.get(Calendar.HOUR_OF_DAY);
			s_m = cal.get(Calendar.MINUTE);
		} catch (Exception e) {
			Log.e("SettingPushPeriodActivity", "compareTime() " + e.getMessage());
		}
		if (e_h - s_h > 0 || (e_h - s_h == 0 && e_m - s_m >= 0)) {
			return true;
		}

		return false;

	}

	// bitvalue holds one '0'/'1' character per day, Monday first
	private void setWorkdayDefaultValue(String bitvalue) {
		// One character is read per index. For "1100100", Monday, Tuesday and Friday are selected.
		// Any character other than "1", and any index past the end of a short or null string,
		// gives false. Characters beyond the seventh are ignored.
		if (mSelectStates != null) {

			for(int i = 0; i < mSelectStates.length; i++){
				String value = "";
				if(bitvalue != null && i < bitvalue.length()){
					value = bitvalue.substring(i, i+1);
				}
				mSelectStates[i] = "1".equalsIgnoreCase(value);
			}

		}
	}

	private String getWorkday() {
		// Reads the live checkbox states first, so toggles made on this screen are part of the
		// encoded string.
		mSelectStates[0] = mMondayStatus.isChecked();
		mSelectStates[1] = mTuesdayStatus.isChecked();
		mSelectStates[2] = mWendayStatus.isChecked();
		mSelectStates[3] = mThurdayStatus.isChecked();
		mSelectStates[4] = mFridayStatus.isChecked();
		mSelectStates[5] = mSatdayStatus.isChecked();
		mSelectStates[6] = mSundayStatus.isChecked();
		StringBuffer strbuf = new StringBuffer();
		boolean value = false;
		if(mSelectStates != null){
			// Inverse of setWorkdayDefaultValue: Monday and Wednesday checked encode as "1010000",
			// always seven characters.
			for (int i = 0; i < mSelectStates.length; i++) {
				value = mSelectStates[i];
				if (value) {
					strbuf.append("1");
				} else {
					strbuf.append("0");
				}
			}
		}

		return strbuf.toString();
	}


	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        switch (keyCode) {
            // Back saves and finishes just like the header button. Returning true consumes the
            // key, so the default Back handling does not run as well.
            case KeyEvent.KEYCODE_BACK:
                saveSettings();

                exit();

                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// to judge the application is in background now, if true, it should go back to login interface
		if (isbackground) {
			isbackground = false;
			DialogUtil.showofflineLoginAlert(
					SettingPushPeriodActivity.this,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
									int whichButton) {

					}
				},3);
		}

	}

    @Override
    protected void onStop() {

        // Checked before super.onStop, while this activity is still stopping, to record whether
        // the whole app has gone to the background.
        if(!ActivityUtil.isAppOnForeground(this)) {
            isbackground = true;
        }
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate, so the shared list drops this instance when it
        // is destroyed.
        if(null != ActivityUtil.activityList) {
            ActivityUtil.activityList.remove(this);
        }
    }

}
