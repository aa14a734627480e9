package com.welmerex.gaea.client.os;

import android.content.Context;

/** Stand-in for the host's constants: the package the host runs as. */
public class AppConstant {

	public static String getProjectPackage(Context context) {
		return context.getPackageName();
	}
}
