package com.welmerex.exmobi.app.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.mam.exmobi.MamTestSupport;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app-flavour engine: each request first gets an access token from the gateway, then goes out. */
@RunWith(RobolectricTestRunner.class)
public class AppEngineTest {

	private MamTestSupport mam;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		// Android's "RSA" cipher (the token request encrypts with it) is Bouncy Castle's, with a block size
		java.security.Security.removeProvider("BC");
		java.security.Security.insertProviderAt(new org.bouncycastle.jce.provider.BouncyCastleProvider(), 1);
		MamTestSupport.reset(AppExmobiSdkEngine.class, Global.class);
		// the gateway's tokens are cached by url, and a new stand-in may get an earlier one's port
		java.lang.reflect.Field tokens = com.welmerex.exmobi.AccessAgent.class.getDeclaredField("mTokenMap");
		tokens.setAccessible(true);
		tokens.set(null, null);
	}

	@After
	public void tearDown() {
		java.security.Security.removeProvider("BC");
		java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
		mam.stop();
	}

	/** The host hands the gateway its access code first, then starts the engine; returns the host's page. */
	private static Activity startEngine() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		com.welmerex.exmobi.AccessAgent.init(host, "code1", "");
		AppExmobiSdkEngine.initMam(host);
		return host;
	}

	/** Points the engine at the stand-in and logs the user in; returns the login's answer. */
	private JSONObject logIn(Activity host, String user, String password) throws Exception {
		AppExmobiSdkEngine.setSettingInfo(host, "{\"url\":\"" + mam.server.getBaseUrl() + "/\"}");
		assertEquals(mam.server.getBaseUrl() + "/", new JSONObject(AppExmobiSdkEngine.getSettingInfo())
				.getString("url"));
		AppExmobiSdkEngine.loginMam("{\"userId\":\"" + user + "\",\"password\":\"" + password + "\"}", host);
		return new JSONObject(MamTestSupport.waitForHost("onLoginResp"));
	}

	@Test
	public void loginGetsATokenThenLogsIn() throws Exception {
		JSONObject rsp = logIn(startEngine(), "alice", "alice123");
		assertEquals("0", rsp.getString("resultcode"));
		assertTrue(AppExmobiSdkEngine.isLoginSuccess);
		// the token the gateway handed out
		String requests = mam.server.getRequests().toString();
		assertTrue(requests, Global.getInstance().getToken().length() > 0);
		assertTrue(requests, requests.contains("GET /api/getAccessToken")
				&& requests.indexOf("GET /api/getAccessToken") < requests.indexOf("LOGIN /client"));
	}

	@Test
	public void requestsCarryTheLoginsSession() throws Exception {
		Activity host = startEngine();
		logIn(host, "carol", "carol123");
		// the scanner app is offered to alice and carol only: the gateway answers as carol
		AppExmobiSdkEngine.checkAppInfo("{\"id\":\"com.corp.scanner\",\"name\":\"Scanner\",\"version\":\"\",\"type\":2}", host);
		assertEquals("0", new JSONObject(MamTestSupport.waitForHost("checkAppInfoRsp")).getString("resultcode"));
		AppExmobiSdkEngine.logoutMam("{}", host);
		assertEquals("0", new JSONObject(MamTestSupport.waitForHost("onLogoutResp")).getString("resultcode"));
	}

	@Test
	public void aLoginWithoutATokenIsAnsweredAsFailed() throws Exception {
		Activity host = startEngine();
		// no token gateway at this address: the login cannot go out, the host still gets its answer
		AppExmobiSdkEngine.setSettingInfo(host, "{\"url\":\"" + mam.server.getBaseUrl() + "/other/\"}");
		AppExmobiSdkEngine.loginMam("{\"userId\":\"alice\",\"password\":\"alice123\"}", host);
		assertEquals("-2", new JSONObject(MamTestSupport.waitForHost("onLoginResp")).getString("resultcode"));
	}

	@Test
	public void twoRequestsAtOnceEachGetATokenAndGoOut() throws Exception {
		Activity host = startEngine();
		// as when a page asks for the update list and checks an app at once: two token requests run together
		final CountDownLatch sent = new CountDownLatch(2);
		for (int i = 0; i < 2; i++) {
			AppExmobiSdkEngine.getToken(host, mam.server.getBaseUrl() + "/", new Thread() {
				public void run() {
					sent.countDown();
				}
			});
		}
		MamTestSupport.waitFor(() -> sent.getCount() == 0);
	}
}
