/*
 * Robolectric tests of the mail module's ExMobiEngineSDKEvvevik facade, run against one
 * MailServerStub that serves the whole class. Each test gets an application from
 * MailTestSupport.start, mostly logs in, and calls a facade method. It then checks the result the
 * module reports to the host under a callback name such as "JSPMailSyncMail". Background work is
 * driven by idling the main looper in bounded polling loops, so a job that never ends fails the
 * test instead of hanging it.
 */
package com.evvevik.welmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.evvevik.SentMailbodyActivity;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.activity.EvveVikMainAcitivity;
import com.welmerex.evvevik.activity.SettingActivity;
import com.welmerex.evvevik.pminterface.PMailObject;
import com.welmerex.evvevik.pminterface.PMailPNSRegistercStatusListener;
import com.welmerex.gaea.client.base.HostLog;

import stubserver.mail.MailServerStub;

/**
 * The mail jobs as the host calls them on ExMobiEngineSDKEvvevik, against the mail server
 * stand-in on loopback. Services the module starts are run as the system would run them.
 */
@RunWith(RobolectricTestRunner.class)
public class MailFacadeTest {

	private static MailServerStub server;
	private Application app;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 takes any free port, and the tests read the chosen one back through getPort.
		server = MailServerStub.start(0, null);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		// Runs before every test against the shared server.
		app = MailTestSupport.start(server);
	}

	private void logIn(String account, String password) throws Exception {
		MailTestSupport.logIn(app, account, password);
	}

	private String waitForCallback(String from) throws Exception {
		return MailTestSupport.waitForCallback(app, from);
	}

	@Test
	public void serverAddressIsKept() {
		assertEquals(server.getHost() + ":" + server.getPort(), ExMobiEngineSDKEvvevik.getPMSServer());
	}

	@Test
	public void logInAndSyncListsTheBoundAddresses() throws Exception {
		logIn("bob", "bob123");
		assertEquals(0, ExMobiEngineSDKEvvevik.getAccountStatus());
		assertEquals("bob", ExMobiEngineSDKEvvevik.getUserAccount(app));
		Object[] addresses = (Object[]) ExMobiEngineSDKEvvevik.getAllMailAddress();
		// The order of the returned addresses is not relied on, so they are sorted before being
		// compared with the two bound to this account.
		Arrays.sort(addresses);
		assertEquals(Arrays.asList("bob@corp.test", "bob@team.test"), Arrays.asList(addresses));
	}

	@Test
	public void fetchMailOfEachAddressGivesTheCounts() throws Exception {
		logIn("bob", "bob123");
		assertEquals(0, ExMobiEngineSDKEvvevik.startSyncMail(app, "bob@team.test"));
		String result = waitForCallback("JSPMailSyncMail");
		assertTrue(String.valueOf(result), result != null && result.startsWith("true"));
		// Cleared between the two fetches because both report under the same callback name.
		HostLog.clear();
		assertEquals(0, ExMobiEngineSDKEvvevik.startSyncMail(app, "bob@corp.test"));
		result = waitForCallback("JSPMailSyncMail");
		assertTrue(String.valueOf(result), result != null && result.startsWith("true"));

		// One mail was fetched for the team address and none for the corp address. The team mail
		// is not unread, and an empty address gives an unread count of 0.
		assertEquals(1, ExMobiEngineSDKEvvevik.getAllMailCount("bob@team.test"));
		assertEquals(0, ExMobiEngineSDKEvvevik.getUnReadedMailCount("bob@team.test"));
		assertEquals(0, ExMobiEngineSDKEvvevik.getAllMailCount("bob@corp.test"));
		assertEquals(0, ExMobiEngineSDKEvvevik.getUnReadedMailCount(""));
	}

	@Test
	public void fetchFollowsTheServersPagesAndGetsTheBodies() throws Exception {
		// A second server for this test only, seeded with 25 more mails to the corp address. Each
		// mail has its own subject, body and minute.
		MailServerStub big = MailTestSupport.startServer(seed -> {
			for (int i = 0; i < 25; i++) {
				JsonObject m = new JsonObject();
				m.addProperty("from", "Dave<dave@corp.test>");
				JsonArray to = new JsonArray();
				to.add("bob@corp.test");
				m.add("to", to);
				m.addProperty("subject", "Report " + i);
				m.addProperty("body", "Body " + i);
				m.addProperty("time", String.format("2026-01-07 10:%02d:00", i));
				seed.getAsJsonArray("mails").add(m);
			}
		});
		try {
			// Points the facade at the seeded server before log-in; the finally block stops that
			// server whatever the outcome.
			ExMobiEngineSDKEvvevik.setPMSServer(big.getHost(), String.valueOf(big.getPort()));
			logIn("bob", "bob123");
			assertEquals(0, ExMobiEngineSDKEvvevik.startSyncMail(app, "bob@corp.test"));
			String result = waitForCallback("JSPMailSyncMail");
			assertTrue(String.valueOf(result), result != null && result.startsWith("true"));
			assertEquals(25, ExMobiEngineSDKEvvevik.getAllMailCount("bob@corp.test"));
			// policy RECVTYPE=2: the bodies follow the headers, one after another
			MessageInfo first = Services.messageMng.getMessageInfoListByAccountIdAndMailAccountId(0, -1, 0, "bob", "bob@corp.test", 0, 0).get(0);
			// (each next body is asked 2 s after the last one came: the looper's clock moves on)
			for (int i = 0; i < 1200 && Services.messageMng.getMessageInfoListByMailuid(first.mailuid).ishasbody != 1; i++) {
				// Each pass moves the looper's clock on by 500 ms and then sleeps 50 ms, for at
				// most 1200 passes. This lets the delayed body requests come due until the first
				// mail has its body.
				ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
				Thread.sleep(50);
			}
			// ishasbody becomes 1 once the first mail's body is stored; this fails if the loop ran
			// out first.
			assertEquals(1, Services.messageMng.getMessageInfoListByMailuid(first.mailuid).ishasbody);
		} finally {
			big.stop();
		}
	}

	@Test
	public void syncWithoutServerAnswersCode2() {
		// With an empty host and port, the status sync answers 2 at once, the account status
		// becomes 2, and a "false" result is logged.
		ExMobiEngineSDKEvvevik.setPMSServer("", "");
		assertEquals(2, ExMobiEngineSDKEvvevik.startSyncStatus(app));
		assertEquals(2, ExMobiEngineSDKEvvevik.getAccountStatus());
		assertTrue(HostLog.last("JSPMailSyncStatus").startsWith("false"));
	}

	@Test
	public void fetchMailOfAnAddressNotBoundIsRefused() throws Exception {
		logIn("bob", "bob123");
		// An address not bound to the logged-in account is refused with code 3, and the "false"
		// message is logged at once without a wait.
		assertEquals(3, ExMobiEngineSDKEvvevik.startSyncMail(app, "alice@corp.test"));
		assertEquals("false 没有配置该邮箱", HostLog.last("JSPMailSyncMail"));
	}

	@Test
	public void fetchMailWithoutTheStoredAccountAnswersTheHost() throws Exception {
		logIn("bob", "bob123");
		// Deleting the stored account after log-in lets the fetch start with 0, but it then fails
		// and reports "false" to the host.
		Services.accountMng.deleteAccount("bob");
		assertEquals(0, ExMobiEngineSDKEvvevik.startSyncMail(app, "bob@corp.test"));
		assertEquals("false 同步失败！", waitForCallback("JSPMailSyncMail"));
	}

	@Test
	public void addAMailboxBindsIt() throws Exception {
		logIn("alice", "alice123");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// 0 means the request started. The binding's outcome comes later as the
		// "JSPMailSyncMailAddress" callback, after which the address is among all addresses.
		assertEquals(0, ExMobiEngineSDKEvvevik.setMailAddress(activity, "carol@corp.test", "carolmail", null, null, null));
		String result = waitForCallback("JSPMailSyncMailAddress");
		assertTrue(String.valueOf(result), result != null && result.startsWith("true"));
		assertTrue(Arrays.asList((Object[]) ExMobiEngineSDKEvvevik.getAllMailAddress()).contains("carol@corp.test"));
	}

	@Test
	public void mailboxRefusalsReachTheHostWithTheirReason() throws Exception {
		logIn("bob", "bob123");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Return codes are not checked here. Both refusals, one for a domain outside the allowed
		// ones and one for an address bound to another account, reach the host as "false" with a
		// reason text.
		ExMobiEngineSDKEvvevik.setMailAddress(activity, "eve@elsewhere.test", "pw", null, null, null);
		assertEquals("false 新增邮箱绑定失败，新增的邮箱域不在系统允许范围之内", waitForCallback("JSPMailSyncMailAddress"));
		HostLog.clear();
		ExMobiEngineSDKEvvevik.setMailAddress(activity, "alice@corp.test", "alicemail", null, null, null);
		assertEquals("false 邮箱地址已被其他帐户绑定，请更换邮箱名称或联系管理员", waitForCallback("JSPMailSyncMailAddress"));
	}

	@Test
	public void screensOpenFromTheFacadeAfterLogIn() throws Exception {
		logIn("bob", "bob123");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExMobiEngineSDKEvvevik.startMainView(activity);
		assertEquals(EvveVikMainAcitivity.class.getName(), nextActivity(activity).getComponent().getClassName());
		ExMobiEngineSDKEvvevik.startInboxMailView(activity, "bob@corp.test");
		assertEquals("top", nextActivity(activity).getStringExtra("lastActivity"));
		ExMobiEngineSDKEvvevik.startSettingView(activity);
		assertEquals(SettingActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
		// The array's first item becomes "mailto" and its last becomes "mailfrom"; the middle
		// items are not checked.
		ExMobiEngineSDKEvvevik.startSendMailView(activity, new Object[] { "a@corp.test", "", "Hi", "Text", "bob@corp.test" });
		Intent send = nextActivity(activity);
		assertEquals(SentMailbodyActivity.class.getName(), send.getComponent().getClassName());
		assertEquals("a@corp.test", send.getStringExtra("mailto"));
		assertEquals("bob@corp.test", send.getStringExtra("mailfrom"));
	}

	private Intent nextActivity(Activity activity) {
		// A screen may be started from the given Activity or from the application, so both shadows
		// are checked, in that order.
		Intent i = shadowOf(activity).getNextStartedActivity();
		if (i == null) {
			i = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("no screen started", i);
		return i;
	}

	@Test
	public void pushRegistrationAnswersTheListener() throws Exception {
		logIn("bob", "bob123");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[] got = new String[1];
		PMailObject.getInstance().toPNSRegister(activity, "TCP", new PMailPNSRegistercStatusListener() {
			public void finishCallBack() {
				got[0] = String.valueOf(getStatus());
			}
		});
		// Idles the main looper up to 1200 times, 50 ms apart, about a minute at most, until
		// finishCallBack has stored the status.
		for (int i = 0; i < 1200 && got[0] == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals("true", got[0]);
	}

	@Test
	public void pushMessageFetchesTheNewHeaders() throws Exception {
		// alice's mail is fetched by no other test
		logIn("alice", "alice123");
		// The push message leads to a header fetch for the logged-in account. waitForMailCount
		// then waits until the address holds one mail.
		PMailObject.getInstance().processPushMessage(app, "new mail");
		MailTestSupport.waitForMailCount("alice@corp.test", 1);
		assertEquals(1, ExMobiEngineSDKEvvevik.getAllMailCount("alice@corp.test"));
		assertEquals(1, ExMobiEngineSDKEvvevik.getUnReadedMailCount("alice@corp.test"));
	}
}
