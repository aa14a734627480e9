/*
 * Static entry point for SMS and voice verification through SMSSDK. register stores the context
 * and keys and initialises the SDK, installing an EventHandler that posts each afterEvent callback
 * as a Message to a Handler backed by handleMessageSms. sendSms, sendVoice and verifyCode then
 * issue requests for +86 numbers, and results come back through onRsp, which reflectively calls a
 * static onResp(String) with a JSON errCode.
 */
package com.welmerex.smssdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class mobSdkEngine {
	public static handleMessageSms hMS = new handleMessageSms();
	public static EventHandler eventHandler;
	public static String api_key;
	public static String secret_key;
	private static Context mContext;
	private static OnSendMessageHandler osmHandler;

    //mContext和注册验证sdk必须要要传入：因为注册短信验证sdk的时候需要用到context
	public static void register(Context context,String key, String secret) {
		mContext = context;
		// A null or empty key or secret keeps the value from an earlier register call.
		if (null != key && key.length() > 0)
			api_key = key;
		if (null != secret && secret.length() > 0)
			secret_key = secret;
		initSDK(api_key, secret_key);
	}

	private static void initSDK(String appkey, String appsecret) {
		//注册验证码sdk
		SMSSDK.initSDK(mContext, appkey, appsecret, true);
		//用于处理短信验证事件的回调
		final Handler handler = new Handler(hMS);

		// 启动事件的监听，主要是获取验证码返回后的事件和校验验证码返回后对应的结果
		//在注册前必须new一个EventHandler用于注册的时候传入
		if (eventHandler != null)
			SMSSDK.unregisterEventHandler(eventHandler);
		// The earlier handler is unregistered just above, so repeated register calls don't deliver
		// each result twice; callbacks go to the Looper of the thread that called register.
		eventHandler = new EventHandler() {
			@Override
			public void afterEvent(int event, int result, Object data) {
				Message msg = new Message();
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				handler.sendMessage(msg);
			}
		};
		// 注册监听器
		SMSSDK.registerEventHandler(eventHandler);
	}
    
	// 请求发送短信验证码
	public static void sendSms(String phone) {
		SMSSDK.getVerificationCode("+86", phone.trim());
	}


    // 语音验证
	public static void sendVoice(String phone) {
		SMSSDK.getVoiceVerifyCode("+86", phone.trim());
	}

    // 提交验证码
	public static void verifyCode(String phone,String code) {
		SMSSDK.submitVerificationCode("+86", phone.trim(), code.trim());
	}

	
	public static void onRsp(int errCode) {
		JSONObject jsonRsp = new JSONObject();
		try {
			jsonRsp.put("errCode", errCode);
		} catch (JSONException e) {
		}
		try {
			// 反射机制
			String reflectClass = "com.welmerex.gaea.export.mob.ExmobiSdkMobEngine";
			Class<?> class_reflect = Class.forName(reflectClass);
			Method method_onResp = class_reflect.getMethod("onResp",
					new Class[] { String.class });
			method_onResp.setAccessible(true);
			// The class object is passed as target, which works because the method is static; any
			// failure is only printed.
			method_onResp.invoke(class_reflect, jsonRsp.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
