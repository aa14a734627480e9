package com.welmerex.gaea.export.sangforvpn;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExmobiSdkSanforVpnEngine {

	public static void onvpnCallback(Integer status) {
		HostLog.add("ExmobiSdkSanforVpnEngine", "onvpnCallback " + status);
	}

	public static void onvpnStopCallback(Integer status) {
		HostLog.add("ExmobiSdkSanforVpnEngine", "onvpnStopCallback " + status);
	}
}
