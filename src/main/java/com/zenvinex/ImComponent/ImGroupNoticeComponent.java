/*
 * Exposes the group notice list as a script component. getView creates a
 * GroupNoticeComponentRelativeLayout on first use, wiring it with initView(this) and then
 * onCreate(null), and onResume, onPause and release forward to that layout once it exists. The
 * only command is "clear", which reports "true" or "false".
 */
package com.zenvinex.ImComponent;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.zenvinex.ImComponent.stub.Component;

public class ImGroupNoticeComponent extends Component {

	@Override
	public String get(String name) {
		return null;
	}

	@Override
	public void set(String name, String value) {}

	@Override
	public View getNativeView(View view) {
		return null;
	}

	@Override
	public void onResume() {
		if(layout!=null)
			layout.onResume();
	}
	
	@Override
	public void onPause() {
		if(layout!=null)
			layout.onPause();
	}

	@Override
	public void release() {
		// Destroys the layout but keeps the reference, so getView will not build a new one.
		if (layout != null) {
			layout.onDestroy();	
		}
	}

	@Override
	public View getView() {
		if (layout == null) {
			initComponentView();
		}
		return layout;
	}

	@Override
	public void setVisibility(Integer visibility) {
	}
	
	public void setNativeValue(String value) {
		super.helper_setValue(value);
	}

	public void getNativeValue() {
		
	}	

	public void updateConnectState() {
		
	}

	public void controlPlusSubMenu() {
		
	}

	public void onClick(View v) {
		
	}

	@Override
	public void onActivityResult(Integer requestCode, Integer resultCode, Object data) {
	}

	public void doTaskToBackEvent() {
		
	}

	public void onNewIntent(Intent intent) {
		
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		controlPlusSubMenu();
		return false;
	}

	private GroupNoticeComponentRelativeLayout layout;

	/**
	 * This order is required: initView must set the host activity before onCreate builds the
	 * adapter.
	 */
	private void initComponentView() {

		layout = new GroupNoticeComponentRelativeLayout(helper_getAndroidContext());

		layout.initView(this);

		onCreate();
	}

	public void onCreate() {

		if (layout != null) {
			layout.onCreate(null);
		}
	}

	@Override
	public String call(String functionName, String param1, String param2,
			String param3, String param4, String param5, String param6,
			String param7) {
		if (functionName != null && functionName.equals("clear")){
			boolean ret = clear();
			return String.valueOf(ret);
		}
		return null;
	}
	
	/**
	 * Returns false before getView has built the layout. Once it exists, onCreate has already run,
	 * so clearMessage has its adapter.
	 */
	private boolean clear() {
		if (layout == null) {
			return false;
		} else {
			return layout.clearMessage();
		}
	}
}
