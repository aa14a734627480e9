package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the phone-vendor push SDK's receiver (the vendor's push service is not on this
 * device). It turns the service's broadcasts into the calls below: ACTION_MESSAGE with extra
 * "kind" (passthrough, clicked or arrived) and "message" (a MiPushMessage), ACTION_COMMAND with
 * "command" (a MiPushCommandMessage, the register result when kind is "register").
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION_MESSAGE = "com.xiaomi.mipush.sdk.MESSAGE";
	public static final String ACTION_COMMAND = "com.xiaomi.mipush.sdk.COMMAND";

	@Override
	public void onReceive(Context context, Intent intent) {
		String kind = intent.getStringExtra("kind");
		if (ACTION_MESSAGE.equals(intent.getAction())) {
			Object m = intent.getSerializableExtra("message");
			if (!(m instanceof MiPushMessage)) {
				return;
			}
			MiPushMessage message = (MiPushMessage) m;
			if ("clicked".equals(kind)) {
				onNotificationMessageClicked(context, message);
			} else if ("arrived".equals(kind)) {
				onNotificationMessageArrived(context, message);
			} else {
				onReceivePassThroughMessage(context, message);
			}
		} else if (ACTION_COMMAND.equals(intent.getAction())) {
			Object c = intent.getSerializableExtra("command");
			if (c instanceof MiPushCommandMessage) {
				if ("register".equals(kind)) {
					onReceiveRegisterResult(context, (MiPushCommandMessage) c);
				} else {
					onCommandResult(context, (MiPushCommandMessage) c);
				}
			}
		}
	}

	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
	}

	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
	}

	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}

	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
	}
}
