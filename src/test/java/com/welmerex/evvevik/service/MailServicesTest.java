/*
 * Runs the mail module's services and MessageReceiver under Robolectric against MailServerStub
 * instances: one is shared by the class and others are started by single tests. setUp starts the
 * app on the shared server, logs bob in and drains the services that login started, so nextService
 * only finds services a test itself caused. Most tests then start a service or send a broadcast
 * and poll, sleeping and idling the main looper, until a stored mail count, started service,
 * alarm, handler message or broadcast shows the work was done. Tests that need other seed data
 * start their own server and stop it in a finally block.
 */
package com.welmerex.evvevik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.evvevik.welmerex.ExMobiEngineSDKEvvevik;
import com.evvevik.welmerex.MailTestSupport;
import com.welmerex.evvevik.http.event.CheckUpdateResponse;
import com.welmerex.evvevik.broadcast.MessageReceiver;
import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.ReqGetpolicyValueEvt;
import com.welmerex.evvevik.http.event.ReqSetmailHeadEvt;
import com.welmerex.evvevik.http.event.RspGetPolicyValueEvt;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.pminterface.PMailPNSRegistercStatusListener;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.Utils;

import stubserver.mail.MailServerStub;

/**
 * The mail module's services and its receiver, started as the system starts them, against the
 * mail server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MailServicesTest {

	/**
	 * Static so one server is started before all tests of the class and stopped after them.
	 */
	private static MailServerStub server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		server = MailServerStub.start(0, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		app = MailTestSupport.start(server);
		MailTestSupport.logIn(app, "bob", "bob123");
		// The empty body is intended: each call removes one started service until none remain.
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	/**
	 * Pops started services in order until one's component is the given class. Services of other
	 * classes are discarded, so a later call cannot see them. Returns null once the queue is
	 * empty.
	 */
	private Intent nextService(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void backgroundServiceStoresTheMailOfAPush() throws Exception {
		Intent push = new Intent(app, BGMailReceiveService.class);
		push.putExtra("messagecontent", "{\"title\":\"New mail\"}");
		ServiceController<BGMailReceiveService> bg = Robolectric.buildService(BGMailReceiveService.class, push);
		// The same controller is reused with startId 2 below, so the second push reaches the
		// already-created service.
		bg.create().startCommand(0, 1);
		MailTestSupport.waitForMailCount("bob@team.test", 1);
		assertEquals(1, ExMobiEngineSDKEvvevik.getAllMailCount("bob@team.test"));

		// alice logs in on the same device; the running service fetches her mail at the next push
		MailTestSupport.logIn(app, "alice", "alice123");
		// No new create(): the running service must pick up alice, now the logged-in account, and
		// fetch her mail.
		bg.startCommand(0, 2);
		MailTestSupport.waitForMailCount("alice@corp.test", 1);
		assertEquals(1, ExMobiEngineSDKEvvevik.getAllMailCount("alice@corp.test"));
	}

	@Test
	public void smsPushForTheCurrentUserStoresTheNewMailAndNotifies() throws Exception {
		// a server of its own, since bob's seeded mail is fetched once per device
		smsPushStoresBobsMail(MailServerStub.start(0, null));
		// Exactly one notification is expected for the one new mail.
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void smsPushStoresAMailWhoseSenderLacksTheClosingBracket() throws Exception {
		// The second seeded mail's from lacks its closing bracket; the push must still store that
		// mail.
		smsPushStoresBobsMail(MailTestSupport.startServer(seed -> seed.getAsJsonArray("mails").get(1).getAsJsonObject()
				.addProperty("from", "<alice@corp.test")));
	}

	/** bob logs in against the given server; an SMS push for bob@team.test stores his one new mail. */
	private void smsPushStoresBobsMail(MailServerStub own) throws Exception {
		try {
			// app is rebuilt on the given server, and bob logs in there.
			app = MailTestSupport.start(own);
			MailTestSupport.logIn(app, "bob", "bob123");
			Robolectric.buildService(MailService.class).create();
			// The SMS broadcast carries the MD5 of the address rather than the address, and must
			// still lead to bob's mail being fetched.
			app.sendBroadcast(new Intent(app.getPackageName() + ".receivedsmsmessage").putExtra("smsmessage", Utils.md5("bob@team.test")));
			MailTestSupport.waitForMailCount("bob@team.test", 1);
			assertEquals(1, ExMobiEngineSDKEvvevik.getAllMailCount("bob@team.test"));
		} finally {
			// Stopped in finally so a failed wait does not leave the server running.
			own.stop();
		}
	}

	@Test
	public void loginServiceRestartedWithoutItsIntentLogsInTheStoredAccount() throws Exception {
		final Intent[] result = new Intent[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				result[0] = intent;
			}
		}, new IntentFilter(AccountAuthManageService.ACCOUNTAUTHRESULT));
		// the system restarts a sticky service that its process lost with a null intent
		Robolectric.buildService(AccountAuthManageService.class).create().get().onStartCommand(null, 0, 1);
		// Polls for up to 1200 rounds of 50 ms, about a minute, for the ACCOUNTAUTHRESULT local
		// broadcast.
		for (int i = 0; i < 1200 && result[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertNotNull("no login result", result[0]);
		assertTrue(result[0].getBooleanExtra("closepage", false));
	}

	@Test
	public void receiverHandsPushesAndTimerToTheServices() {
		Intent push = new Intent(app.getPackageName() + ".pns.push");
		push.putExtra("messagecontent", "m1");
		// The receiver must forward this push's messagecontent unchanged to BGMailReceiveService.
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
		Intent bg = nextService(BGMailReceiveService.class);
		assertNotNull(bg);
		assertEquals("m1", bg.getStringExtra("messagecontent"));

		// The timer broadcast must start TCPPushService with the com.welmerex.timer extra set.
		app.sendBroadcast(new Intent(app.getPackageName() + ".evvevik.tcp.timer"));
		ShadowLooper.idleMainLooper();
		Intent tcp = nextService(TCPPushService.class);
		assertNotNull(tcp);
		assertTrue(tcp.getBooleanExtra("com.welmerex.timer", false));
	}

	@Test
	public void mailServiceRegistersForPushAndStartsTheTcpClient() throws Exception {
		Robolectric.buildService(MailService.class).create();
		// Advances the main looper by 30 seconds, so delayed work posted during create can run
		// before polling.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		Intent tcp = null;
		for (int i = 0; i < 1200 && tcp == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
			tcp = nextService(TCPPushService.class);
		}
		assertNotNull("TCP push client not started", tcp);
		// The TCP client must be started with the net.change extra rather than the timer one.
		assertTrue(tcp.getBooleanExtra("com.welmerex.tcppush.net.change", false));
	}

	@Test
	public void updateCheckAnswersTheHandler() throws Exception {
		final Message[] got = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copied with obtain because the Looper recycles the dispatched Message once
				// handleMessage returns.
				got[0] = Message.obtain(msg);
			}
		};
		ActivityUtil.checkVersionUpdata(app, handler);
		for (int i = 0; i < 1200 && got[0] == null; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(got[0]);
		assertEquals(2000, got[0].what);
		assertEquals("1", ((CheckUpdateResponse) got[0].obj).getCode());
	}

	@Test
	public void tcpPushServiceChecksItsConnectionAndReArmsTheAlarm() throws Exception {
		Intent timer = new Intent(app, TCPPushService.class);
		timer.putExtra("com.welmerex.timer", true);
		Robolectric.buildService(TCPPushService.class, timer).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// After handling the timer, the service must have scheduled its next alarm. That alarm's
		// PendingIntent must send the tcp.timer action to MessageReceiver, the same broadcast the
		// receiver test sends.
		ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
		assertNotNull("no alarm", next);
		Intent fired = shadowOf(next.operation).getSavedIntent();
		assertEquals(app.getPackageName() + ".evvevik.tcp.timer", fired.getAction());
		assertEquals(MessageReceiver.class.getName(), fired.getComponent().getClassName());
	}

	@Test
	public void cleanupKeepsThreeQuartersOfTheFullPreviewCache() throws Exception {
		// Adds 100 previews, each with an empty cache file and an updatetime from 1000 to 1099, so
		// md5-99 is the newest.
		for (int i = 0; i < 100; i++) {
			File f = new File(app.getCacheDir(), "p" + i);
			f.createNewFile();
			PreviewInfo info = new PreviewInfo();
			info.md5 = "md5-" + i;
			info.path = f.getPath();
			info.updatetime = String.valueOf(1000 + i);
			Services.previewmng.addPreview(info);
		}
		Robolectric.buildService(OutdateMailDeleteService.class).create().startCommand(0, 1);
		// Polls until the count falls to 75; the assertion then checks that it did not fall
		// further.
		for (int i = 0; i < 1200 && Services.previewmng.getPreViewCount() > 75; i++) {
			Thread.sleep(50);
		}
		assertEquals(75, Services.previewmng.getPreViewCount());
		// The newest entry, updatetime 1099, must be among the 75 kept.
		assertNotNull(Services.previewmng.getPreviewByMD5("md5-99"));
	}

	@Test
	public void newVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		File apk = File.createTempFile("client", ".apk");
		FileOutputStream out = new FileOutputStream(apk);
		out.write("apk bytes".getBytes("UTF-8"));
		out.close();
		// The update server advertises client version 9.0 and serves the temp file as its APK.
		MailServerStub updates = MailTestSupport.startServer(seed -> {
			seed.getAsJsonObject("client").addProperty("version", "9.0");
			seed.getAsJsonObject("client").addProperty("apkFile", apk.getPath());
		});
		try {
			// Points the engine's PMS server at the updates server, so checkVersionUpdata asks it.
			ExMobiEngineSDKEvvevik.setPMSServer(updates.getHost(), String.valueOf(updates.getPort()));
			final Message[] got = new Message[1];
			ActivityUtil.checkVersionUpdata(app, new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					got[0] = Message.obtain(msg);
				}
			});
			for (int i = 0; i < 1200 && got[0] == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
			}
			// The response's URL is where DownloadApkService is told to fetch the APK.
			String url = ((CheckUpdateResponse) got[0].obj).getUrl();
			assertNotNull(url);

			Intent download = new Intent(app, DownloadApkService.class);
			download.putExtra("apkdownurl", url);
			Robolectric.buildService(DownloadApkService.class, download).create().startCommand(0, 1);
			Intent install = null;
			for (int i = 0; i < 1200 && install == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				// The installer shows up as an activity started after the download, with the saved
				// file as its data path.
				install = shadowOf(app).getNextStartedActivity();
			}
			assertNotNull("installer not opened", install);
			// The downloaded file must hold exactly the bytes written to the temp APK.
			assertEquals("apk bytes", new String(java.nio.file.Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		} finally {
			updates.stop();
			apk.delete();
		}
	}

	@Test
	public void firstLogInSwitchesTheServerToTcpPush() throws Exception {
		// Seeded with PNS_POLICY set to HTTP, so a TCP reading afterwards can only come from the
		// login.
		MailServerStub httpPush = MailTestSupport.startServer(seed -> seed.getAsJsonObject("policies").addProperty("PNS_POLICY", "HTTP"));
		try {
			app = MailTestSupport.start(httpPush);
			// on a first login the account is stored on the main thread while the push type is set
			Services.accountMng.deleteAccount("bob");
			MailTestSupport.logIn(app, "bob", "bob123");
			ReqGetpolicyValueEvt ask = new ReqGetpolicyValueEvt("", "bob", KAesUtil.encrypt("AES_KEY_16_BYTES", "bob123"));
			String type = null;
			// Asks the server directly as bob up to 100 times, 50 ms apart, since the policy may
			// be written after logIn returns.
			for (int i = 0; i < 100 && !"TCP".equals(type); i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				type = ((RspGetPolicyValueEvt) HttpManager.doPostGcEvent(ask)).policykey_.get("PNS_POLICY");
			}
			assertEquals("TCP", type);
		} finally {
			httpPush.stop();
		}
	}

	@Test
	public void tcpPushOfNewMailStartsTheBackgroundFetch() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final boolean[] registered = new boolean[1];
		// finishCallBack records getStatus, and the loop below waits until it is true.
		PMailObject.getInstance().toPNSRegister(activity, "TCP", new PMailPNSRegistercStatusListener() {
			public void finishCallBack() {
				registered[0] = getStatus();
			}
		});
		Intent timer = new Intent(app, TCPPushService.class);
		timer.putExtra("com.welmerex.timer", true);
		ServiceController<TCPPushService> tcp = Robolectric.buildService(TCPPushService.class, timer).create();
		for (int i = 0; i < 1200 && !registered[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("push registration", registered[0]);
		// The timer command is sent only after registration has succeeded.
		tcp.startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		Thread.sleep(500);

		// bob writes to his other mailbox; the server pushes the new mail to his device
		SentMessageInfo mail = new SentMessageInfo();
		mail.from = "bob@corp.test";
		mail.mailaccount = "bob@corp.test";
		mail.to = new String[] { "bob@team.test" };
		mail.subject = "Ping";
		mail.mailbody = "Hello";
		ReqSetmailHeadEvt send = new ReqSetmailHeadEvt("", "bob", KAesUtil.encrypt("AES_KEY_16_BYTES", "bob123"), "bob@corp.test", false);
		send.setMailInfo(mail);
		Services.setMailHead(send, new Handler(Looper.getMainLooper()), null);

		Intent bg = null;
		// Starts at startId 2 because 1 was used above. Each round sends another timer command,
		// for up to 238 rounds of 250 ms, until BGMailReceiveService is started.
		for (int i = 2; i < 240 && bg == null; i++) {
			Thread.sleep(250);
			tcp.startCommand(0, i);
			ShadowLooper.idleMainLooper();
			bg = nextService(BGMailReceiveService.class);
		}
		assertNotNull("no push reached the background fetch", bg);
		// The pushed content doubles as the failure message and must mention the Ping subject.
		assertTrue(bg.getStringExtra("messagecontent"), bg.getStringExtra("messagecontent").contains("Ping"));
	}
}
