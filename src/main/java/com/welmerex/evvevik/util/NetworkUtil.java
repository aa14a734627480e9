package com.welmerex.evvevik.util;

import android.content.Context;

import com.welmerex.evvevik.service.MailService;

/**
 * Network state for the screens and services; the check itself is MailService's.
 */
public class NetworkUtil {

	public static boolean isNetworkAvailable(Context context) {
		return MailService.isNetworkAvailable(context);
	}
}
