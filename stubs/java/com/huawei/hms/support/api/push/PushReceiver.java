package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the vendor push service's receiver (the service itself is not on this device).
 * It turns the service's broadcasts into the calls below: ACTION_TOKEN (extra "token"),
 * ACTION_MESSAGE (extra "msg", bytes), ACTION_EVENT (extra "event", an Event name).
 */
public class PushReceiver extends BroadcastReceiver {

	public static final String ACTION_TOKEN = "com.huawei.hms.support.api.push.TOKEN";
	public static final String ACTION_MESSAGE = "com.huawei.hms.support.api.push.MESSAGE";
	public static final String ACTION_EVENT = "com.huawei.hms.support.api.push.EVENT";

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		if (ACTION_TOKEN.equals(intent.getAction())) {
			onToken(context, extras.getString("token"), extras);
		} else if (ACTION_MESSAGE.equals(intent.getAction())) {
			onPushMsg(context, extras.getByteArray("msg"), extras);
		} else if (ACTION_EVENT.equals(intent.getAction()) && extras.getString("event") != null) {
			onEvent(context, Event.valueOf(extras.getString("event")), extras);
		}
	}

	public void onToken(Context context, String token, Bundle extras) {
		onToken(context, token);
	}

	public void onToken(Context context, String token) {
	}

	public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
		return false;
	}

	public void onPushMsg(Context context, byte[] msg, String token) {
	}

	public void onEvent(Context context, Event event, Bundle extras) {
	}

	public void onPushState(Context context, boolean state) {
	}
}
