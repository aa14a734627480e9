package com.welmerex.mobileark.mam;

/** Result of MobileArkMAMAgent.initMAMAgent: 0 connected, -1 with the reason. */
public interface MAMStatusListener {
	void finishCallBack(int resultCode, String resultMessage);
}
