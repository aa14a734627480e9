/*
 * Hosts the work-package screen as a plugin component. `getView` builds a `WorkSpackFragment` on
 * first call, then runs its create, create-view and view-created steps in that order. `onResume`,
 * `onPause`, `onKeyUp` and `release` are passed on to it only once it exists. Error results go
 * back to script as a JSON string through the host's script-call helper.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.zenvinex.MamWorkSpackComponent.stub.Component;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作包
 */
public class MamWorkSpackComponent extends Component{
	
	/**
	 * Null until `getView` first runs; every lifecycle forward checks it, so calls made earlier do
	 * nothing.
	 */
	WorkSpackFragment layout = null;
	/**
	 * 加载插件出现错误的消息通知
	 */
	public String onmpluserror_ = "";
	/**
	 * Holds the view returned by `onCreateView` so that `onViewCreated` can receive it.
	 */
	View mContextView = null;
	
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
		//需要生成layout
		if(layout==null)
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
		// Only the "onmpluserror" command is stored; any other command is ignored.
		if("onmpluserror".equals(cmd)){
			onmpluserror_ = value;
		}
		return ;
	}

	@Override
	public String call(String functionName, String param1, String param2,
			String param3, String param4, String param5, String param6, String param7) {
		return null;
	}
	
	public void onNotifyCallBack(String functionName,int errCode,String errMsg)
	{
		// Builds the payload for the named script function, for example errCode 3 with errMsg "x"
		// gives {"errCode":3,"errMsg":"x"}. An empty errMsg leaves out the errMsg key, giving
		// {"errCode":3}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("errCode",errCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(errMsg))
		{
			try {
				obj.put("errMsg",errMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		super.helper_callJsFunctionScript(functionName,obj.toString());
	}
		
	/**
	 * 初始化Component的页面
	 */
	private void initComponentView(){
		layout = new WorkSpackFragment(super.helper_getAndroidContext());
		layout.initView(this);
		// The order matters: `onCreateView` must run before `onViewCreated`, or `mContextView` is
		// still null when it is passed on.
		onCreate();
		onCreateView();
		onViewCreated();
	}
	
	public void onCreate() {
		if(layout!=null)
		{
			layout.onCreate(null);
		}
	}
		
	public void onCreateView() {
		if(layout!=null)
		{
			mContextView = layout.onCreateView();
		}
	}
	
	public void onViewCreated() {
		if(layout!=null){
			layout.onViewCreated(mContextView, null);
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
			return layout.onKeyUp(keyCode, event);
		}
		return false;
	}
}
