/*
 * Handles connect-response broadcasts for the shared agent, and acts only while the agent is
 * waiting. Every extra arrives Base64-encoded. A reply is processed only if its result code is
 * non-blank, its action is the connect-response action and its decoded appid matches this app's
 * package name. A "getkeyandpath" success stores the decoded key, password and paths on the agent
 * and resumes it. A "savefile" success resumes the step chosen by the static type. Any other code
 * ends the flow through the agent's callback.
 */
package com.welmerex.mobiark.mam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.mobileark.common.util.Utils;

public class MAMArkConnectReceiver extends BroadcastReceiver {
	private final String TAG = MAMArkConnectReceiver.class.getSimpleName();

	/**
	 * Value 1 resumes through continueRe and 2 through continueGe; any other value makes a
	 * successful save reply do nothing.
	 */
	public static int type = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "receiver action=" + intent.getAction());
		final _ArkMAMAgent agent = _ArkMAMAgent.getInstance(context);
		// Replies that arrive when no request is pending are dropped.
		if (agent.waiting == true) {
			String resultcode = intent.getStringExtra("resultcode");
			resultcode = Utils.base64Decode(resultcode);
			if (resultcode != null && resultcode.trim().length() != 0) {
				if ("com.welmerex.mobileark.sso_v2.connect.rsp".equals(intent.getAction())) {
					String appid = intent.getStringExtra("appid");
					Log.i(TAG, "receiver appidbase64=" + appid);
					appid = Utils.base64Decode(appid);
					Log.i(TAG, "receiver appid=" + appid);
					if (context.getApplicationInfo().packageName.equalsIgnoreCase(appid)) {//两边包名一致
						String action = Utils.base64Decode(intent.getStringExtra("action"));
						//解码后
						if(action.equals("getkeyandpath")){
							if (resultcode.equals("0")) {
								// All four values are assigned before continueRe is called.
								agent.HEX = Utils.base64Decode(intent.getStringExtra("HEX"));
								agent.PWD = Utils.base64Decode(intent.getStringExtra("PWD"));
								agent.settingPath = Utils.base64Decode(intent.getStringExtra("settingpath"));
								agent.registerPath = Utils.base64Decode(intent.getStringExtra("registerpath"));
								agent.continueRe();
							} else {
								Log.e(TAG, "SSOCONNECT code= " + resultcode);
								Log.e(TAG, "SSOCONNECT message= " + Utils.base64Decode(intent.getStringExtra("resultmessage")));
								String msg = intent.getStringExtra("resultmessage");
								// This branch only runs for non-"0" codes, so ret is always -1
								// here.
								int ret = resultcode.equals("0") ? 0 : -1;
								agent.finishCallBack(ret, 1, msg);
							}
						}
						if (action.equals("savefile")) {
							if (resultcode.equals("0")) {
								switch (type) {
									case 1:
										agent.continueRe();
										break;
									case 2:
										agent.continueGe();
										break;
									default:
										break;
								}
							} else {
								Log.e(TAG, "SSOCONNECT code= " + resultcode);
								Log.e(TAG, "SSOCONNECT message= " + Utils.base64Decode(intent.getStringExtra("resultmessage")));
								String msg = intent.getStringExtra("resultmessage");
								int ret = resultcode.equals("0") ? 0 : -1;
								agent.finishCallBack(ret, 1, msg);
							}
						}
					} else {
						Log.e(TAG, "appid= " + appid);
					}
				}
			}
		}
	}
}
