package com.welmerex.mobileark.mam;

/** Result of MobileArkMAMAgent.checkAppVersion: 0 with the server's answer, -1 with the reason. */
public interface CheckAppVersionListener {
	void finishCallBack(int resultCode, String resultMessage, String updateFlag, String downloadUrl,
			String fileSize, String description);
}
