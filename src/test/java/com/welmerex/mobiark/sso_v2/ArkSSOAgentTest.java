/*
 * Drives the SSO agent against a MAM server stub running in this JVM. The ark app is faked as an
 * installed package, plus a registered receiver for its connect action. connect() puts the server
 * address and credentials into system properties, starts the agent and requires connect code 0.
 * Every listener appends a string to one shared list, and each step waits until the list reaches
 * the next size. Entries are therefore read by index, in the order the calls were made.
 */
package com.welmerex.mobiark.sso_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobileark.ark.ArkConnectReceiver;
import com.welmerex.mobileark.sso_v2.GetParamListener;
import com.welmerex.mobileark.sso_v2.GetTokenListener;
import com.welmerex.mobileark.sso_v2.SSOStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.mam.MamServerStub;

@RunWith(RobolectricTestRunner.class)
public class ArkSSOAgentTest {

	/**
	 * Index n holds the (n+1)-th callback, so the waits and assertions depend on the order of the
	 * calls.
	 */
	private final List<String> results = new ArrayList<String>();

	/**
	 * Condition for Wait.until: true once at least n callbacks have arrived.
	 */
	private Callable<Boolean> results(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		};
	}

	@Before
	public void clearSingletons() throws Exception {
		// Clears the agent singleton so getInstance builds a new one with this test's properties.
		Singletons.clear(_ArkSSOAgent.class, "mInstance");
	}

	private _ArkSSOAgent connect(MamServerStub server, String password) throws Exception {
		// The stub's host and port are read back from the running server because it was started
		// with port 0.
		System.setProperty("mam.server", server.getHost() + ":" + server.getPort());
		System.setProperty("mam.ec", "corp");
		System.setProperty("mam.user", "alice");
		System.setProperty("mam.password", password);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo ark = new PackageInfo();
		ark.packageName = "com.welmerex.mobileark";
		// Registers the ark package so the agent finds it installed.
		shadowOf(app.getPackageManager()).installPackage(ark);
		// A receiver for the connect action answers in place of the ark app.
		app.registerReceiver(new ArkConnectReceiver(), new IntentFilter(ArkConnectReceiver.CONNECT));

		_ArkSSOAgent agent = _ArkSSOAgent.getInstance(app);
		agent.initSSOAgent(new SSOStatusListener() {
			public void finishCallBack(int code, String message) {
				results.add("connect " + code);
			}
		});
		// initSSOAgent answers asynchronously. Code 0 in the first entry means the agent is
		// connected.
		Wait.until(results(1));
		assertEquals("connect 0", results.get(0));
		return agent;
	}

	private final GetTokenListener token = new GetTokenListener() {
		public void finishCallBack(int code, String message, String value) {
			// On success the token value is recorded, otherwise the message. "token 0 " is 8
			// characters long, so substring(8) below yields the token.
			results.add("token " + code + " " + (code == 0 ? value : message));
		}
	};

	@Test
	public void connectsThroughTheArkAppThenRefreshesAnExpiredTokenOnceAndReadsParameters() throws Exception {
		MamServerStub.trustThisServer();
		MamServerStub server = MamServerStub.start(0, null);
		_ArkSSOAgent agent = connect(server, "alice123");

		agent.getToken(token);
		Wait.until(results(2));
		String got = results.get(1);
		// A length above 8 means a non-empty token follows the prefix.
		assertTrue(got, got.startsWith("token 0 ") && got.length() > 8);

		// The new token and its expiry were written back: the next requests use it without the server.
		server.stop();
		// With the server stopped, this request can only succeed from the token stored by the
		// first request.
		agent.getToken(token);
		Wait.until(results(3));
		assertEquals(got, results.get(2));
		// The synchronous getToken returns the same stored token.
		assertEquals(got.substring(8), agent.getToken());

		GetParamListener param = new GetParamListener() {
			public void finishCallBack(int code, String message, String value) {
				results.add("param " + code + " " + value);
			}
		};
		// The parameters come from the connect: loginname is alice (mam.user) and ecid is corp
		// (mam.ec).
		agent.getParam("loginname", param);
		Wait.until(results(4));
		agent.getParam("ecid", param);
		Wait.until(results(5));
		assertEquals("param 0 alice", results.get(3));
		assertEquals("param 0 corp", results.get(4));
	}

	@Test
	public void aTokenTheServerRefusesFailsTheRequest() throws Exception {
		MamServerStub.trustThisServer();
		MamServerStub server = MamServerStub.start(0, null);
		// With a wrong password the server refuses the token. The request reports code -1 and no
		// token is stored.
		_ArkSSOAgent agent = connect(server, "wrong");
		agent.getToken(token);
		Wait.until(results(2));
		assertEquals("token -1 The token request failed.", results.get(1));
		assertNull(agent.getToken());
		server.stop();
	}
}
