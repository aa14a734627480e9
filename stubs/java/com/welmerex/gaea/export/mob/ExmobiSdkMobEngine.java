package com.welmerex.gaea.export.mob;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExmobiSdkMobEngine {

	public static void onResp(String json) {
		HostLog.add("ExmobiSdkMobEngine", json);
	}
}
