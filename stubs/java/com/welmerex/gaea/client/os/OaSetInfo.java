package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the host's client settings: how a push is announced, and which push channels,
 * location and QQ app id the host is set up with. Read from the preferences "gaea_settings".
 */
public class OaSetInfo {

	public enum PushManner {
		Vibrate, Ring, Mute, RingAndVibrate
	}

	public PushManner pushManner = PushManner.Ring;
	public boolean isOpenLbs;
	public boolean isUseHWPush;
	public boolean isUseMIPush;
	public String qq_appid = "";

	static OaSetInfo read(Context context) {
		OaSetInfo info = new OaSetInfo();
		SharedPreferences sp = context.getSharedPreferences("gaea_settings", Context.MODE_PRIVATE);
		info.pushManner = PushManner.valueOf(sp.getString("pushManner", PushManner.Ring.name()));
		info.isOpenLbs = sp.getBoolean("isOpenLbs", false);
		info.isUseHWPush = sp.getBoolean("isUseHWPush", false);
		info.isUseMIPush = sp.getBoolean("isUseMIPush", false);
		info.qq_appid = sp.getString("qq_appid", "");
		return info;
	}
}
