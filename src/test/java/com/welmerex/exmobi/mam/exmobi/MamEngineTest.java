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

	/** The device holds the Android app (its package and its folder). */
	private void install(String id, String name, String version) throws Exception {
		android.content.pm.PackageInfo pkg = new android.content.pm.PackageInfo();
		pkg.packageName = id;
		pkg.versionName = version;
		org.robolectric.Shadows.shadowOf(main.getPackageManager()).installPackage(pkg);
		java.io.File config = new java.io.File(com.welmerex.exmobi.mam.sdk.util.Utils.getAppDirectory(id), "config.xml");
		config.getParentFile().mkdirs();
		java.nio.file.Files.write(config.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><config><appid>" + id
				+ "</appid><appname>" + name + "</appname><version>" + version + "</version><apptype>2</apptype><filesize>10"
				+ "</filesize></config>").getBytes("UTF-8"));
	}

	@Test
	public void updateListReportsNewVersions() throws Exception {
		// the device holds Notes 1.0.0; the server has 1.1.0
		install("com.corp.notes", "Notes", "1.0.0");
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
	public void openAppRightAfterLogin() throws Exception {
		// no component was shown yet: the wait mask finds its layout through the engine's context
		install("com.corp.crm", "Customers", "2.0");
		com.welmerex.exmobi.mam.sdk.model.AppConstant.initData(main);
		MamExmobiSdkEngine.openApp("{\"id\":\"com.corp.crm\"}", main);
		assertEquals(0, new JSONObject(MamTestSupport.waitForHost("checkAppInfoRsp")).getInt("resultcode"));
	}

	@Test
	public void aNewWaitMaskShowsItsText() throws Exception {
		com.welmerex.exmobi.mam.ui.widget.FhProgressDialog mask = new com.welmerex.exmobi.mam.ui.widget.FhProgressDialog(main);
		mask.show("正在加载");
		org.junit.Assert.assertTrue(mask.isShowing());
		assertEquals("正在加载", ((android.widget.TextView) mask.findViewById(com.zenvinex.MamWorkSpackComponent.stub.ResManager
				.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mobark_progress_tinfo"))).getText().toString());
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
	public void savedSettingsKeepTheUser() throws Exception {
		org.junit.Assert.assertTrue(MamExmobiSdkEngine.setSettingInfo(main, new JSONObject().put("ip", mam.server.getHost())
				.put("port", mam.server.getPort()).put("userid", "u01").toString()));
		// the saved user is read back with the settings (the channel requests name it without an account)
		assertEquals("u01", com.welmerex.exmobi.mam.sdk.model.ServerSet.getSettingInfo(main).getUserid());
	}

	@Test
	public void unbindReportsAndClearsTheAccount() throws Exception {
		// a screen that shows the apps (as the workspace's grid does)
		final java.util.List<Thread> notified = new java.util.concurrent.CopyOnWriteArrayList<Thread>();
		android.database.DataSetObserver grid = new android.database.DataSetObserver() {
			public void onChanged() {
				notified.add(Thread.currentThread());
			}
		};
		com.welmerex.exmobi.mam.sdk.manager.AppManager.getInstance().addObserver(grid);
		MamExmobiSdkEngine.unBind("{}", main);
		assertEquals("0", new JSONObject(MamTestSupport.waitForHost("unBindRsp")).getString("resultcode"));
		// (read while the file is rewritten, the account is null)
		MamTestSupport.waitFor(() -> "".equals(com.welmerex.exmobi.mam.sdk.model.PersonSet.loadPerson(main).getAccount()));
		assertFalse(MamExmobiSdkEngine.isLoginSuccess);
		// after an unbind nothing more is asked of the server
		Thread.sleep(300);
		assertFalse(mam.asked("GETAPPUPDATELIST"));
		// the apps are looked for again, and the screen hears of it on the main thread
		MamTestSupport.waitFor(() -> !notified.isEmpty());
		assertEquals(java.util.Collections.singleton(android.os.Looper.getMainLooper().getThread()),
				new java.util.HashSet<Thread>(notified));
		com.welmerex.exmobi.mam.sdk.manager.AppManager.getInstance().removelObserver(grid);
	}
}
