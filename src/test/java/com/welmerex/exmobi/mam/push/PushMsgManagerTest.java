/*
 * Stores two push messages through PushMsgManager and checks how they are listed, counted unread,
 * marked read and deleted.
 */
package com.welmerex.exmobi.mam.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.PushMessageInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push-message store: stored messages are listed newest first, counted unread until read, deleted. */
@RunWith(RobolectricTestRunner.class)
public class PushMsgManagerTest {

	private static PushMessageInfo msg(String title, String time) {
		PushMessageInfo m = new PushMessageInfo();
		m.setTitle(title);
		m.setMessagetime(time);
		m.setContent("内容 " + title);
		m.setDownloadurl("info=" + title);
		m.setSource("oa");
		return m;
	}

	@Test
	public void storeListReadAndDelete() {
		Context ctx = RuntimeEnvironment.getApplication();
		Global.getInstance().setContext(ctx);
		PushMsgManager pm = PushMsgManager.getInstance(ctx);
		// The store is emptied first, so the counts below cover only the two messages added here.
		pm.delAllMsg();
		ArrayList<PushMessageInfo> list = new ArrayList<PushMessageInfo>();
		list.add(msg("早会", "2024-01-02 08:00:00"));
		list.add(msg("晚会", "2024-01-02 20:00:00"));
		pm.addMsgList(ctx, list);

		assertEquals(2, pm.getUnReadMsgCount());
		// The latest is the 20:00 message, and the 08:00 one sits second in the list, so the store
		// orders messages by time, newest first.
		assertEquals("晚会", pm.getLatestMsg().getTitle());
		assertEquals("早会", pm.getAllMsgs().get(1).getTitle());

		pm.updateToRead();
		assertEquals(0, pm.getUnReadMsgCount());
		// Deleting by the latest message's id removes exactly one row.
		assertEquals(1, pm.delMsgById(pm.getLatestMsg().getId()));
		pm.delAllMsg();
		// Once the store is empty, getLatestMsg returns null.
		assertNull(pm.getLatestMsg());
	}
}
