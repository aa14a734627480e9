package com.welmerex.speedtong.im.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.speedtong.im.core.ClientUser;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.zenvinex.ImComponent.ImbTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class CCPAppManagerTest {

	private ImServer server;

	@Before
	public void setUp() throws Exception {
		server = ImbTestHost.start(Robolectric.buildActivity(GaeaMain.class).setup().get());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static Callable<Boolean> refreshed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				String last = HostLog.last("ExMobIMEngine");
				return last != null && last.startsWith("onRefreshResp");
			}
		};
	}

	@Test
	public void refreshStoresNamesFromTheContactServerAndTellsTheHost() throws Exception {
		CCPAppManager.getInstance().sendRequestUserInfos(new String[] { "1002", "1003", "9999" }, true);
		assertTrue(ImbTestHost.await(refreshed()));
		assertEquals("onRefreshResp 0", HostLog.last("ExMobIMEngine"));
		assertEquals("Bob", ContactSqlManager.getContact("1002").getNickname());
		assertEquals("Carol", ContactSqlManager.getContact("1003").getNickname());
		assertNull(ContactSqlManager.getContact("9999"));
	}

	@Test
	public void refreshWithAWrongTokenReportsFailure() throws Exception {
		CCPAppManager.setClientUser(new ClientUser("").from("imb,imbtoken,1001,wrong,Alice"));
		CCPAppManager.getInstance().sendRequestUserInfos(new String[] { "1002" }, true);
		assertTrue(ImbTestHost.await(refreshed()));
		assertEquals("onRefreshResp -1", HostLog.last("ExMobIMEngine"));
		assertNull(ContactSqlManager.getContact("1002"));
	}
}
