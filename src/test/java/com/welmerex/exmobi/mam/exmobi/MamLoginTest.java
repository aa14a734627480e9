package com.welmerex.exmobi.mam.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.event.LoginEvent;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging in to app management from the launcher: a wrong password, then the right one. */
@RunWith(RobolectricTestRunner.class)
public class MamLoginTest {

	private MamTestSupport mam;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void wrongPasswordThenRightOne() throws Exception {
		GaeaMain main = Robolectric.buildActivity(GaeaMain.class).setup().get();

		System.setProperty("mam.password", "wrong");
		main.openEntry("MAM: log in");
		JSONObject failed = new JSONObject(MamTestSupport.waitForHost("onLoginResp"));
		// A wrong password comes back as -1, and the engine's static login flag stays false.
		assertEquals("-1", failed.getString("resultcode"));
		assertFalse(MamExmobiSdkEngine.isLoginSuccess);

		// Without clearing, waitForHost would at once return the earlier -1 answer, since it reads
		// the last host entry.
		HostLog.clear();
		System.setProperty("mam.password", "alice123");
		main.openEntry("MAM: log in");
		JSONObject ok = new JSONObject(MamTestSupport.waitForHost("onLoginResp"));
		assertEquals("0", ok.getString("resultcode"));
		assertTrue(MamExmobiSdkEngine.isLoginSuccess);
		// The session id from the answer is the one kept in GlobalSet for later requests.
		assertEquals(ok.getString("sessionid"), GlobalSet.getSESSIONID());
		// both tries reached the server
		List<String> asked = mam.server.getRequests();
		assertEquals(asked.toString(), 2, java.util.Collections.frequency(asked, "LOGIN /client"));
	}

	@Test
	public void aServerThatDoesNotAnswerIsReportedOnce() throws Exception {
		// nothing listens on the saved server's port
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		System.setProperty("mam.server", mam.server.getHost() + ":" + gone.getLocalPort());
		gone.close();
		GaeaMain main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		main.openEntry("MAM: log in");
		assertEquals(-2, new JSONObject(MamTestSupport.waitForHost("onLoginResp")).getInt("resultcode"));
		// Pending request threads and main-looper messages are run out first, so any late second
		// answer would be counted.
		MamTestSupport.awaitRequests();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		// Splitting with limit -1 keeps trailing parts, so the part count minus one is the number
		// of occurrences.
		assertEquals(HostLog.text(), 1, HostLog.text().split("onLoginResp", -1).length - 1);
		assertFalse(MamExmobiSdkEngine.isLoginSuccess);
		// the server is back: the device is left logged in, with its enterprise, as after the other cases
		HostLog.clear();
		System.setProperty("mam.server", mam.server.getHost() + ":" + mam.server.getPort());
		// Logging in again leaves the device logged in for the tests that run later.
		mam.login();
	}

	@Test
	public void requestsOtherThanLoginNeedASession() throws Exception {
		com.welmerex.exmobi.mam.sdk.model.Global.getInstance().setContext(
				org.robolectric.RuntimeEnvironment.getApplication());
		GlobalSet.SESSIONID = "";
		try {
			new com.welmerex.exmobi.mam.sdk.net.event.GetAppListEvent().getUrl();
			org.junit.Assert.fail("no session");
		} catch (com.welmerex.exmobi.mam.sdk.exception.CusHttpException e) {
			// With an empty session, building any other event's url fails with exception number
			// 800.
			assertEquals(800, e.getExNo());
		}
		assertTrue(new LoginEvent(org.robolectric.RuntimeEnvironment.getApplication()).getUrl().endsWith("/client"));
	}
}
