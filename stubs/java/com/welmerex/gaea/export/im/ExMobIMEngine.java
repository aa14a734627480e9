package com.welmerex.gaea.export.im;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's script export that the module calls back; it keeps what it is handed. */
public class ExMobIMEngine {

	public static void onRefreshResp(Integer count) {
		HostLog.add("ExMobIMEngine", "onRefreshResp " + count);
	}

	public static void notifyUnReadNumChange(Integer count) {
		HostLog.add("ExMobIMEngine", "notifyUnReadNumChange " + count);
	}
}
