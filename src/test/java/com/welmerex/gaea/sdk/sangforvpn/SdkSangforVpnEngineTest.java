/*
 * Sets up the Sangfor VPN engine twice, first without port and password and then with both. Each
 * login outcome is read from the last host log line under the engine's tag, because initSslVpn
 * returns true both times. The test then checks the status codes before and after stopping and
 * quitting.
 */
package com.welmerex.gaea.sdk.sangforvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.welmerex.gaea.client.base.HostLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkSangforVpnEngineTest {

	@Test
	public void initialisesAndLogsInWithNameAndPasswordOrReportsTheFailure() {
		Application app = RuntimeEnvironment.getApplication();
		SdkSangforVpnEngine.initVpnSettingInfo("localhost", "", "alice", "", "", "");
		SdkSangforVpnEngine.init(app, app);
		assertTrue(SdkSangforVpnEngine.initSslVpn());
		assertEquals("onvpnCallback 2", HostLog.last("ExmobiSdkSanforVpnEngine"));

		// init is not called again; only the settings change before the second login.
		SdkSangforVpnEngine.initVpnSettingInfo("localhost", "8443", "alice", "secret", "", "");
		assertTrue(SdkSangforVpnEngine.initSslVpn());
		assertEquals("onvpnCallback 0", HostLog.last("ExmobiSdkSanforVpnEngine"));
		assertEquals(5, SdkSangforVpnEngine.vpnQueryStatus());
		assertTrue(SdkSangforVpnEngine.stopVpn());
		SdkSangforVpnEngine.vpnQuit();
		assertEquals(0, SdkSangforVpnEngine.vpnQueryStatus());
	}
}
