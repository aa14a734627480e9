/*
 * Reads the current connection for reporting: the network kind from ConnectivityManager, the first
 * IPv4 address from the Java network interfaces, and the WIFI name from WifiManager. Each method
 * falls back to "none" or an empty string when the service or the data is missing.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 当前网络类型、本机 IP 与 WIFI 名称，随登录与更新列表请求上报
 */
public class NetworkUtil {

	/** "wifi"、"mobile" 或 "none" */
	public static String getCurrentNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Any connected type other than WIFI, ethernet included, reports as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** 第一个非回环 IPv4 地址，没有为空串 */
	public static String getClientIp(Context context) {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// A 4-byte address is IPv4. Interfaces are walked in enumeration order and the
					// first match wins.
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			L.e("NetworkUtil", "getClientIp: " + e);
		}
		return "";
	}

	/** 连接的 WIFI 名称（不带引号），未连 WIFI 为空串 */
	public static String getWifiSSID(Context context) {
		if (!"wifi".equals(getCurrentNetwork(context))) {
			return "";
		}
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// Quotes are stripped because getSSID wraps a readable network name in double quotes.
		return ssid == null ? "" : ssid.replace("\"", "");
	}
}
