package com.welmerex.mobileark.sso_v2;

/** Result of a parameter request: 0 with the value, -1 with the reason. */
public interface GetParamListener {
	void finishCallBack(int resultCode, String resultMessage, String value);
}
