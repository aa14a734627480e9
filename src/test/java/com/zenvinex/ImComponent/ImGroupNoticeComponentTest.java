/*
 * Checks the group notice list. Invitations reach the device through the group manager or the IM
 * server, raise the unread total, and are shown by ImGroupNoticeComponent, whose accept and refuse
 * buttons answer them. setUp starts a fresh engine logged in as 1001 against a new ImServer, and
 * tearDown stops that server. Labels and buttons are checked on rows built straight from the
 * list's adapter.
 */
package com.zenvinex.ImComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.rtc.ImTestSupport;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.GroupSqlManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.im.ECAckType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ImGroupNoticeComponentTest {

	private GaeaMain main;
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		server = ImbTestHost.start(main);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds the row from the adapter with no recycled view, so each call reflects the adapter's
	 * current data. A row fetched before a click does not change afterwards, which is why the
	 * tests fetch rows again after an answer.
	 */
	private View row(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return row;
	}

	@Test
	public void invitationsAreAcceptedOrRefused() throws Exception {
		ECDevice.getECGroupManager().inviteJoinGroup("g1", "Alpha", "1002", "", new String[] { "1001" });
		ImbTestHost.idle();
		ECDevice.getECGroupManager().inviteJoinGroup("g2", "Beta", "1003", "", new String[] { "1001", "1004" });
		ImbTestHost.idle();
		// Each invitation counts as one unread notice.
		assertEquals(2, ConversationSqlManager.getTotalUnreadCount());

		Object c = main.showComponent("com.zenvinex.ImComponent", "ImGroupNoticeComponent", "imb", null);
		((ImGroupNoticeComponent) c).onResume();
		// Showing the list and resuming it marks the notices read, taking the unread total from 2
		// to 0.
		ImbTestHost.idle();
		assertEquals(0, ConversationSqlManager.getTotalUnreadCount());

		ListView lv = ImbTestHost.view(main.getWindow().getDecorView(), "implugin_group_notice_lv");
		assertEquals(2, lv.getAdapter().getCount());
		// The later invitation, Beta, is at position 0.
		View beta = row(lv, 0);
		assertEquals("Beta", ((TextView) ImbTestHost.view(beta, "implugin_user_nickname")).getText().toString());
		assertEquals(View.VISIBLE, ImbTestHost.view(beta, "implugin_operation_ly").getVisibility());

		ImbTestHost.view(beta, "implugin_Refuse_btn").performClick();
		ImbTestHost.idle();
		// Position 1 is Alpha from group g1, so g1 ends joined and g2 refused.
		ImbTestHost.view(row(lv, 1), "implugin_accept_btn").performClick();
		ImbTestHost.idle();

		View refused = row(lv, 0);
		View accepted = row(lv, 1);
		assertEquals(View.GONE, ImbTestHost.view(refused, "implugin_operation_ly").getVisibility());
		// Once answered, a row hides its buttons and shows the result text instead.
		assertEquals("已拒绝", ((TextView) ImbTestHost.view(refused, "implugin_result_show")).getText().toString());
		assertEquals("已同意", ((TextView) ImbTestHost.view(accepted, "implugin_result_show")).getText().toString());
		assertTrue(GroupSqlManager.getJoinState("g1"));
		assertFalse(GroupSqlManager.getJoinState("g2"));
	}

	@Test
	public void anAnswerThatFailsLeavesTheInvitationOpen() throws Exception {
		ECDevice.getECGroupManager().inviteJoinGroup("g3", "Gamma", "1002", "", new String[] { "1001" });
		ImbTestHost.idle();
		((ImGroupNoticeComponent) main.showComponent("com.zenvinex.ImComponent", "ImGroupNoticeComponent", "imb", null)).onResume();
		ImbTestHost.idle();
		ListView lv = ImbTestHost.view(main.getWindow().getDecorView(), "implugin_group_notice_lv");
		// Logging out before accepting makes the component's answer fail.
		ECDevice.logout();
		ImbTestHost.view(row(lv, 0), "implugin_accept_btn").performClick();
		// the SDK answers in turn: this second answer comes after the component's
		final boolean[] answered = new boolean[1];
		// Waiting on this callback marks the point after which the failed answer has been handled,
		// and the row must still show its buttons.
		ECDevice.getECGroupManager().ackGroupNotice(true, "g3", "1002", ECAckType.AGREE, (error, group, member) -> answered[0] = true);
		assertTrue(ImbTestHost.await(() -> answered[0]));
		assertEquals(View.VISIBLE, ImbTestHost.view(row(lv, 0), "implugin_operation_ly").getVisibility());
	}

	@Test
	public void invitationMadeWhileLoggedOutShowsAtTheNextLogin() throws Exception {
		ECDevice.logout();
		// Waits until the server reports 1001 offline (status 0), so the invitation below is made
		// while Alice is logged out.
		assertTrue(ImbTestHost.await(() -> ImTestSupport.call(server, 1003, "/status/GetOnlineStatus", "ids:[1001]")
				.getAsJsonArray("status").get(0).getAsInt() == 0));
		// Carol, on her own client, invites Alice
		ImTestSupport.call(server, 1003, "/group/InviteJoinGroup", "groupId:500,name:\"Book club\",admin:1003,declared:\"\",members:[1001]");
		ECDevice.login("1001", "tok1001");
		// Logging in again delivers the pending invitation as one unread notice.
		assertTrue(ImbTestHost.await(() -> ConversationSqlManager.getTotalUnreadCount() == 1));

		((ImGroupNoticeComponent) main.showComponent("com.zenvinex.ImComponent", "ImGroupNoticeComponent", "imb", null)).onResume();
		ImbTestHost.idle();
		ListView lv = ImbTestHost.view(main.getWindow().getDecorView(), "implugin_group_notice_lv");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Book club", ((TextView) ImbTestHost.view(row(lv, 0), "implugin_user_nickname")).getText().toString());
		ImbTestHost.view(row(lv, 0), "implugin_accept_btn").performClick();
		// The server-side group id 500 appears locally as "g500".
		assertTrue(ImbTestHost.await(() -> GroupSqlManager.getJoinState("g500")));
	}
}
