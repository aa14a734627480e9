package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the mail module calls back; it keeps what it is handed. */
public class JSPMailSyncMailAddress {

	public static void finishCallBack(boolean success, String result) {
		HostLog.add("JSPMailSyncMailAddress", success + " " + result);
	}
}
