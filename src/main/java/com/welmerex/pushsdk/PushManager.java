package com.welmerex.pushsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.welmerex.evvevik.service.TCPPushConfig;
import com.welmerex.evvevik.service.TCPPushEventHandler;
import com.welmerex.pushsdk.hwpush.HWPushControler;
import com.welmerex.pushsdk.utils.Log;
import com.welmerex.pushsdk.utils.Utils;

/**
 * The push client's settings and channel: the push server's URLs, which phone-vendor channels may
 * be used, whether the SDK shows its own notification, the work days, and the channel started
 * ("TCP", "HUAWEI" or "XIAOMI"). Starting tries the Huawei channel when it is allowed, which falls
 * back to "TCP" when that service is missing; every channel hands its pushes to the app's
 * receiver. Results go to the start handler as (what = code, obj = message).
 */
public class PushManager {

	private static PushManager instance;
	private Handler callback;
	private TCPChannel tcp;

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

	/** Records the channel that now carries the pushes; "TCP" connects to pnstcpurl. */
	public void startPushService(String channel, Context context, Object handler) {
		Utils.savePreference(context, "pushchannel", channel);
		Log.i("push channel " + channel);
		stopTcp();
		if ("TCP".equals(channel)) {
			tcp = new TCPChannel(context);
			tcp.setTimer(context, TCPPushConfig.RECEIVE_TIMEOUT);
		}
		report(0, channel);
	}

	public void stopPushService(Context context) {
		HWPushControler.getPushInstance().disconnect();
		stopTcp();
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

	private void stopTcp() {
		if (tcp != null) {
			tcp.stop();
			tcp = null;
		}
	}

	private void report(int code, String message) {
		if (callback != null) {
			Message msg = Message.obtain(callback, code, message);
			callback.sendMessage(msg);
		}
	}

	/**
	 * The "TCP" channel: the mail module's TCP push client, connected to pnstcpurl and checked on
	 * this looper every TCPPushConfig.TIMER_INTERVAL; each push goes to the app's receiver as the
	 * vendor channels hand theirs on.
	 */
	private static class TCPChannel extends TCPPushEventHandler {

		private boolean stopped;

		TCPChannel(Context context) {
			mContext = context.getApplicationContext();
		}

		@Override
		public String getTcpPushHost(Context c) {
			return (String) Utils.getPreference(c, "pnstcpurl", "");
		}

		@Override
		public void setTimer(Context context, int delaytime) {
			if (!stopped) {
				sendEmptyMessageDelayed(EVENT_CHECK_MSG, delaytime);
			}
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == EVENT_CHECK_MSG) {
				// the check holds the device awake, as the mail's timer service does
				PowerManager.WakeLock wl = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
						.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pushsdk:tcp");
				wl.acquire();
				msg.obj = wl;
			}
			super.handleMessage(msg);
		}

		@Override
		protected void onPush(String content, String id) {
			String info = content + "##" + id + "##" + Utils.pasermessagetype(content);
			PushMessage pushMessage = new PushMessage();
			pushMessage.setMessageeven(1);
			pushMessage.setFrom("TCPPASSTHROUGH");
			pushMessage.setMessageinfo(info);
			Intent intent = new Intent(mContext.getPackageName() + MessageChannelEventBReceiver.ACTION_SUFFIX);
			intent.setPackage(mContext.getPackageName());
			intent.putExtra("messagecontent", info);
			intent.putExtra("pushmessageinfo", pushMessage);
			intent.putExtra("pushtype", "TCP");
			mContext.sendBroadcast(intent);
		}

		void stop() {
			stopped = true;
			removeMessages(EVENT_CHECK_MSG);
			if (mConnection != null) {
				mConnection.release();
			}
			handleConnectionReset();
		}
	}
}
