package com.welmerex.gaea.export.mam;

import android.app.Activity;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's app-management export: it keeps the responses it is handed. */
public class ExMobMAMEngine {

	public static String clientId = "gaea-client";

	public static void openRemindUndo() { HostLog.add("ExMobMAMEngine", "openRemindUndo"); }
	public static void closeRemindUndo() { HostLog.add("ExMobMAMEngine", "closeRemindUndo"); }
	public static Activity getExmobiActivity() { return GaeaMain.getTopActivity(); }
	public static String getClientId() { return clientId; }
	public static void cleanExmobiData() { HostLog.add("ExMobMAMEngine", "cleanExmobiData"); }
	public static void onLoginResp(String r) { HostLog.add("ExMobMAMEngine", "onLoginResp " + r); }
	public static void onLogoutResp(String r) { HostLog.add("ExMobMAMEngine", "onLogoutResp " + r); }
	public static void unBindRsp(String r) { HostLog.add("ExMobMAMEngine", "unBindRsp " + r); }
	public static void checkAppInfoRsp(String r) { HostLog.add("ExMobMAMEngine", "checkAppInfoRsp " + r); }
	public static void getAppUpDateInfosResponse(String r) { HostLog.add("ExMobMAMEngine", "getAppUpDateInfosResponse " + r); }
}
