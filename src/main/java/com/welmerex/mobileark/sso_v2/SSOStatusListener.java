package com.welmerex.mobileark.sso_v2;

/** Result of connecting single sign-on to the ark app: 0 connected, -1 with the reason. */
public interface SSOStatusListener {
	void finishCallBack(int resultCode, String resultMessage);
}
