/*
 * Handlers are called on the caller's thread before a request method returns, where the real SDK
 * answers asynchronously after contacting its service; initSDK here ignores warnOnReadContact.
 */
package cn.smssdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SMS verification SDK (its cloud, which texts or calls the code to the phone,
 * is not available here). It makes a random 4-digit code per number and, in place of the text or
 * call, shows it in a notification; submitting the code checks it (once). Without an app key every
 * request fails, as the cloud would refuse it.
 */
public class SMSSDK {

	private static final int EVENT_SUBMIT = 3;
	private static final int EVENT_GET_CODE = 2;
	private static final int EVENT_GET_VOICE_CODE = 8;
	private static final int RESULT_COMPLETE = -1;
	private static final int RESULT_ERROR = 0;

	private static Context context;
	private static String appKey;
	private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();

	public static void initSDK(Context ctx, String key, String secret, boolean warnOnReadContact) {
		context = ctx.getApplicationContext();
		appKey = key == null || key.length() == 0 || secret == null || secret.length() == 0 ? null : key;
	}

	public static synchronized void registerEventHandler(EventHandler h) {
		handlers.add(h);
	}

	public static synchronized void unregisterEventHandler(EventHandler h) {
		handlers.remove(h);
	}

	private static void send(int event, int result, Object data) {
		List<EventHandler> copy;
		synchronized (SMSSDK.class) {
			copy = new ArrayList<EventHandler>(handlers);
		}
		for (EventHandler h : copy) {
			h.afterEvent(event, result, data);
		}
	}

	public static void getVerificationCode(String country, String phone) {
		deliver(EVENT_GET_CODE, country, phone, "SMS");
	}

	public static void getVoiceVerifyCode(String country, String phone) {
		deliver(EVENT_GET_VOICE_CODE, country, phone, "voice call");
	}

	private static void deliver(int event, String country, String phone, String how) {
		if (appKey == null || context == null || phone == null || !phone.matches("\\d{5,15}")) {
			send(event, RESULT_ERROR, new Throwable("request refused"));
			return;
		}
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (codes) {
			codes.put(country + phone, code);
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel("smssdk", "Verification codes", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(context, "smssdk");
		} else {
			b = new Notification.Builder(context);
		}
		b.setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(how + " to " + country + " " + phone)
				.setContentText("Verification code: " + code);
		nm.notify(("smssdk" + country + phone).hashCode(), b.build());
		send(event, RESULT_COMPLETE, Boolean.TRUE);
	}

	public static void submitVerificationCode(String country, String phone, String code) {
		boolean ok;
		synchronized (codes) {
			ok = appKey != null && code != null && code.equals(codes.get(country + phone));
			if (ok) {
				codes.remove(country + phone);
			}
		}
		if (ok) {
			send(EVENT_SUBMIT, RESULT_COMPLETE, phone);
		} else {
			send(EVENT_SUBMIT, RESULT_ERROR, new Throwable("wrong code"));
		}
	}
}
