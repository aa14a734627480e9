package com.welmerex.gaea.client.os;

import android.content.Context;

/** Stand-in for the host's resource manager: a string resource by its name. */
public class ResMng {

	public static String getResString(String name, Context context) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? name : context.getString(id);
	}
}
