package com.welmerex.rtc.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Builds the new-message notification on the IM channel.
 */
public class NotificationUtil {
	static final String CHANNEL_ID = "fhim_messages";

	/**
	 * defaults carries the alert kinds (sound, vibration, lights); with vibrateFlag the
	 * notification alerts only the first time it is shown under its id.
	 */
	public static Notification buildNotification(Context context, int smallIcon, int defaults, boolean vibrateFlag,
			String ticker, String title, String text, Bitmap largeIcon, PendingIntent intent) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM",
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(smallIcon).setTicker(ticker).setContentTitle(title).setContentText(text)
				.setWhen(System.currentTimeMillis()).setDefaults(defaults).setOnlyAlertOnce(vibrateFlag)
				.setContentIntent(intent);
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		return builder.build();
	}
}
