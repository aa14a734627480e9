/*
 * Reads the active network once, when the object is built, and reports its APN name and whether
 * the JVM's http proxy properties are set. A new instance is needed to see a later network change.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 移动网络接入点：WAP 接入点时请求经其代理发出
 */
public class ApnManager {

	private final NetworkInfo info;

	public ApnManager(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		info = cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 接入点名，非移动网络为空串 */
	public String getApn() {
		if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE || info.getExtraInfo() == null) {
			return "";
		}
		return info.getExtraInfo().toLowerCase();
	}

	/** 移动网络且设有代理 */
	public boolean isWapNetwork() {
		// Needs a mobile APN, a non-empty proxy host and a proxy port property; the port's value
		// itself is not checked.
		return getApn().length() > 0 && getProxy() != null && getProxy().length() > 0 && getProxyPort() != null;
	}

	public String getProxy() {
		return System.getProperty("http.proxyHost");
	}

	public String getProxyPort() {
		return System.getProperty("http.proxyPort");
	}
}
