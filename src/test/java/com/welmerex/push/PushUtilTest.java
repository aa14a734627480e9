/*
 * Tests how the push channel is chosen and how the TCP channel behaves. With the vendor setting on
 * but the vendor unavailable, start falls back to TCP. A vendor token broadcast then switches the
 * channel and stores the token, and stop empties the channel. Against a mail server stub that
 * serves push over HTTP and TCP, the app connects over TCP. A push sent over HTTP is retried until
 * a client takes it, and the looper is advanced to the channel's next check so the notification is
 * posted. After stop, sends report that no client is connected.
 */
package com.welmerex.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.huawei.hms.support.api.push.PushReceiver;
import com.welmerex.evvevik.service.TCPPushConfig;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.pushsdk.utils.Utils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import stubserver.mail.MailServerStub;

@RunWith(RobolectricTestRunner.class)
public class PushUtilTest {

	private String channel(Context c) {
		// The channel in use is kept as a preference, which is empty once push is stopped.
		return (String) Utils.getPreference(c, "pushchannel", "");
	}

	@Test
	public void startsOnTheVendorChannelWhenAllowedFallingBackToTcpAndStops() {
		Application app = RuntimeEnvironment.getApplication();
		// Allows the vendor channel before Global is initialised and push is started.
		app.getSharedPreferences("gaea_settings", Context.MODE_PRIVATE).edit().putBoolean("isUseHWPush", true).commit();
		Global.getGlobal().init(app, 0, true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PushUtil.init(app, "http://pns.example/pns", "pns.example:8002");
		PushUtil.start(activity);
		// The vendor's services are missing on this device, so the push goes over TCP.
		assertEquals("TCP", channel(app));

		// A token broadcast on the vendor receiver's action means the vendor channel came up, so
		// the channel switches away from TCP.
		app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
				.putExtra("token", "t1").putExtra("belongId", "b1"));
		// Idling runs the receiver on the main looper.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("HUAWEI", channel(app));
		assertEquals("t1", Utils.getPreference(app, "hwtoken", ""));

		PushUtil.stop(app);
		assertEquals("", channel(app));
	}

	/** Sends an app push through the push server's HTTP side; its answer tells whether a client got it. */
	private static String send(MailServerStub pns, String push) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(pns.getPushUrl() + "/push").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(push.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	@Test
	public void theTcpChannelConnectsHandsEachPushToTheAppsReceiverAndStopCloses() throws Exception {
		MailServerStub pns = MailServerStub.start(0, null);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Global.getGlobal().init(app, 0, true);
			PushUtil.init(app, pns.getPushUrl(), pns.getHost() + ":" + pns.getPushTcpPort());
			PushUtil.start(Robolectric.buildActivity(Activity.class).setup().get());
			// Advances the looper clock by the channel's receive timeout while the TCP connection
			// is being set up.
			ShadowLooper.idleMainLooper(TCPPushConfig.RECEIVE_TIMEOUT, TimeUnit.MILLISECONDS);
			String push = "{\"titlehead\":\"Notice\",\"title\":\"Hello\",\"app\":\"demo\",\"page\":\"index.xhtml\","
					+ "\"param\":[\"a=1\"],\"immediately\":\"0\"}";
			// resultcode 1 in the answer means no client took the push. The send is retried up to
			// 100 times, 100 ms apart, until the app's connection is registered.
			for (int i = 0; i < 100 && send(pns, push).contains("<resultcode>1<"); i++) {
				Thread.sleep(100);
			}
			// the channel's next check reads the push and the app's receiver shows it
			ShadowLooper.idleMainLooper(TCPPushConfig.TIMER_INTERVAL, TimeUnit.MILLISECONDS);
			ShadowNotificationManager notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			// The notification is posted asynchronously. The loop idles the main looper up to 100
			// times, 100 ms apart, until one notification exists.
			for (int i = 0; i < 100 && notes.size() == 0; i++) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
			}
			assertEquals(1, notes.size());
			assertEquals("Notice", notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Hello", notes.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

			// After stop the server loses the client. Sends are repeated until one answers with
			// resultcode 1, and that answer must name the missing client.
			PushUtil.stop(app);
			String answer = "";
			for (int i = 0; i < 100 && !answer.contains("<resultcode>1<"); i++) {
				Thread.sleep(100);
				answer = send(pns, push);
			}
			assertTrue(answer, answer.contains("no client connected"));
		} finally {
			pns.stop();
		}
	}
}
