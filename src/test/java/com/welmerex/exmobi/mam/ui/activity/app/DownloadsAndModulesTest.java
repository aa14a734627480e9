package com.welmerex.exmobi.mam.ui.activity.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.gaea.client.base.GaeaMain;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** The download manager of the store and the module picker of the workspace, once an app is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndModulesTest {

	private MamTestSupport mam;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		MamTestSupport.onWifi();
		main = mam.login();
		main.openEntry("MAM: workspace");
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void theDownloadManagerListsAPackageWaitingToInstall() throws Exception {
		download("com.corp.notes", "1.1.0", "Write and share short notes.");
		AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
		store.mobark_img_second.performClick();
		Intent next = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(AppDownloadMActivity.class.getName(), next.getComponent().getClassName());
		AppDownloadMActivity downloads = Robolectric.buildActivity(AppDownloadMActivity.class, next).setup().get();
		MamTestSupport.waitForText(downloads, "下载管理(1)");
		MamTestSupport.waitForText(downloads, "Notes");
	}

	@Test
	public void theModulePickerShowsTheModulesOfADownloadedApp() throws Exception {
		// the workspace fetched the modules of Customers when it loaded
		MamTestSupport.waitFor(() -> new File(Utils.getModulesDirectory()).list() != null
				&& new File(Utils.getModulesDirectory()).list().length > 0);
		download("com.corp.crm", "2.0", "Customer contacts and visits.");
		// the "add" tile of the workspace's module grid
		GridView modules = (GridView) main.findViewById(main.getResources().getIdentifier("exmbi_mam_sdk_module_grid",
				"id", main.getPackageName()));
		int add = modules.getAdapter().getCount() - 1;
		modules.performItemClick(modules.getAdapter().getView(add, null, modules), add, 0);
		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ExmobiModuleSetActivity.class.getName(), next.getComponent().getClassName());
		ExmobiModuleSetActivity picker = Robolectric.buildActivity(ExmobiModuleSetActivity.class, next).setup().get();
		MamTestSupport.waitForText(picker, "Visits");
		// (labels are cut to six places)
		MamTestSupport.waitForText(picker, "Contac...");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "large")
	public void theModulePickerOfATabletTakesTheTabletLimit() {
		ExmobiModuleSetActivity picker = Robolectric.buildActivity(ExmobiModuleSetActivity.class).setup().get();
		Object adapter = org.robolectric.util.ReflectionHelpers.getField(picker, "adapter");
		assertEquals(14, (int) org.robolectric.util.ReflectionHelpers.getField(adapter, "maxModuleNum"));
	}

	/** Downloads and unpacks the app from its details screen, up to the installer's start. */
	private void download(String appid, String version, String shown) throws Exception {
		AppDataInfo app = new AppDataInfo();
		app.appid_ = appid;
		app.apptype = "2";
		app.version_ = version;
		AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", app)).setup().get();
		final ShadowActivity shadow = Shadows.shadowOf(detail);
		MamTestSupport.waitForText(detail, shown);
		detail.findViewById(detail.getResources().getIdentifier("exmobi_mam_sdk_app_btnlayout", "id",
				detail.getPackageName())).performClick();
		MamTestSupport.waitFor(() -> {
			Intent i = shadow.getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
	}
}
