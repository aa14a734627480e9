/*
 * Runs the v1 SSO connect twice. Without the ark package, the listener is called at once with
 * status false. With the package installed and a receiver registered for the v1 connect action,
 * the listener gets status true and the parameters decoded from the answer.
 */
package com.welmerex.mobileark.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.welmerex.mobiark.Wait;
import com.welmerex.mobileark.ark.ArkConnectReceiver;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileArkSSOAgentTest {

	@Test
	public void connectsToTheArkAppAndHandsOverItsDecodedAnswer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// One flag is shared by both listeners. The first sets it and the second clears it, so the
		// wait below ends when the second connect finishes.
		final boolean[] done = new boolean[1];
		SSOConnectStatusListener listener = new SSOConnectStatusListener() {
			public void finishCallBack() {
				done[0] = true;
			}
		};
		// Without the ark app the connect fails at once.
		MobileArkSSOAgent.getInstance().startConnectSSO(app, listener);
		// Running the main looper delivers the failure callback.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(done[0]);
		assertEquals(false, listener.getStatus());

		// The test expects this user name back as the account parameter.
		System.setProperty("mam.user", "bob");
		PackageInfo ark = new PackageInfo();
		ark.packageName = "com.welmerex.mobileark";
		shadowOf(app.getPackageManager()).installPackage(ark);
		app.registerReceiver(new ArkConnectReceiver(), new IntentFilter(ArkConnectReceiver.CONNECT_V1));
		final SSOConnectStatusListener connected = new SSOConnectStatusListener() {
			public void finishCallBack() {
				done[0] = false;
			}
		};
		// The listener only changes the flag when the connect finishes, so the wait below polls
		// the flag.
		MobileArkSSOAgent.getInstance().startConnectSSO(app, connected);
		Wait.until(new Callable<Boolean>() {
			public Boolean call() {
				return !done[0];
			}
		});
		assertTrue(connected.getStatus());
		// the request is addressed to the ark app alone
		assertEquals("com.welmerex.mobileark", shadowOf(app).getBroadcastIntents().get(0).getPackage());
		assertEquals("bob", connected.getParams().get("account"));
		// resultcode 0 in the parameters goes together with status true.
		assertEquals("0", connected.getParams().get("resultcode"));
	}
}
