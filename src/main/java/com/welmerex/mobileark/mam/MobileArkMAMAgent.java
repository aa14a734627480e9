/*
 * Keeps one shared instance that wraps a _ArkMAMAgent fetched with the Context of the first
 * getInstance call, and passes each call straight through to it; the wrapper holds no other state.
 */
package com.welmerex.mobileark.mam;

import android.content.Context;

import com.welmerex.mobiark.mam._ArkMAMAgent;

public class MobileArkMAMAgent {

	private _ArkMAMAgent _mamAgent;
	
	/**
	 * Later calls return the existing instance and ignore their Context argument.
	 */
	public static MobileArkMAMAgent getInstance(Context context){
		if (mInstance == null) {
			mInstance = new MobileArkMAMAgent(context);
		}
		return mInstance;
	}
	
	private static MobileArkMAMAgent mInstance;
	private MobileArkMAMAgent(){}
	private MobileArkMAMAgent(Context context){
		_mamAgent = _ArkMAMAgent.getInstance(context);
	}
	
	/**
	 * 设置MobileArk包名
	 * 
	 * @param packageName
	 */
	public void setMobilearkPackagename(String packageName) {
		_mamAgent.setMobilearkPackagename(packageName);
	}
	
	/**
	 * 初始化mam。
	 * 
	 * @param listener
	 */
	public void initMAMAgent(MAMStatusListener listener){
		_mamAgent.initMAMAgent(listener);
	}
	
	/**
	 * 检查app版本
	 * 
	 * @param appId appid
	 * @param appVersion app版本
	 * @param listener
	 */
	public void checkAppVersion(String appId, String appVersion, CheckAppVersionListener listener){
		// The third argument is always the fixed string "2"; callers cannot change it.
		_mamAgent.checkAppVersion(appId, appVersion, "2", listener);
	}
}
