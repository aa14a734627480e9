/*
 * Turns JSON call requests into explicit intents that open a voice or video call screen. The two
 * make methods parse nickName and voipId, then pass them to callVoIPAction. callVoIPAction sets
 * the static VoIPCallHelper.mHandlerVideoCall flag before the screen starts.
 */
package com.welmerex.exmobi.video.sdk.ui.voip;

import android.content.Context;
import android.content.Intent;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：音视频引擎
 *
 * 系统名称：视频/音频通话的UI
 *
 */
public class SdkVoidEngine{

	/**
	 * 方法名称：makeVoiceCall
	 * 功能描述：通过SDK调用语音通话
	 * 参数： context: context对象 ，jsonObj:语音呼叫所需的信息
	 */
	public static void makeVoiceCall(Context context,String jsonObj) {
		// Any parse failure, including a missing key, is swallowed, so no call starts.
		try {
			JSONObject json = new JSONObject(jsonObj);
			String nickName = json.getString("nickName");
			String voipId = json.getString("voipId");
			// Uses the CallType constant at index 0 of its declaration order; callVoIPAction opens
			// the video screen only if that constant is VIDEO.
			callVoIPAction(context, ECVoIPCallManager.CallType.values()[0], nickName, voipId, false);
		} catch (JSONException e) {}
	}

	/**
	 * 方法名称：makeVideoCall
	 * 功能描述：通过SDK调用视频通话
	 * 参数：context: context对象，jsonObj:视频呼叫所需的信息
	 */
	public static void makeVideoCall(Context context,String jsonObj) {
		JSONObject json = null;
		try {
			// Unparsable text is logged and the call is dropped.
			json = new JSONObject(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// A missing nickName leaves an empty string; a missing voipId ends the call without
		// starting it.
		String nickName = "";
		try {
			nickName = json.getString("nickName");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String voipId = "";
		try {
			voipId = json.getString("voipId");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		callVoIPAction(context, ECVoIPCallManager.CallType.values()[1], nickName, voipId, false);
	}

	/**
	 * 方法名称：callVoIPAction
	 * 功能描述：通过voip呼叫类型判断呼叫的类型，发起音视频流程
	 * 参数：ctx：context对象，callType：电话呼叫类型，nickName：个人昵称，contactId：联系人
	 *      isDialnum:为true时标记为视频回馈呼叫
	 */
	public static void callVoIPAction(Context ctx, ECVoIPCallManager.CallType callType, String nickName, String contactId, boolean isDialnum) {
		// The voice screen is the default; only VIDEO replaces it.
		Intent intent = new Intent(ctx, VoIPCallActivity.class);
		if (callType == ECVoIPCallManager.CallType.VIDEO) {
			intent = new Intent(ctx, VideoActivity.class);
			// The shared flag is set before the activity starts, so it matches this call.
			VoIPCallHelper.mHandlerVideoCall = true;
		}else{
			VoIPCallHelper.mHandlerVideoCall = false;
		}

		intent.putExtra("con.welmerex.exmobi.VoIP_CALL_NAME", nickName);
		intent.putExtra("con.welmerex.exmobi.VoIP_CALL_NUMBER", contactId);
		// The enum goes in as a Serializable extra.
		intent.putExtra("com.ccp.phone.call_type", callType);
		intent.putExtra("con.welmerex.exmobi.VoIP_OUTGOING_CALL", true);
		if(isDialnum){
			intent.putExtra("con.welmerex.exmobi.intent.ACTION_VIDEO_CALLBACK", true);
		}
		ctx.startActivity(intent);
	}

	/**
	 * 方法名称：startCallActivity
	 * 功能描述：为其他呼叫提供接口，通过上下文环境对intent设置模式，跳转到语音通话界面
	 * 参数： context, 上下文环境 ，intent, 在通话中的连接 activity
	 */
	public static void startCallActivity(Context context, Intent intent) {
		Intent callIntent = new Intent(context, VoIPCallActivity.class);
		// NEW_TASK lets a non-activity context, such as a service, start the screen.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Only the extras are copied; the given intent's own component and action are ignored.
		callIntent.putExtras(intent);
		context.startActivity(callIntent);
	}
}
