package com.sangfor.ssl.easyapp;

import com.sangfor.ssl.IVpnDelegate;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SSL VPN SDK's engine (no VPN gateway or tunnel is available here). It keeps the
 * state the SDK reports (0 not started, 2 initialised, 5 signed in) and answers through the
 * callback: init needs an address and port; login 0 needs the certificate file, 1 a name and
 * password, 2 an SMS code. No traffic is tunnelled.
 */
public class SangforNbAuth {

	private static final SangforNbAuth instance = new SangforNbAuth();

	private IVpnDelegate delegate;
	private final Map<String, String> params = new HashMap<String, String>();
	private int status = 0;
	private String error = "";

	public static SangforNbAuth getInstance_2() {
		return instance;
	}

	public void setDelegate(IVpnDelegate d) {
		delegate = d;
	}

	public void setLoginParam(String key, String value) {
		params.put(key, value);
	}

	private void callback(int result, int authType) {
		if (delegate != null) {
			delegate.vpnCallback(result, authType);
		}
	}

	public boolean vpnInit(long ip, int port) {
		if (ip == 0 || port <= 0 || port > 65535) {
			error = "bad gateway address";
			callback(-2, 0);
			return false;
		}
		status = 2;
		callback(1, -1);
		return true;
	}

	private boolean has(String key) {
		String v = params.get(key);
		return v != null && v.length() > 0;
	}

	public boolean vpnLogin(int authType) {
		if (status == 0) {
			error = "not initialised";
			return false;
		}
		boolean ok;
		switch (authType) {
		case 0:
			ok = has("CertAuth.Certs.P12File") && new File(params.get("CertAuth.Certs.P12File")).isFile();
			break;
		case 1:
			ok = has("NamePasswordAuth.name") && has("NamePasswordAuth.password");
			break;
		case 2:
			ok = has("Message.Auth.Code");
			break;
		default:
			ok = false;
			break;
		}
		if (ok) {
			status = 5;
			callback(2, 17);
		} else {
			error = "authentication failed";
			callback(-1, authType);
		}
		return true;
	}

	public boolean vpnLogout() {
		if (status != 5) {
			return false;
		}
		status = 2;
		return true;
	}

	public void vpnQuit() {
		status = 0;
	}

	public int vpnQueryStatus() {
		return status;
	}

	public String vpnGeterr() {
		return error;
	}

	public String vpnGetRndCode() {
		return "";
	}
}
