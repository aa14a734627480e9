package com.sangfor.vpn;

/**
 * Stand-in for the SSL-VPN SDK's callback interface (the vendor SDK is not available here; see
 * README). Only the members the mail module calls.
 */
public interface IVpnDelegate {

	void vpnCallback(int resultCode, int authType);

	void vpnRndCodeCallback(byte[] data);
}
