package com.welmerex.gaea.export.geetest;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExmobiSdkGeeEngine {

	public static void setShowResponse(Integer code, String challenge, String validate, String seccode) {
		HostLog.add("ExmobiSdkGeeEngine", code + " " + challenge + " " + validate + " " + seccode);
	}
}
