/*
 * Lazily created singleton that removes the IM message notification from the status bar; it does
 * nothing while CCPAppManager has no context.
 */
package com.welmerex.speedtong.im.common.utils;

import android.app.NotificationManager;
import android.content.Context;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

/** The IM message notification. */
public class ECNotificationManager {
	/**
	 * cancel removes only a notification posted under this same id.
	 */
	public static final int NOTIFY_ID = 0x9200;
	private static ECNotificationManager instance;

	public static synchronized ECNotificationManager getInstance() {
		if (instance == null) {
			instance = new ECNotificationManager();
		}
		return instance;
	}

	public void forceCancelNotification() {
		Context ctx = CCPAppManager.getContext();
		if (ctx != null) {
			((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
		}
	}
}
