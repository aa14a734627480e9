package com.welmerex.mobileark.sso_v2;

/** Result of a token request: 0 with the token, -1 with the reason. */
public interface GetTokenListener {
	void finishCallBack(int resultCode, String resultMessage, String token);
}
