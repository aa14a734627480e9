/*
 * Fills ChannelDB with channels and their articles and follows one channel's unread state: counted
 * after new content, cleared by opening it, and removed with its articles once the channel list no
 * longer names it.
 */
package com.welmerex.exmobi.mam.im.channel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel badge: new articles count as unread until the channel is opened; unsubscribing drops them. */
@RunWith(RobolectricTestRunner.class)
public class ChannelUnreadTest {

	@Before
	public void setUp() {
		Global.getInstance().setContext(RuntimeEnvironment.getApplication());
		ChannelDB.onDestroy();
	}

	/**
	 * Builds a channel whose articles use their titles as ids and carry the channel code.
	 */
	private static CMSChannelInfo channel(String code, String... titles) {
		CMSChannelInfo c = new CMSChannelInfo();
		c.channelCode = code;
		c.channelName = code;
		c.mContentInfos = new ArrayList<ContentInfo>();
		for (String t : titles) {
			ContentInfo i = new ContentInfo();
			i.mId = t;
			i.mTitle = t;
			i.channelCode = code;
			// The day digit is the article's index in the list, so each article gets a different
			// time: the first day 00, the second day 01.
			i.mPublishTime = "2024年01月0" + c.mContentInfos.size() + "日 09时00分";
			c.mContentInfos.add(i);
		}
		return c;
	}

	@Test
	public void newArticlesAreUnreadUntilTheChannelIsOpened() {
		ChannelDB db = ChannelDB.getInstance();
		CMSChannelInfo news = channel("news", "年会通知", "放假安排");
		// The channel list names news and an empty hr channel; only news gets latest content.
		db.updateChannel(new ArrayList<CMSChannelInfo>(Arrays.asList(news, channel("hr"))));
		db.updateLatestContent(new ArrayList<CMSChannelInfo>(Arrays.asList(news)));
		db.updateContent(news.mContentInfos);
		assertTrue(db.hasUnread());
		// Both news articles are counted, so the row shows 2.
		assertEquals(2, db.queryLatestContent().get(0).num);
		assertEquals("年会通知", db.getLatestContent());

		// Opening news resets its latest content, so no channel has anything unread.
		db.resetLatestContentByCode("news");
		assertFalse(db.hasUnread());

		// A list without news drops it: one channel remains, and its latest row and time list are
		// gone.
		db.updateChannel(new ArrayList<CMSChannelInfo>(Arrays.asList(channel("hr"))));
		assertEquals(1, db.queryAllChannel().size());
		assertTrue(db.queryLatestContent().isEmpty());
		assertTrue(db.queryTimeList("news").isEmpty());
	}
}
