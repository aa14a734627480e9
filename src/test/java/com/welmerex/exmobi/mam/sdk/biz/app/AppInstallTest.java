package com.welmerex.exmobi.mam.sdk.biz.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.AppDetailActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Installing an Android app from its details screen: download, unpack, hand the package to the installer. */
@RunWith(RobolectricTestRunner.class)
public class AppInstallTest {

	private MamTestSupport mam;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		MamTestSupport.onWifi();
		// the user comes from the workspace (which loads the module's resources)
		mam.login().openEntry("MAM: workspace");
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void downloadsUnpacksAndStartsTheInstaller() throws Exception {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "com.corp.notes";
		app.name_ = "Notes";
		app.apptype = "2";
		app.version_ = "1.1.0";
		final AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", app)).setup().get();
		final ShadowActivity shadow = Shadows.shadowOf(detail);
		// the details (with the package's address) are shown
		MamTestSupport.waitForText(detail, "Write and share short notes.");
		detail.findViewById(detail.getResources().getIdentifier("exmobi_mam_sdk_app_btnlayout", "id",
				detail.getPackageName())).performClick();
		final Intent[] install = new Intent[1];
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadow.getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
				return install[0] != null;
			}
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(Utils.getAppDirectory("com.corp.notes") + "application.apk");
		assertEquals(apk.getAbsolutePath(), install[0].getData().getPath());
		assertTrue(new File(Utils.getAppDirectory("com.corp.notes") + "config.xml").exists());
		assertTrue(mam.asked("GETAPPDETAILS"));
		assertTrue(mam.asked("GET /clientdownload?apps/com.corp.notes/1.1.0/com.corp.notes.zip"));
		// the host's installed list now holds the app, read from its config.xml
		org.json.JSONObject info = com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine.getAppInfos(detail).get(0);
		assertEquals("com.corp.notes", info.getString("id"));
		assertEquals("Notes", info.getString("name"));
		assertEquals(2, info.getInt("type"));
	}

	@Test
	public void aPushedInstallDownloadsTheApp() throws Exception {
		// the documents home is the module's screen when the push arrives
		android.app.Activity home = Robolectric.buildActivity(
				com.welmerex.exmobi.mam.ui.activity.mcm.McmHomeActivity.class).setup().get();
		home.sendBroadcast(new Intent(home.getPackageName() + ".com.fh.mobileark.appinstall").setPackage(home.getPackageName())
				.putExtra("data", new com.welmerex.exmobi.mam.push.PushAppInstall("com.corp.crm", "2.0", "2")));
		MamTestSupport.waitFor(() -> new File(Utils.getAppDirectory("com.corp.crm") + "config.xml").exists());
		assertTrue(mam.asked("GETAPPDOWNLOADURL"));
	}

	@Test
	public void aPushedInstallReachesTheMessageCentre() throws Exception {
		// the host's page shows the message centre (one an earlier test's launcher left is released), no documents home
		if (com.zenvinex.MamWorkSpackComponent.MamImComponent.layout != null) {
			com.zenvinex.MamWorkSpackComponent.MamImComponent.layout.onDestroy();
			com.zenvinex.MamWorkSpackComponent.MamImComponent.layout = null;
		}
		final com.welmerex.gaea.client.base.GaeaMain main = (com.welmerex.gaea.client.base.GaeaMain)
				com.welmerex.gaea.client.base.GaeaMain.getGaeaAndroidActivity();
		main.openEntry("MAM: message centre");
		push(main, "com.corp.crm");
		final String apk = Utils.getAppDirectory("com.corp.crm") + "application.apk";
		MamTestSupport.waitFor(() -> {
			Intent i = Shadows.shadowOf(main).getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction()) && apk.equals(i.getData().getPath());
		});
		// an app the user is not offered: the server's message shows
		push(main, "com.corp.payroll");
		MamTestSupport.waitFor(() -> "app not found".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// the documents home open as well takes the next push alone: one request each
		push(Robolectric.buildActivity(com.welmerex.exmobi.mam.ui.activity.mcm.McmHomeActivity.class).setup().get(),
				"com.corp.notes");
		MamTestSupport.waitFor(() -> new File(Utils.getAppDirectory("com.corp.notes") + "config.xml").exists());
		MamTestSupport.awaitRequests();
		assertEquals(3, mam.server.getRequests().stream().filter(r -> r.startsWith("GETAPPDOWNLOADURL ")).count());
	}

	private static void push(android.app.Activity a, String appid) {
		a.sendBroadcast(new Intent(a.getPackageName() + ".com.fh.mobileark.appinstall").setPackage(a.getPackageName())
				.putExtra("data", new com.welmerex.exmobi.mam.push.PushAppInstall(appid, "2.0", "2")));
	}
}
