package com.huawei.hms.api;

import android.app.Activity;

/** Stand-in for the vendor services' availability check: nothing can be installed from here. */
public class HuaweiApiAvailability {
	private static final HuaweiApiAvailability instance = new HuaweiApiAvailability();

	public static HuaweiApiAvailability getInstance() {
		return instance;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public boolean resolveError(Activity activity, int errorCode, int requestCode) {
		return false;
	}
}
