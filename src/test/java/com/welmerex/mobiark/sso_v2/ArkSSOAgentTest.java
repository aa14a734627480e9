package com.welmerex.mobiark.sso_v2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welmerex.mobiark.ArkTestServer;
import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobileark.ark.ArkConnectReceiver;
import com.welmerex.mobileark.sso_v2.GetParamListener;
import com.welmerex.mobileark.sso_v2.GetTokenListener;
import com.welmerex.mobileark.sso_v2.SSOStatusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArkSSOAgentTest {

	private final List<String> results = new ArrayList<String>();

	private Callable<Boolean> results(final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return results.size() >= n;
			}
		};
	}

	@Before
	public void clearSingletons() throws Exception {
		Singletons.clear(_ArkSSOAgent.class, "mInstance");
	}

	private _ArkSSOAgent connect(ArkTestServer server) throws Exception {
		System.setProperty("mam.server", server.address());
		System.setProperty("mam.ec", "ec9");
		System.setProperty("mam.user", "alice");
		System.setProperty("mam.password", "pw");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo ark = new PackageInfo();
		ark.packageName = "com.welmerex.mobileark";
		shadowOf(app.getPackageManager()).installPackage(ark);
		app.registerReceiver(new ArkConnectReceiver(), new IntentFilter(ArkConnectReceiver.CONNECT));

		_ArkSSOAgent agent = _ArkSSOAgent.getInstance(app);
		agent.initSSOAgent(new SSOStatusListener() {
			public void finishCallBack(int code, String message) {
				results.add("connect " + code);
			}
		});
		Wait.until(results(1));
		assertEquals("connect 0", results.get(0));
		return agent;
	}

	private final GetTokenListener token = new GetTokenListener() {
		public void finishCallBack(int code, String message, String value) {
			results.add("token " + code + " " + (code == 0 ? value : message));
		}
	};

	@Test
	public void connectsThroughTheArkAppThenRefreshesAnExpiredTokenOnceAndReadsParameters() throws Exception {
		ArkTestServer server = new ArkTestServer(true);
		server.reply("GETTOKEN", "{\"resultcode\":\"0\",\"secrettoken\":\"tok-1\",\"tokentimeout\":\"3600\"}");
		_ArkSSOAgent agent = connect(server);

		agent.getToken(token);
		Wait.until(results(2));
		assertEquals("token 0 tok-1", results.get(1));
		JSONObject sent = new JSONObject(server.requests().get(0)[1]);
		assertEquals("alice", sent.getString("loginname"));
		assertEquals("ec9", sent.getString("ecid"));

		// The new token and its expiry were written back: the next requests use it without the server.
		agent.getToken(token);
		Wait.until(results(3));
		assertEquals("token 0 tok-1", results.get(2));
		assertEquals("tok-1", agent.getToken());
		assertEquals(1, server.requests().size());

		GetParamListener param = new GetParamListener() {
			public void finishCallBack(int code, String message, String value) {
				results.add("param " + code + " " + value);
			}
		};
		agent.getParam("loginname", param);
		Wait.until(results(4));
		agent.getParam("ecid", param);
		Wait.until(results(5));
		assertEquals("param 0 alice", results.get(3));
		assertEquals("param 0 ec9", results.get(4));
		server.stop();
	}

	@Test
	public void aTokenTheServerRefusesFailsTheRequest() throws Exception {
		ArkTestServer server = new ArkTestServer(true);
		server.reply("GETTOKEN", "{\"resultcode\":\"1\",\"resultmessage\":\"bad password\"}");
		connect(server).getToken(token);
		Wait.until(results(2));
		assertEquals("token -1 The token request failed.", results.get(1));
		server.stop();
	}
}
