/*
 * Launches a speech-recognition dialog and reports its outcome back to a host class. init stores a
 * context and a key pair in static fields. startVoice parses an optional JSON options string,
 * fills in defaults, and starts BaiduVoiceTransparentActivity with the options both as intent
 * extras and in Constant's static fields. voiceRsp sends the result back as a JSON string through
 * a static onRecordResp method found by reflection. init must run before startVoice, which reads
 * mContext and the keys that init sets.
 */
package com.welmerex.voicesdk.baiduvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduVoiceSdkEngine {

	private static BaiduASRDigitalDialog mDialog = null;
	private static Context mContext;
	private static String mApiKey;
	private static String mSecretKey;

	public static void init(Context context, String apiKey, String secretKey) {
		mContext = context;
		// Empty keys keep the built-in ones.
		mApiKey = (apiKey != null && apiKey.length() > 0) ? apiKey : "YOUR_API_KEY";
		mSecretKey = (secretKey != null && secretKey.length() > 0) ? secretKey : "YOUR_SECRET_KEY";
	}
	
	/**
	 * Packs the code and text as {"errCode":...,"result":...} and calls onRecordResp(String) on
	 * the class named by classpath; the receiver argument is ignored for a static method. Any
	 * failure to find or call the method is printed and swallowed, so callers never see an
	 * exception from here.
	 */
	public static void voiceRsp(int errCode,String result) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("errCode", errCode);
			jsonObject.put("result", result);
		} catch (JSONException e) {

		}
		try {
			String classpath = "com.welmerex.gaea.export.baiduvoice.ExmobiSdkBaiduVoiceEngine";
			Class<?> engineClass = Class.forName(classpath);
			Method method_onRecordResp = engineClass.getMethod("onRecordResp", String.class);
			method_onRecordResp.setAccessible(true);
			method_onRecordResp.invoke(engineClass, jsonObject.toString());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	

	public static void startVoice(String val) {

		JSONObject jo = null;

		// A null, empty or unparsable val leaves jo null, so each option below keeps its default.
		if (val != null && val.length() > 0) {
			try {
				jo = new JSONObject(val);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		// Each key is read on its own, and a missing key throws JSONException, which resets only
		// that option: for {"theme":"red_deep"}, language stays cmn-Hans-CN and prop stays input.
		String mode = "cmn-Hans-CN";
		if (jo != null) {
			try {
				mode = jo.getString("language");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		String prop = "input";
		if (jo != null) {
			try {
				prop = jo.getString("prop");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		String prompt = "请等待";
		if (jo != null) {
			try {
				prompt = jo.getString("prompt");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		String theme = "blue_light";
		if (jo != null) {
			try {
				theme = jo.getString("theme");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		String description = "";
		if (jo != null) {
			try {
				description = jo.getString("description");
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		Bundle params = new Bundle();
		// Unrecognised names fall back to default codes inside Constant rather than failing.
		final int language = Constant.getLanguage(mode);
		final int propInt = Constant.getProp(prop);
		final int themeInt = Constant.getDialogTheme(theme);

		Intent intent = new Intent(mContext,
				BaiduVoiceTransparentActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, such as an application context.
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// The Constant fields hold the language as its int code, while the "language" extra
		// carries the original tag string.
		Constant.apiKey = mApiKey;
		Constant.secretKey = mSecretKey;
		Constant.language = language;
		Constant.prop = propInt;
		Constant.prompt = prompt;
		Constant.description = description;
		Constant.theme = themeInt;

		intent.putExtra("apiKey", mApiKey);
		intent.putExtra("secretKey", mSecretKey);
		intent.putExtra("language", mode);
		intent.putExtra("prop", propInt);
		intent.putExtra("prompt", prompt);
		intent.putExtra("description", description);
		intent.putExtra("theme", themeInt);

		mContext.startActivity(intent);

	}

	public static void onDestroy() {

	}
}
