package com.welmerex.evvevik.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.service.BGMailReceiveService;
import com.welmerex.evvevik.service.TCPPushService;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;

/**
 * The mail module's broadcasts (actions are prefixed with the package name):
 * .evvevik.tcp.timer, the TCP push alarm that TCPPushEventHandler.setTimer arms, lets
 * TCPPushService check its connection; .pns.push, a message the TCP push connection received,
 * starts BGMailReceiveService with its messagecontent; .bomb wipes the local mail data;
 * .openmessage, the click on a new-mail notification, opens the mail screens.
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String pkg = context.getApplicationInfo().packageName;
		Log.d("MessageReceiver: " + action);
		if ((pkg + ".evvevik.tcp.timer").equals(action)) {
			Intent service = new Intent(context, TCPPushService.class);
			service.putExtra("com.welmerex.timer", true);
			context.startService(service);
		} else if ((pkg + ".pns.push").equals(action)) {
			Intent service = new Intent(context, BGMailReceiveService.class);
			service.putExtra("messagecontent", intent.getStringExtra("messagecontent"));
			context.startService(service);
		} else if ((pkg + ".bomb").equals(action)) {
			final Context app = context.getApplicationContext();
			new Thread() {
				public void run() {
					Utils.processBom(app);
				}
			}.start();
		} else if ((pkg + ".openmessage").equals(action)) {
			PMailObject.getInstance().startMainView(context, false);
		}
	}
}
