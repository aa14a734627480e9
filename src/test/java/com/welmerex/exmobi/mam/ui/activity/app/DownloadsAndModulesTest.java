/*
 * Covers what follows once an app has been downloaded: the store's download manager, the workspace
 * module picker, the tablet module limit, and closed screens no longer reacting to app changes.
 * Setup reports Wi-Fi before logging in and then opens the workspace entry, so every test starts
 * from a loaded workspace. The download helper opens an app's details, presses its action button
 * and waits for the installer intent; two tests build on it. The last test attaches one
 * DataSetObserver to six adapters, closes every screen, fires the app and download managers'
 * notifications, and expects no redraws.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The download manager of the store and the module picker of the workspace, once an app is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndModulesTest {

	private MamTestSupport mam;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		// Set before login, since the download flow in these tests depends on the network type it
		// sees.
		MamTestSupport.onWifi();
		main = mam.login();
		// Every test starts with the workspace component shown.
		main.openEntry("MAM: workspace");
	}

	@After
	public void tearDown() {
		mam.stop();
	}

	@Test
	public void theDownloadManagerListsAPackageWaitingToInstall() throws Exception {
		// Leaves one downloaded package waiting for its installer.
		download("com.corp.notes", "1.1.0", "Write and share short notes.");
		AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
		// The store's second title button opens the download manager.
		store.mobark_img_second.performClick();
		Intent next = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(AppDownloadMActivity.class.getName(), next.getComponent().getClassName());
		AppDownloadMActivity downloads = Robolectric.buildActivity(AppDownloadMActivity.class, next).setup().get();
		// The title carries the record count, here one.
		MamTestSupport.waitForText(downloads, "下载管理(1)");
		MamTestSupport.waitForText(downloads, "Notes");
	}

	@Test
	public void theModulePickerShowsTheModulesOfADownloadedApp() throws Exception {
		// the workspace fetched the modules of Customers when it loaded
		MamTestSupport.waitFor(() -> new File(Utils.getModulesDirectory()).list() != null
				&& new File(Utils.getModulesDirectory()).list().length > 0);
		// The module folder is filled first, so the picker has Customers' modules to list once the
		// app is downloaded.
		download("com.corp.crm", "2.0", "Customer contacts and visits.");
		// the "add" tile of the workspace's module grid
		GridView modules = (GridView) main.findViewById(main.getResources().getIdentifier("exmbi_mam_sdk_module_grid",
				"id", main.getPackageName()));
		// The add tile is the last adapter position.
		int add = modules.getAdapter().getCount() - 1;
		// The view is built by the adapter, not taken from the grid's children, so the click works
		// whether or not the grid has laid it out.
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
		// The picker's adapter field is read by reflection and its limit checked as 14.
		Object adapter = org.robolectric.util.ReflectionHelpers.getField(picker, "adapter");
		assertEquals(14, (int) org.robolectric.util.ReflectionHelpers.getField(adapter, "maxModuleNum"));
	}

	@Test
	public void closedScreensNoLongerFollowTheApps() throws Exception {
		// Counts every onChanged call across all observed adapters.
		final int[] redrawn = new int[1];
		android.database.DataSetObserver counter = new android.database.DataSetObserver() {
			public void onChanged() {
				redrawn[0]++;
			}
		};
		// the workspace's grids, the store's lists, a search, the download manager and an app's details
		final GridView apps = (GridView) main.findViewById(main.getResources().getIdentifier("exmbi_mam_sdk_app_grid",
				"id", main.getPackageName()));
		final GridView modules = (GridView) main.findViewById(main.getResources().getIdentifier("exmbi_mam_sdk_module_grid",
				"id", main.getPackageName()));
		// Both workspace grids must have adapters before observers can be attached.
		MamTestSupport.waitFor(() -> apps.getAdapter() != null && modules.getAdapter() != null);
		AppDataInfo app = new AppDataInfo();
		app.appid_ = "com.corp.notes";
		app.apptype = "2";
		app.version_ = "1.1.0";
		ActivityController<AppStoreActivity> store = Robolectric.buildActivity(AppStoreActivity.class).setup();
		ActivityController<AppSearchActivity> search = Robolectric.buildActivity(AppSearchActivity.class).setup();
		ActivityController<AppDownloadMActivity> downloads = Robolectric.buildActivity(AppDownloadMActivity.class).setup();
		ActivityController<AppDetailActivity> detail = Robolectric.buildActivity(AppDetailActivity.class,
				new Intent().putExtra("app", app)).setup();
		// Six adapters are observed: the two workspace grids, the store's two lists, the search
		// list and the download manager list.
		for (Object adapter : new Object[] { apps.getAdapter(), modules.getAdapter(), ReflectionHelpers.getField(store.get(), "adapter"),
				ReflectionHelpers.getField(store.get(), "installedAdapter"), ReflectionHelpers.getField(search.get(), "adapter"),
				downloads.get().adapter }) {
			((android.widget.BaseAdapter) adapter).registerDataSetObserver(counter);
		}
		// all closed
		((com.zenvinex.MamWorkSpackComponent.MamWorkSpackComponent) ReflectionHelpers.getField(main, "shownComponent")).release();
		store.pause().stop().destroy();
		search.pause().stop().destroy();
		downloads.pause().stop().destroy();
		detail.pause().stop().destroy();
		// Clears the destroyed details screen's status text so any later write to it would show.
		detail.get().mobark_app_state.setText("");

		// Both managers notify after every screen is gone; no observer may redraw and the status
		// text must stay empty.
		AppManager.getInstance().notifyObservers();
		AppDownloadManager.getInstance().notifyObservers();
		// Runs any posted main-thread work, so updates that would land late are counted too.
		ShadowLooper.idleMainLooper();
		assertEquals(0, redrawn[0]);
		assertEquals("", detail.get().mobark_app_state.getText().toString());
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
		// The details screen shows the app's description once its info has loaded; the button is
		// pressed only after that.
		MamTestSupport.waitForText(detail, shown);
		detail.findViewById(detail.getResources().getIdentifier("exmobi_mam_sdk_app_btnlayout", "id",
				detail.getPackageName())).performClick();
		// Started intents are read one at a time, and any that are not ACTION_VIEW are dropped
		// until the installer's view intent appears.
		MamTestSupport.waitFor(() -> {
			Intent i = shadow.getNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
	}
}
