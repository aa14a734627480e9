/*
 * Handles the MobileArk connect-response broadcast for the SSO agent. It acts only while the
 * shared _ArkSSOAgent is waiting or one of the static flags is false, and only when the decoded
 * appid matches this app's package. A getkeyandpath response stores keys and file paths on the
 * agent and completes its callback. A savefile response resumes the pending register or setting
 * step on code 0 or fails it, then sets the flag back to true.
 */
package com.welmerex.mobiark.sso_v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.mobileark.common.util.Utils;

/**
 * 广播接收器，MobileArk广播之后被响应，设置密钥并回调回应给SSO
 * 
 */
public class SsoArkConnectReceiver extends BroadcastReceiver{

	private final String TAG = SsoArkConnectReceiver.class.getSimpleName();
	// 标识 注册 对xml执行的操作是否已完成
	public static boolean hasRegister = true;
	
	//标识 获取服务器设置 对xml执行的操作是否已完成
	public static boolean hasSetting = true;
	 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "receiver action="+intent.getAction());
		_ArkSSOAgent ssoAgent =_ArkSSOAgent.getInstance(context);
		// Broadcasts arriving when nothing is pending are ignored, as are those whose decoded
		// resultcode is null or blank.
		if( ssoAgent.waiting == true || hasRegister == false || hasSetting == false){
			String code = Utils.base64Decode(intent.getStringExtra("resultcode"));
			if(code == null || code.trim().length() == 0){
				return;
			}
			
			if("com.welmerex.mobileark.sso_v2.connect.rsp".equals(intent.getAction())){
				String appid = intent.getStringExtra("appid");
				Log.i(TAG, "receiver appidbase64=" + appid);
				appid = Utils.base64Decode(appid);
				Log.i(TAG, "receiver appid=" + appid);
				// Case-insensitive match on this app's package name; a response carrying another
				// appid is only logged.
				if(context.getApplicationInfo().packageName.equalsIgnoreCase(appid)){
					
					if(Utils.base64Decode(intent.getStringExtra("action")).equals("getkeyandpath")){
						String message = intent.getStringExtra("resultmessage");
						ssoAgent.HEX = Utils.base64Decode(intent.getStringExtra("HEX"));
						ssoAgent.PWD = Utils.base64Decode(intent.getStringExtra("PWD"));
						ssoAgent.registerPath = Utils.base64Decode(intent.getStringExtra("registerpath"));
						ssoAgent.settingPath = Utils.base64Decode(intent.getStringExtra("settingpath"));		
						Log.e(TAG,"SSOCONNECT code= "+code);
						Log.e(TAG,"SSOCONNECT message= "+Utils.base64Decode(message));
						// Code 0 maps to 0 and anything else to -1; message is passed on still
						// Base64 encoded, and only the log line decodes it.
						ssoAgent.finishCallBack(code.equals("0")?0:-1, message, 0);
						
					}
					if(Utils.base64Decode(intent.getStringExtra("action")).equals("savefile")){	
						// When both flags are false, one savefile response resumes or fails both
						// the register and the setting steps with the same code.
						if(hasRegister == false ){
							if(code.equals("0")){
								ssoAgent.continueRe();
							}else{
								Log.e(TAG,"SSOCONNECT code= "+code);
								Log.e(TAG,"SSOCONNECT message= "+Utils.base64Decode(intent.getStringExtra("resultmessage")));
								ssoAgent.finishCallBack(-1, context.getResources().getString(Utils.getResourcesIdentifier(context, "R.string.sso_agent_get_register_failed")), 1);
							}
							hasRegister = true;
						}
						if(hasSetting == false ){
							if(code.equals("0")){
								ssoAgent.continueSe();
							}else{
								Log.e(TAG,"SSOCONNECT code= "+code);
								Log.e(TAG,"SSOCONNECT message= "+Utils.base64Decode(intent.getStringExtra("resultmessage")));
								ssoAgent.finishCallBack(-1, context.getResources().getString(Utils.getResourcesIdentifier(context, "R.string.sso_agent_get_register_failed")), 1);
							}
							hasSetting = true;
						}
					}
					
				}else{
					Log.e(TAG, "appid= "+appid);
				}
			}
		}
	}

}
