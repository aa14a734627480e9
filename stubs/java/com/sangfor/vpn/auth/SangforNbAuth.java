package com.sangfor.vpn.auth;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;

import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;

/**
 * Plain stand-in for the SSL-VPN SDK (the vendor SDK is not available and no VPN is built here;
 * see README). It keeps the login parameters, refuses to open a tunnel (vpnInit and vpnLogin
 * answer false, vpnGeterr tells why) and reports status 0, not connected.
 */
public class SangforNbAuth {

	private static SangforNbAuth instance;

	private final Map<String, String> loginParams = new HashMap<String, String>();
	private IVpnDelegate delegate;

	public static synchronized SangforNbAuth getInstance() {
		if (instance == null) {
			instance = new SangforNbAuth();
		}
		return instance;
	}

	public void init(Context context, IVpnDelegate delegate) throws SFException {
		if (context == null) {
			throw new SFException("context is null");
		}
		this.delegate = delegate;
	}

	public boolean vpnInit(long host, int port) {
		return false;
	}

	public String vpnGeterr() {
		return "no SSL-VPN in this build";
	}

	public int vpnQueryStatus() {
		return 0;
	}

	public void setLoginParam(String key, String value) {
		loginParams.put(key, value);
	}

	public boolean vpnLogin(int authType) {
		return false;
	}

	public void vpnLogout() {
		loginParams.clear();
	}

	public void vpnQuit() {
		loginParams.clear();
		delegate = null;
	}
}
