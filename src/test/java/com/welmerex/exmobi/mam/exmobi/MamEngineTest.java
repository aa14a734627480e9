package com.welmerex.exmobi.mam.exmobi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welmerex.gaea.client.base.GaeaMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's jobs the host calls after logging in; answers come back through ExMobMAMEngine. */
@RunWith(RobolectricTestRunner.class)
public class MamEngineTest {

	private MamTestSupport mam;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		main = mam.login();
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void updateListReportsNewVersions() throws Exception {
		// the device holds Notes 1.0.0 (its package and its folder); the server has 1.1.0
		android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
		pkg.packageName = "com.corp.notes";
		pkg.versionName = "1.0.0";
		org.robolectric.Shadows.shadowOf(main.getPackageManager()).installPackage(pkg);
		java.io.File config = new java.io.File(com.welmerex.exmobi.mam.sdk.util.Utils.getAppDirectory("com.corp.notes"),
				"config.xml");
		config.getParentFile().mkdirs();
		java.nio.file.Files.write(config.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>com.corp.notes"
				+ "</appid><appname>Notes</appname><version>1.0.0</version><apptype>2</apptype><filesize>10</filesize></config>")
				.getBytes("UTF-8"));
		MamExmobiSdkEngine.getAppUpdateInfos(main);
		JSONObject rsp = new JSONObject(MamTestSupport.waitForHost("getAppUpDateInfosResponse"));
		assertEquals(0, rsp.getInt("resultcode"));
		assertEquals("com.corp.notes", rsp.getJSONArray("updateInfo").getJSONObject(0).getString("id"));
		assertEquals("1.1.0", rsp.getJSONArray("updateInfo").getJSONObject(0).getString("latestVersion"));
	}

	@Test
	public void checkAppInfoPermitsOrRefuses() throws Exception {
		MamExmobiSdkEngine.checkAppInfo("{\"id\":\"com.corp.notes\",\"name\":\"Notes\",\"version\":\"1.1.0\",\"type\":2}", main);
		assertEquals(0, new JSONObject(MamTestSupport.waitForHost("checkAppInfoRsp")).getInt("resultcode"));

		com.welmerex.gaea.client.base.HostLog.clear();
		// an app the server does not offer this user
		MamExmobiSdkEngine.checkAppInfo("{\"id\":\"com.corp.gone\",\"name\":\"Gone\",\"version\":\"1.0\",\"type\":2}", main);
		JSONObject refused = new JSONObject(MamTestSupport.waitForHost("checkAppInfoRsp"));
		assertEquals(-1, refused.getInt("resultcode"));
	}

	@Test
	public void loginIsSavedOnTheDevice() throws Exception {
		assertEquals("alice", com.welmerex.exmobi.mam.sdk.model.PersonSet.loadPerson(main).getAccount());
		assertEquals("alice123", com.welmerex.exmobi.mam.sdk.model.PersonSet.loadPerson(main).getPassword());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		MamExmobiSdkEngine.logoutMam("{}", main);
		assertEquals("0", new JSONObject(MamTestSupport.waitForHost("onLogoutResp")).getString("resultcode"));
		assertFalse(MamExmobiSdkEngine.isLoginSuccess);
	}

	@Test
	public void unbindReportsAndClearsTheAccount() throws Exception {
		MamExmobiSdkEngine.unBind("{}", main);
		assertEquals("0", new JSONObject(MamTestSupport.waitForHost("unBindRsp")).getString("resultcode"));
		// (read while the file is rewritten, the account is null)
		MamTestSupport.waitFor(() -> "".equals(com.welmerex.exmobi.mam.sdk.model.PersonSet.loadPerson(main).getAccount()));
		assertFalse(MamExmobiSdkEngine.isLoginSuccess);
		// after an unbind nothing more is asked of the server
		Thread.sleep(300);
		assertFalse(mam.asked("GETAPPUPDATELIST"));
	}
}
