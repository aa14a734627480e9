package com.welmerex.gaea.export.accessauth;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExmobiSdkAccessAuthEngine {

	public static void setTokenResponse(Integer code, String message, String token, String expires) {
		HostLog.add("ExmobiSdkAccessAuthEngine", code + " " + message + " " + token + " " + expires);
	}
}
