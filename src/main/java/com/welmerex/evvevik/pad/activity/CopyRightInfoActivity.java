package com.welmerex.evvevik.pad.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welmerex.evvevik.BaseActivity;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.DialogUtil;

public class CopyRightInfoActivity extends BaseActivity {

	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout and view ids are looked up by resource name at run time through ActivityUtil, not
		// through generated R constants.
		setContentView(ActivityUtil.getResourcesIdentifier(getApplicationContext(), "R.layout.evvevik_layout_setting_copyright"));
		if(ActivityUtil.activityList!=null){
			ActivityUtil.activityList.add(this);
		}
		TextView gohead = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text"));
		gohead.setText(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_copyright_info"));
		
		TextView goback = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.setting_text_left"));
		goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Passing zero for both animations closes the screen with no transition, the same
				// way the back key does.
				overridePendingTransition(0, 0);
			}
		});
		
		TextView version = (TextView)findViewById(ActivityUtil.getResourcesIdentifier(this, "R.id.current_version"));
		String versionStr = getResources().getString(ActivityUtil.getResourcesIdentifier(this, "R.string.evvevik_setting_copyright_version"),ActivityUtil.getSoftwareVersion(this));
		version.setText(versionStr);
	}

	// Back key closes the screen without animation; all keys are consumed
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, 0);
	    }
		return true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared before the alert is shown, so one trip to the background produces
		// exactly one alert on return.
		if(isbackground){
    		isbackground = false;
    		DialogUtil.showofflineLoginAlert(this, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			} 
    		},3);
    	}
	}
	
	@Override
	protected void onStop() {
		if(!ActivityUtil.isAppOnForeground(this)){
    		isbackground = true;
    	}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(ActivityUtil.activityList!=null){
			ActivityUtil.activityList.remove(this);
		}
	}
}
