package com.welmerex.evvevik.main;

import android.content.Context;

/**
 * The application context and the account signed in now, for code that has no context of its
 * own (handlers, managers). Global.initManager initialises it.
 */
public class Current {

	private static Current instance;

	private Context applicationContext;
	private String account;

	public static synchronized Current getInstance() {
		if (instance == null) {
			instance = new Current();
		}
		return instance;
	}

	public void init(Context context) {
		applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public Context getApplicationContext() {
		return applicationContext;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
