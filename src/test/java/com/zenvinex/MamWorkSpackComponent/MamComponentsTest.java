/*
 * Robolectric tests of the host's reminder, workspace and message-centre entries, each run after a
 * fresh login made in setUp and stopped in tearDown. Each test opens an entry on the main activity
 * that login returns, then polls with MamTestSupport.waitFor until background work shows up on
 * screen or in the reminder store. Server traffic is checked afterwards through mam.asked with a
 * request name, so the assertions run only once the awaited state is reached.
 */
package com.zenvinex.MamWorkSpackComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.net.obj.RemindEventInfo;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.widget.XListView;
import com.welmerex.gaea.client.base.GaeaMain;
import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three components the host shows, opened from the launcher after logging in. */
@RunWith(RobolectricTestRunner.class)
public class MamComponentsTest {

	/**
	 * Made anew for every test, so no login or reminder state carries from one test to the next.
	 */
	private MamTestSupport mam;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		mam = new MamTestSupport();
		// Every test opens its entries through this activity and searches its decor view for
		// widgets.
		main = mam.login();
	}

	@After
	public void tearDown() {
		// JUnit runs this even when the test fails, so a failed test still stops its session.
		mam.stop();
	}

	@Test
	public void workspaceShowsAppsAndAsksForUpdates() throws Exception {
		main.openEntry("MAM: workspace");
		// The grid is looked for only after the update-list request was made, so a grid built
		// before that request does not count.
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mam.asked("GETAPPUPDATELIST");
			}
		});
		final View root = main.getWindow().getDecorView();
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The grid can exist before its adapter is set, so both are checked;
				// get(0).getAdapter() below relies on this.
				return MamTestSupport.find(root, GridView.class).size() > 0 && MamTestSupport.find(root, GridView.class).get(0).getAdapter() != null;
			}
		});
		GridView apps = MamTestSupport.find(root, GridView.class).get(0);
		// the tile that opens the app store; the documents tile needs the licensed module "content",
		// which the server stand-in grants to no enterprise
		assertEquals(1, apps.getAdapter().getCount());
	}

	@Test
	public void remindersListTheServersEvents() throws Exception {
		main.openEntry("MAM: reminders");
		final View root = main.getWindow().getDecorView();
		// the user pulls the list down
		MamTestSupport.find(root, com.welmerex.exmobi.mam.ui.widget.XListView.class).get(0).beginRefesh();
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Every ListView and each TextView inside it is searched, and only an exact text
				// match ends the wait.
				for (ListView l : MamTestSupport.find(root, ListView.class)) {
					for (TextView t : MamTestSupport.find(l, TextView.class)) {
						if ("Install Customers".equals(t.getText().toString())) {
							return true;
						}
					}
				}
				return false;
			}
		});
		assertTrue(mam.asked("GETEVENTLIST"));
	}

	@Test
	public void aRemindersTapChecksItAndInstallsItsApp() throws Exception {
		MamTestSupport.onWifi();
		main.openEntry("MAM: reminders");
		final ListView list = MamTestSupport.find(main.getWindow().getDecorView(),
				com.welmerex.exmobi.mam.ui.widget.XListView.class).get(0);
		((com.welmerex.exmobi.mam.ui.widget.XListView) list).beginRefesh();
		// A one-element array lets the anonymous Callable hand the index out; -1 means not found
		// yet, and if the title occurs twice the last row wins.
		final int[] row = { -1 };
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object o = list.getAdapter().getItem(i);
					if (o instanceof RemindEventInfo && "Install Customers".equals(((RemindEventInfo) o).title)) {
						row[0] = i;
					}
				}
				return row[0] >= 0;
			}
		});
		// the app is not installed: the server answers code 2, the package is fetched and handed to the installer
		list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], 0);
		final Intent[] install = new Intent[1];
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes each started intent once, so intents that are not
				// ACTION_VIEW are passed over and polling goes on until one is.
				Intent i = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
				if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) {
					install[0] = i;
				}
				return install[0] != null;
			}
		});
		assertTrue(mam.asked("CHECKEVENTINFO"));
		// The installer must get the file application.apk inside the app directory that Utils
		// gives for package com.corp.crm.
		assertEquals(Utils.getAppDirectory("com.corp.crm") + "application.apk", install[0].getData().getPath());
	}

	@Test
	public void markAllReadStaysReadOnTheNextPull() throws Exception {
		main.openEntry("MAM: reminders");
		RemindUndoRelativeLayout reminders = MamTestSupport.find(main.getWindow().getDecorView(),
				RemindUndoRelativeLayout.class).get(0);
		XListView list = MamTestSupport.find(reminders, XListView.class).get(0);
		list.beginRefesh();
		// Of the three seeded reminders one is read, so the first pull leaves 3 - 1 = 2 unread.
		MamTestSupport.waitFor(() -> MamExmobiSdkEngine.getUnReadRemindNum(main) == 2);
		// the title bar's "mark all read"
		reminders.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_third")).performClick();
		MamTestSupport.waitFor(() -> MamExmobiSdkEngine.getUnReadRemindNum(main) == 0);
		// with no reminders kept on the device (as on a new one), the next pull brings them all again
		new java.io.File(AppConstant.getFileRootPath(main) + "data/db/" + RemindDb.DATABASE_NAME).delete();
		RemindDb.onDestroy();
		list.beginRefesh();
		// All 3 reminders are back locally, yet the unread count must stay 0, so read state has to
		// survive losing the local store.
		MamTestSupport.waitFor(() -> RemindDb.getInstance().queryAllRemind().size() == 3);
		assertEquals(Integer.valueOf(0), MamExmobiSdkEngine.getUnReadRemindNum(main));
	}

	@Test
	public void messageCentreCountsUnreadReminders() throws Exception {
		// the seed holds three reminders for alice, one of them read
		main.openEntry("MAM: message centre");
		final View root = main.getWindow().getDecorView();
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// (the channel's two unread articles show a "2" too)
				if (com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine.getUnReadRemindNum(main) != 2) {
					return false;
				}
				for (TextView t : MamTestSupport.find(root, TextView.class)) {
					if ("2".equals(t.getText().toString()) && t.getVisibility() == View.VISIBLE) {
						return true;
					}
				}
				return false;
			}
		});
		assertEquals(Integer.valueOf(2), com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine.getUnReadRemindNum(main));
	}
}
