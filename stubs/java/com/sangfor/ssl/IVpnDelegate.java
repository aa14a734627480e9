package com.sangfor.ssl;

/**
 * Stand-in for the SSL VPN SDK's callback (the SDK and its gateway are not available here).
 * vpnCallback results: 1 init done, -2 init failed, 2 an auth step done (authType 17 = all done,
 * 2 = SMS code needed), -1 auth failed, 3 logged out.
 */
public interface IVpnDelegate {
	void vpnCallback(int result, int authType);

	void vpnRndCodeCallback(byte[] rndCode);

	void reloginCallback(int status, int result);
}
