package com.sangfor.ssl;

import android.app.Application;
import android.content.Context;

import com.sangfor.ssl.easyapp.SangforNbAuth;

/** Stand-in for the SSL VPN SDK's set-up object: it gives the VPN engine its callback. */
public class SangforAuth {

	private static final SangforAuth instance = new SangforAuth();

	public static SangforAuth getInstance() {
		return instance;
	}

	public void init(Application application, Context context, IVpnDelegate delegate, int mode) throws SFException {
		if (delegate == null) {
			throw new SFException("no delegate");
		}
		SangforNbAuth.getInstance_2().setDelegate(delegate);
	}

	public void setLoginParam(String key, String value) {
		SangforNbAuth.getInstance_2().setLoginParam(key, value);
	}
}
