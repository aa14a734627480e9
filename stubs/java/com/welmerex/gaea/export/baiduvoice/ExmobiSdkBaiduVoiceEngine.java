package com.welmerex.gaea.export.baiduvoice;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExmobiSdkBaiduVoiceEngine {

	public static void onRecordResp(String json) {
		HostLog.add("ExmobiSdkBaiduVoiceEngine", json);
	}
}
