package com.welmerex.client.gaea.exmobiqqsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in and share plug-in that the QQ facade reaches by name (the QQ SDK
 * and its service are not available here). A login with an app id signs in a local user with a
 * fresh access token; user info answers for that token only; a share is accepted while signed in.
 * Answers go back to the facade's ...Resp methods as JSON with "ret" 0 or an error code.
 */
public class SdkQQEngine {

	private static String appId;
	private static String appName;
	private static String token;
	private static String openId;

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setContext(Context context) {
	}

	public static void init() {
	}

	public static void setAppName(String name) {
		appName = name;
	}

	public static void login(String id) {
		String useId = id != null && id.length() > 0 ? id : appId;
		if (useId == null || useId.length() == 0 || useId.startsWith("YOUR_")) {
			reply("onLoginResp", answer(100001, "no app id"));
			return;
		}
		token = UUID.randomUUID().toString().replace("-", "");
		openId = UUID.nameUUIDFromBytes(useId.getBytes()).toString().replace("-", "").toUpperCase();
		try {
			JSONObject o = new JSONObject(answer(0, ""));
			o.put("access_token", token).put("openid", openId).put("expires_in", 7776000);
			reply("onLoginResp", o.toString());
		} catch (Exception e) {
			reply("onLoginResp", answer(-1, e.toString()));
		}
	}

	public static void logout() {
		token = null;
		openId = null;
	}

	public static Boolean isLogin() {
		return token != null;
	}

	public static void getUserInfo(String accessToken) {
		if (token == null || !token.equals(accessToken)) {
			reply("getUserInfoResp", answer(100030, "token not valid"));
			return;
		}
		try {
			JSONObject o = new JSONObject(answer(0, ""));
			o.put("openid", openId).put("nickname", (appName == null ? "" : appName + " ") + "user");
			reply("getUserInfoResp", o.toString());
		} catch (Exception e) {
			reply("getUserInfoResp", answer(-1, e.toString()));
		}
	}

	public static void onActivityResult(Integer requestCode, Integer resultCode, Intent data) {
	}

	public static void shareQQMessage(String json, String image, Integer type, String title, String url, String description) {
		reply("shareQQMessageResp", token != null ? answer(0, "shared") : answer(100030, "not signed in"));
	}

	/** Hands a JSON answer to the facade's static method of that name. */
	private static void reply(String method, String json) {
		try {
			Class.forName("com.welmerex.gaea.export.qq.ExmobiSdkQQEngine").getMethod(method, String.class).invoke(null, json);
		} catch (Exception e) {
			android.util.Log.e("SdkQQEngine", method + " failed: " + e);
		}
	}

	private static String answer(int ret, String msg) {
		try {
			return new JSONObject().put("ret", ret).put("msg", msg).toString();
		} catch (Exception e) {
			return "{\"ret\":-1}";
		}
	}
}
