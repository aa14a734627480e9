/*
 * Walks a signed-in user from the message centre through a channel's articles to unfollowing it.
 * Opening the message centre fetches channels and their latest article into ChannelDB, and the
 * test waits on that before using the screens. Each later screen is built from the intent captured
 * on the one before, and its contents are checked after the asynchronous loads finish. The test
 * ends by confirming the unfollowed channel is gone from ChannelDB.
 */
package com.welmerex.exmobi.mam.ui.activity.im.channel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welmerex.exmobi.mam.exmobi.MamTestSupport;
import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
import com.welmerex.gaea.client.base.GaeaMain;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Reading a subscribed channel: the message centre fetches channels and articles, the user opens one. */
@RunWith(RobolectricTestRunner.class)
public class ChannelContentTest {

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
	public void openAChannelAndReadItsArticles() throws Exception {
		// Opening this entry starts the channel and article fetch that fills ChannelDB.
		main.openEntry("MAM: message centre");
		MamTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ChannelDB.getInstance().getLatestContent() != null;
			}
		});
		// The stored latest content is the newest article title returned by the server.
		assertEquals("Year-end party", ChannelDB.getInstance().getLatestContent());
		// the component's view and its resume both fetch the articles: each counts once
		MamTestSupport.waitFor(() -> mam.server.getRequests().stream().filter(r -> r.contains("mapps.content.get")).count() >= 2);
		MamTestSupport.awaitRequests();
		// Runs queued main-thread work so the replies to those requests are applied before the
		// next clicks.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		main.findViewById(main.getResources().getIdentifier("exmobi_mam_sdk_item_im_tzgg", "id", main.getPackageName()))
				.performClick();
		Intent list = Shadows.shadowOf(main).getNextStartedActivity();
		Activity channels = Robolectric.buildActivity(ChannelListActivity.class, list).setup().get();
		ListView lv = (ListView) channels.findViewById(channels.getResources().getIdentifier("exmobi_mam_sdk_channel_list",
				"id", channels.getPackageName()));
		// The list must hold exactly one channel.
		MamTestSupport.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		// The row's first TextView shows the channel name followed by its article count in
		// brackets.
		assertEquals("Company news (2)", MamTestSupport.find(row, android.widget.TextView.class).get(0).getText().toString());
		lv.performItemClick(row, 0, 0);
		Intent content = Shadows.shadowOf(channels).getNextStartedActivity();
		// The article list is opened with the channel's code, "news", as an extra.
		assertEquals("news", content.getStringExtra("channelcode"));
		Activity articles = Robolectric.buildActivity(ContentListActivity.class, content).setup().get();
		MamTestSupport.waitForText(articles, "New office opens");

		// the title's third button shows the channel's details; the user unfollows it there
		articles.findViewById(id(articles, "exmobi_mam_sdk_img_third")).performClick();
		Intent about = Shadows.shadowOf(articles).getNextStartedActivity();
		assertEquals(ChannelDetailActivity.class.getName(), about.getComponent().getClassName());
		final Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class, about).setup().get();
		// The details screen shows the channel code after a full-width colon.
		MamTestSupport.waitForText(detail, "订阅号：news");
		detail.findViewById(id(detail, "exmobi_mam_sdk_channel_deattend_btn")).performClick();
		// Unfollowing closes the details screen.
		MamTestSupport.waitFor(() -> detail.isFinishing());
		// Afterwards the channel record is gone from ChannelDB.
		org.junit.Assert.assertNull(ChannelDB.getInstance().queryChannelInfo("news"));
	}

	/**
	 * Looks up a view id by resource name in the activity's own package.
	 */
	private static int id(Activity a, String name) {
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}
}
