package com.welmerex.imsdk;

import android.content.Context;

/**
 * Resource lookup by the name form "R.type.name".
 */
public class Utils {

	public static int getResourcesIdentifier(Context context, String tag) {
		if (context == null || tag == null) {
			return 0;
		}
		String[] sp = tag.trim().split("\\.");
		if (sp.length != 3) {
			return 0;
		}
		return context.getResources().getIdentifier(sp[2], sp[1], context.getApplicationInfo().packageName);
	}
}
