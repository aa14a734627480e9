/*
 * Tests how the MAM agent works through the companion app. A package named com.welmerex.mobileark
 * is installed and its connect receiver registered, the agent connects with credentials taken from
 * system properties, and it then asks the server for the app's latest version. Both listeners
 * append to results, and results(n) lets Wait.until block until n answers have arrived.
 */
package com.welmerex.mobiark.mam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welmerex.mobiark.Singletons;
import com.welmerex.mobiark.Wait;
import com.welmerex.mobileark.ark.ArkConnectReceiver;
import com.welmerex.mobileark.mam.CheckAppVersionListener;
import com.welmerex.mobileark.mam.MAMStatusListener;
import com.welmerex.mobileark.mam.MobileArkMAMAgent;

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
		// Each agent keeps a static mInstance made with an earlier test's application; clearing
		// both makes getInstance build new ones.
		Singletons.clear(_ArkMAMAgent.class, "mInstance");
		Singletons.clear(MobileArkMAMAgent.class, "mInstance");
	}

	@Test
	public void connectsThroughTheArkAppThenChecksTheAppVersionWithItsServer() throws Exception {
		MamServerStub.trustThisServer();
		// Port 0 lets the system pick a free port; the agent finds the server through the
		// mam.server property.
		MamServerStub server = MamServerStub.start(0, null);
		System.setProperty("mam.server", server.getHost() + ":" + server.getPort());
		System.setProperty("mam.ec", "corp");
		System.setProperty("mam.user", "alice");
		System.setProperty("mam.password", "alice123");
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
		agent.checkAppVersion("com.corp.notes", "1.0.0", version);
		// This first answer is read without waiting, so before the connect checkAppVersion replies
		// at once, with code -1.
		assertEquals(-1, Integer.parseInt(results.get(0).split(" ")[0]));

		agent.initMAMAgent(new MAMStatusListener() {
			public void finishCallBack(int code, String message) {
				results.add("connect " + code);
			}
		});
		Wait.until(results(2));
		assertEquals("connect 0", results.get(1));

		agent.checkAppVersion("com.corp.notes", "1.0.0", version);
		Wait.until(results(3));
		String got = results.get(2);
		// The six listener fields joined by spaces: code 0, an empty message (hence the two
		// spaces), flag 0, a URL ending in /1.1.0/com.corp.notes.zip, a positive size with no
		// leading zero, and the description.
		assertTrue(got, got.matches("0  0 \\S+/1\\.1\\.0/com\\.corp\\.notes\\.zip [1-9]\\d* Notes can be shared with colleagues\\."));
		server.stop();
	}
}
