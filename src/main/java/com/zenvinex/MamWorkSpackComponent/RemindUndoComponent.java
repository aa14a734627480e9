/*
 * Hosts the pending-reminder screen as a plugin component. `getView` builds a
 * `RemindUndoRelativeLayout` on first call, links it back to this component, and runs only its
 * `onCreate` step. Resume, pause, key-up and release are forwarded only after that.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenvinex.MamWorkSpackComponent.stub.Component;

/**
 * 待办消息
 *
 */
public class RemindUndoComponent extends Component{

	/**
	 * Stays null until `getView` runs; the lifecycle forwards skip it while it is null.
	 */
	RemindUndoRelativeLayout layout = null;
	/**
	 * 加载插件出现错误的消息通知
	 */
	public String onmpluserror_ = "";
	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		if(layout!=null){
			layout.onDestroy();
		}
		
	}

	/**
	 * 返回视图
	 */
	@Override
	public View getView() {
		if(layout ==null)
		{
			initComponentView();
		}
		return layout;
	}
	
	@Override
	public String get(String cmd) {
		return null;
	}

	@Override
	public void set(String cmd, String value) {
		// Every command is ignored, unlike the work-package component, which stores onmpluserror.
		return ;
	}

	@Override
	public String call(String functionName, String param1, String param2,
			String param3, String param4, String param5, String param6, String param7) {
		return null;
	}
	
	public void onNotifyCallBack(String functionName,int errCode,String errMsg)
	{
		
	}
		
	/**
	 * 初始化Component的页面
	 */
	private void initComponentView(){
		layout = new RemindUndoRelativeLayout(super.helper_getAndroidContext());
		// The back-reference must be set before `onCreate` so that the layout already knows its
		// host component.
		layout.initView(this);
		
		onCreate();
	}
	
	public void onCreate() {
		if(layout!=null){
			layout.onCreate(null);
		}
	}
	
	public void closeWindow() {
		super.helper_closeWindow();
	}

	public void onNotifyCallBack(String voipId, boolean isReceiver) {
	}

	public void updateConnectState() {
	}

	public void onClick(View view) {
		
	}

	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onActivityResult(Integer requestCode, Integer resultCode,
			Object data) {
		
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public void setVisibility(Integer visibility) {
		
	}
	
	@Override
	public void onResume() {
		if(layout!=null){
			layout.onResume();
		}
		
	}
	
	@Override
	public void onPause() {
		if(layout!=null){
			layout.onPause();
		}
	}
	
	@Override
	public boolean onKeyUp(Integer keyCode, KeyEvent event) {
		if(layout!=null){
			// Before the view exists, key-up events are reported as not handled.
			return layout.onKeyUp(keyCode, event);
		}
		
		return false;
	}
}
