/*
 * Shows the about screen: it loads its layout and texts by resource name, fills the version line
 * with the installed software version, and closes without a transition when the header's left text
 * or the back key is pressed. It adds itself to ActivityUtil.activityList on create and removes
 * itself on destroy. When onStop finds the app has left the foreground, the next onRestart shows
 * the offline login alert.
 */
package com.welmerex.evvevik.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.DialogUtil;

public class CopyRightInfoActivity extends BaseActivity {
	/**
	 * Set by onStop when the app went to the background and cleared by the next onRestart, so the
	 * alert shows once per return.
	 */
	private boolean isbackground = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(),
				"R.layout.evvevik_layout_setting_copyright"));
		if (ActivityUtil.activityList != null) {
			ActivityUtil.activityList.add(this);
		}
		TextView headText = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text"));
		headText.setText(ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_menu_aboutus"));
		TextView headLeft = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.setting_text_left"));
		headLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});
		TextView version = (TextView) findViewById(ActivityUtil
				.getResourcesIdentifier(this, "R.id.current_version"));
		int versionStr = ActivityUtil.getResourcesIdentifier(this,
				"R.string.evvevik_setting_copyright_version");
		// The version resource is a format string, and getString puts the software version into
		// its placeholder.
		version.setText(this.getResources().getString(versionStr,
				ActivityUtil.getSoftwareVersion(this)));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
		}
		// Returns true for every key, so no key event, the back key included, reaches the base
		// class handler.
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (isbackground) {
			isbackground = false;
			android.content.DialogInterface.OnClickListener onCancel = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			};
			DialogUtil.showofflineLoginAlert(
					CopyRightInfoActivity.this,
					onCancel,
					3);
		}
	}

	@Override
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
