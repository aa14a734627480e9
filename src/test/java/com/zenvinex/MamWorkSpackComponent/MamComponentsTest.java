package com.zenvinex.MamWorkSpackComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.gaea.client.base.GaeaMain;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The three components the host shows, opened from the launcher after logging in. */
@RunWith(RobolectricTestRunner.class)
public class MamComponentsTest {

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
	public void workspaceShowsAppsAndAsksForUpdates() throws Exception {
		main.openEntry("MAM: workspace");
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return mam.asked("GETAPPUPDATELIST");
			}
		});
		final View root = main.getWindow().getDecorView();
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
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
