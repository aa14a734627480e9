/*
 * Accepts only broadcasts carrying this app's own action, then routes the PushMessage by
 * messageeven to one of three empty hooks that a subclass overrides. PushManager's TCP channel
 * sends these broadcasts with messageeven 1.
 */
package com.welmerex.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushes that the channels rebroadcast as "&lt;package&gt;.com.welmerex.sdk.push.message"
 * (extra "pushmessageinfo") and hands each to the method of its kind.
 */
public class MessageChannelEventBReceiver extends BroadcastReceiver {

	public static final String ACTION_SUFFIX = ".com.welmerex.sdk.push.message";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast with another package's action, or with no action at all, is dropped, because
		// equals gives false for null.
		if (!(context.getPackageName() + ACTION_SUFFIX).equals(intent.getAction())) {
			return;
		}
		Object info = intent.getSerializableExtra("pushmessageinfo");
		if (!(info instanceof PushMessage)) {
			return;
		}
		PushMessage message = (PushMessage) info;
		// Any value other than 1 to 3 is ignored.
		switch (message.getMessageeven()) {
		case 1:
			onReceivePassThroughMessage(context, message);
			break;
		case 2:
			onNotificationMessageClicked(context, message);
			break;
		case 3:
			onNotificationMessageArrived(context, message);
			break;
		default:
			break;
		}
	}

	public void onReceivePassThroughMessage(Context context, PushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, PushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, PushMessage message) {
	}
}
