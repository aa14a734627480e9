package com.welmerex.gaea.export.ExmobiApp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's app-flavour app-management export: request heads, device type, responses. */
public class AppMAMEngine {

	/** Adds the host's request heads to the request's list, once: its package, the app flavour's login session. */
	public static void getHttpReqHead(ArrayList<Header> heads) {
		if (!heads.isEmpty()) {
			return;
		}
		Context c = GaeaMain.getContext();
		if (c != null) {
			heads.add(new BasicHeader("x-client-package", c.getPackageName()));
		}
		if (GlobalSet.getSESSIONID().length() > 0) {
			heads.add(new BasicHeader("Cookie", "sessionid=" + GlobalSet.getSESSIONID()));
		}
	}

	public static String getDeviceType() {
		Context c = GaeaMain.getContext();
		return c != null && c.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "pad" : "phone";
	}

	public static void getAppUpDateInfosResponse(String r) {
		HostLog.add("AppMAMEngine", "getAppUpDateInfosResponse " + r);
	}
}
