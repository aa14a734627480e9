package com.welmerex.mobiark.mam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welmerex.mobiark.ArkTestServer;
import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobileark.ark.ArkConnectReceiver;
import com.welmerex.mobileark.mam.CheckAppVersionListener;
import com.welmerex.mobileark.mam.MAMStatusListener;
import com.welmerex.mobileark.mam.MobileArkMAMAgent;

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
public class ArkMAMAgentTest {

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
		Singletons.clear(_ArkMAMAgent.class, "mInstance");
		Singletons.clear(MobileArkMAMAgent.class, "mInstance");
	}

	@Test
	public void connectsThroughTheArkAppThenChecksTheAppVersionWithItsServer() throws Exception {
		ArkTestServer server = new ArkTestServer(true);
		server.reply("CHECKAPPINFO", "{\"resultcode\":\"0\",\"resultmessage\":\"new version\",\"updateflag\":\"1\","
				+ "\"downloadurl\":\"http://x/app.apk\",\"filesize\":\"2048\",\"updatescription\":\"fixes\"}");
		System.setProperty("mam.server", server.address());
		System.setProperty("mam.ec", "ec7");
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo ark = new PackageInfo();
		ark.packageName = "com.welmerex.mobileark";
		shadowOf(app.getPackageManager()).installPackage(ark);
		app.registerReceiver(new ArkConnectReceiver(), new IntentFilter(ArkConnectReceiver.CONNECT));

		MobileArkMAMAgent agent = MobileArkMAMAgent.getInstance(app);
		CheckAppVersionListener version = new CheckAppVersionListener() {
			public void finishCallBack(int code, String message, String flag, String url, String size, String description) {
				results.add(code + " " + message + " " + flag + " " + url + " " + size + " " + description);
			}
		};
		// Before the connect there is no server to ask.
		agent.checkAppVersion("app1", "1.0", version);
		assertEquals(-1, Integer.parseInt(results.get(0).split(" ")[0]));

		agent.initMAMAgent(new MAMStatusListener() {
			public void finishCallBack(int code, String message) {
				results.add("connect " + code);
			}
		});
		Wait.until(results(2));
		assertEquals("connect 0", results.get(1));

		agent.checkAppVersion("app1", "1.0", version);
		Wait.until(results(3));
		assertEquals("0 new version 1 http://x/app.apk 2048 fixes", results.get(2));
		JSONObject sent = new JSONObject(server.requests().get(0)[1]);
		assertEquals("app1", sent.getString("appid"));
		assertEquals("2", sent.getString("apptype"));
		assertEquals("ec7", sent.getString("ecid"));
		server.stop();
	}
}
