package com.welmerex.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.welmerex.pushsdk.hwpush.HWPushControler;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;

/**
 * The push client's settings and channel: the push server's URLs, which phone-vendor channels may
 * be used, whether the SDK shows its own notification, the work days, and the channel started
 * ("TCP", "HUAWEI" or "XIAOMI"). Starting tries the Huawei channel when it is allowed, which falls
 * back to "TCP" when that service is missing; the vendor channels hand their pushes to the app's
 * receiver. Results go to the start handler as (what = code, obj = message).
 */
public class PushManager {

	private static PushManager instance;
	private Handler callback;

	public static synchronized PushManager getPushInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	public static String getVersion() {
		return "1.0";
	}

	public void initPush(Context context, String pnsUrl, String pnsTcpUrl, boolean showNotify, boolean debug,
			String appId, boolean hwPush, boolean miPush) {
		Utils.savePreference(context, "pnsurl", pnsUrl == null ? "" : pnsUrl);
		Utils.savePreference(context, "pnstcpurl", pnsTcpUrl == null ? "" : pnsTcpUrl);
		Utils.savePreference(context, "pushappid", appId == null ? "" : appId);
		setUserDefaultNotify(context, showNotify);
		setSupportHWPushAblity(context, hwPush);
		setSupportMIPushAblity(context, miPush);
	}

	public void setSupportHWPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "hwpush", String.valueOf(support));
	}

	public void setSupportMIPushAblity(Context context, boolean support) {
		Utils.savePreference(context, "mipush", String.valueOf(support));
	}

	public void setUserDefaultNotify(Context context, boolean show) {
		Utils.savePreference(context, "userdefaultnotify", String.valueOf(show));
	}

	private static boolean isOn(Context context, String key) {
		return "true".equals(Utils.getPreference(context, key, "false"));
	}

	public void startPushService(Context context, Handler handler, Activity activity) {
		callback = handler;
		String tcp = (String) Utils.getPreference(context, "pnstcpurl", "");
		if (tcp.length() == 0 && !isOn(context, "hwpush") && !isOn(context, "mipush")) {
			report(-1, "push is not initialised");
			return;
		}
		if (isOn(context, "hwpush") && activity != null) {
			HWPushControler.getPushInstance().creatConnect(activity);
		} else {
			startPushService("TCP", context, handler);
		}
	}

	/** Records the channel that now carries the pushes. */
	public void startPushService(String channel, Context context, Object handler) {
		Utils.savePreference(context, "pushchannel", channel);
		Log.i("push channel " + channel);
		report(0, channel);
	}

	public void stopPushService(Context context) {
		HWPushControler.getPushInstance().disconnect();
		Utils.savePreference(context, "pushchannel", "");
		report(0, "stopped");
	}

	public boolean setWorkDay(Context context, String workday) {
		Utils.savePreference(context, "workday", workday);
		return true;
	}

	public String getWorkDay(Context context) {
		return (String) Utils.getPreference(context, "workday", "");
	}

	private void report(int code, String message) {
		if (callback != null) {
			Message msg = Message.obtain(callback, code, message);
			callback.sendMessage(msg);
		}
	}
}
