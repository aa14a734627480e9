/*
 * Tests the IM store against the IM server stub shared by all IM tests, with logins done through
 * ImTestSupport. Each test first resets the IM singletons. The server keeps messages across tests,
 * so assertions look messages up by id, take the last entries or count relative to what is already
 * there. The tests cover a sent text whose provisional id is replaced by the server's, offline
 * then live delivery and deleted dialogs. They also cover sent pictures, failures for unknown
 * users, sliced document transfer, and group membership, naming and block status.
 */
package com.welmerex.rtc.service.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.ImTestSupport;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.welmerex.rtc.service.store.dataobj.GroupEntity;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class IMStoreServiceTest {
	private Application app;

	@Before
	public void setUp() {
		// Drops the singletons of an earlier test before anything uses IMStoreService.instance.
		ImTestSupport.reset();
		app = RuntimeEnvironment.getApplication();
	}

	private static List<IMCommNormalMessage> dialog(int a, int b) {
		// Returns up to 20 messages of the dialog. A null result becomes an empty list so callers
		// can always call size.
		List<IMCommNormalMessage> msgs = IMStoreService.instance.queryIMessageVersionList(new DialogKey(a, b).toString(), 20, "0");
		return msgs == null ? new java.util.ArrayList<IMCommNormalMessage>() : msgs;
	}

	@Test
	public void sentTextTakesTheServerIdAndReachesThePeer() throws Exception {
		ImTestSupport.login(app, 1001);
		// the server's answer is held until the message was seen as sending
		java.lang.reflect.Field routes = stubserver.im.ImServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		@SuppressWarnings("unchecked")
		final java.util.Map<String, stubserver.im.ImServer.Route> all = (java.util.Map<String, stubserver.im.ImServer.Route>) routes
				.get(ImTestSupport.server());
		final stubserver.im.ImServer.Route send = all.get("/msg/SendMsg");
		final java.util.concurrent.CountDownLatch seen = new java.util.concurrent.CountDownLatch(1);
		ImTestSupport.server().route("/msg/SendMsg", new stubserver.im.ImServer.Route() {
			public stubserver.im.ImServer.Reply handle(stubserver.im.ImServer.Request request) throws Exception {
				// Waits at most 60 s, so a test that fails before counting down cannot hold the
				// server thread forever.
				seen.await(60, java.util.concurrent.TimeUnit.SECONDS);
				return send.handle(request);
			}
		});
		final IMCommNormalMessage msg;
		final long provisional;
		try {
			msg = IMStoreService.instance.sendTextMessageToUser(new DialogKey(1001, 1002), "hello Bob", "Bob", null, null);
			// The returned message carries a provisional id until the server answers.
			provisional = msg.msgid;
			// (other classes' messages of the two users, kept by the shared server, may be stored after it)
			IMCommNormalMessage beforeReply = withId(dialog(1001, 1002), provisional);
			assertEquals(IMCommNormalMessage.SEND_SENDING, beforeReply.sendingStatus);
		} finally {
			// This runs in finally so the held request is released and the original route restored
			// even when an assertion fails. Later tests use the same server.
			seen.countDown();
			ImTestSupport.server().route("/msg/SendMsg", send);
		}
		// msg.msgid is changed in place once the server's id arrives.
		ImTestSupport.waitFor("server id", new Callable<Boolean>() {
			public Boolean call() {
				return msg.msgid != provisional;
			}
		});
		List<IMCommNormalMessage> afterReply = dialog(1001, 1002);
		// The provisional record is replaced rather than kept next to the new one.
		assertEquals(null, withId(afterReply, provisional));
		IMCommNormalMessage stored = withId(afterReply, msg.msgid);
		assertEquals(IMCommNormalMessage.SEND_SUCCESS, stored.sendingStatus);

		// Peer 1002 reads its offline messages. The newest is last and must carry the same id the
		// sender received.
		JsonArray peerInbox = ImTestSupport.call(1002, "/msg/GetOfflineMsgs", "max_msgid:0").getAsJsonArray("offline_msgs");
		JsonObject last = peerInbox.get(peerInbox.size() - 1).getAsJsonObject();
		assertEquals("hello Bob", last.get("content").getAsString());
		assertEquals(msg.msgid, last.get("msgid").getAsLong());
	}

	/**
	 * Linear search by id, returning null when no message has it.
	 */
	private static IMCommNormalMessage withId(List<IMCommNormalMessage> msgs, long id) {
		for (IMCommNormalMessage m : msgs) {
			if (m.msgid == id) {
				return m;
			}
		}
		return null;
	}

	/**
	 * Returns the recent-dialog entry with the given key, or null.
	 */
	private static RecentDialog recent(String key) {
		for (RecentDialog d : IMStoreService.instance.getRecentDialogs()) {
			if (d.dlg_key.equals(key)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void offlineMessagesComeOnceAndLiveOnesFollow() throws Exception {
		// Sent by the peer over HTTP before 1003 logs in, so it arrives as an offline message.
		ImTestSupport.sendText(1004, 1003, "while you were away");
		ImTestSupport.login(app, 1003);
		// The shared server may already hold older messages in this dialog, so later counts are
		// taken relative to this one.
		final int offline = dialog(1003, 1004).size();
		assertTrue(offline >= 1);
		assertEquals("while you were away", dialog(1003, 1004).get(offline - 1).content);
		assertTrue(recent("user_1003_1004").unreaded >= 1);

		// A second login must not deliver the offline messages again.
		ImTestSupport.login(app, 1003);
		assertEquals(offline, dialog(1003, 1004).size());
		// While online, a new message comes live and is appended after the offline ones.
		ImTestSupport.sendText(1004, 1003, "live");
		ImTestSupport.waitFor("live message", new Callable<Boolean>() {
			public Boolean call() {
				return dialog(1003, 1004).size() == offline + 1;
			}
		});
		assertEquals("live", dialog(1003, 1004).get(offline).content);
	}

	@Test
	public void aDeletedDialogStaysDeletedAfterTheNextLogin() throws Exception {
		ImTestSupport.sendText(1001, 1002, "older");
		ImTestSupport.sendText(1004, 1002, "newer");
		ImTestSupport.login(app, 1002);
		assertEquals("newer", dialog(1002, 1004).get(dialog(1002, 1004).size() - 1).content);
		IMStoreService.instance.removeDialog(new DialogKey(1002, 1004).toString());
		// Both of 1002's dialogs are removed, including the one with 1001 created by the older
		// message.
		IMStoreService.instance.removeDialog(new DialogKey(1002, 1001).toString());
		// After logging in again, the removed dialog with 1004 must stay empty, even though the
		// server still holds its messages.
		ImTestSupport.login(app, 1002);
		assertEquals(0, dialog(1002, 1004).size());
	}

	@Test
	public void aSentPictureStaysInTheUsersFolder() throws Exception {
		ImTestSupport.login(app, 1001);
		File photo = new File(app.getFilesDir(), "sea.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		// An 8 by 8 JPEG is enough to give the send a real image file.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		final IMCommNormalMessage msg = IMStoreService.instance.sendImageFileToUser(new DialogKey(1001, 1002), photo.getPath(), "Bob");
		ImTestSupport.waitFor("sent", new Callable<Boolean>() {
			public Boolean call() {
				return msg.sendingStatus == IMCommNormalMessage.SEND_SUCCESS;
			}
		});
		// Sending must leave the original picture file in place.
		assertTrue(photo.exists());
	}

	@Test
	public void textToAnUnknownUserIsMarkedFailed() throws Exception {
		ImTestSupport.login(app, 1001);
		// 9999 is a user the server does not know.
		IMStoreService.instance.sendTextMessageToUser(new DialogKey(1001, 9999), "nobody", "?", null, null);
		ImTestSupport.waitFor("failed state", new Callable<Boolean>() {
			public Boolean call() {
				List<IMCommNormalMessage> msgs = dialog(1001, 9999);
				// The dialog must hold exactly one message, and it must be marked failed.
				return msgs.size() == 1 && msgs.get(0).sendingStatus == IMCommNormalMessage.SEND_FAILURE;
			}
		});
	}

	@Test
	public void documentGoesUpAndComesBackInSlices() throws Exception {
		ImTestSupport.login(app, 1001);
		// 2,500,000 random bytes from a fixed seed. With 3 slices expected, a slice holds between
		// 833,334 and 1,249,999 bytes.
		byte[] data = new byte[2500000];
		new Random(7).nextBytes(data);
		File file = new File(app.getCacheDir(), "report.bin");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		IMCommNormalMessage msg = IMStoreService.instance.sendDocumentToUser(new DialogKey(1001, 1002), file.getPath(), null,
				"Bob", null);
		final DocumentContent doc = ContentParser.getDocument(msg);
		assertEquals(3, doc.slicenum);
		ImTestSupport.waitFor("upload", new Callable<Boolean>() {
			public Boolean call() {
				// uploadResult 200 marks the upload as finished.
				return IMStoreService.instance.getDocTransferStatus(doc.fileid).uploadResult == 200;
			}
		});
		final int[] result = { 0 };
		IMStoreService.instance.downloadDocument(doc, new DocumentDownloadListener() {
			public void DocumentDownloadListener_onDownloadResult(int rst, String docid, String filename, long size) {
				result[0] = rst;
			}
		});
		ImTestSupport.waitFor("download", new Callable<Boolean>() {
			public Boolean call() {
				// The result stays 0 until the listener is called.
				return result[0] != 0;
			}
		});
		assertEquals(200, result[0]);
		DocumentTransferStatus status = IMStoreService.instance.getDocTransferStatus(doc.fileid);
		assertEquals(100, status.getPercent());
		// The downloaded file must match the original byte for byte.
		assertTrue(Arrays.equals(data, Files.readAllBytes(new File(status.localfilepath).toPath())));
	}

	@Test
	public void aGroupWithAnUnknownMemberReportsTheServersRefusal() throws Exception {
		ImTestSupport.login(app, 1001);
		final int[] result = { 0 };
		// Member 9999 is unknown, and the server refuses the group with 5005.
		IMStoreService.instance.reqCreateGroup("nobody", new int[] { 9999 }, new IMStoreCallback.GroupCreateCallback() {
			public void onGroupCreateResult(int rst, long groupId) {
				result[0] = rst;
			}
		});
		ImTestSupport.waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != 0;
			}
		});
		assertEquals(5005, result[0]);
	}

	@Test
	public void groupMembershipFollowsTheServer() throws Exception {
		ImTestSupport.login(app, 1001);
		final long[] gid = { 0 };
		IMStoreService.instance.reqCreateGroup("team", new int[] { 1002, 1003 }, new IMStoreCallback.GroupCreateCallback() {
			public void onGroupCreateResult(int rst, long groupId) {
				gid[0] = groupId;
			}
		});
		ImTestSupport.waitFor("group", new Callable<Boolean>() {
			public Boolean call() {
				return gid[0] != 0 && IMStoreService.instance.getGroupInfo(gid[0]) != null;
			}
		});
		// The creator is listed first, followed by the invited members in order.
		assertEquals(Arrays.asList(1001, 1002, 1003), IMStoreService.instance.getGroupInfo(gid[0]).memberIds);

		// Rename and removal are sent without callbacks, so the wait polls the stored group
		// instead.
		IMStoreService.instance.reqSetGroupName(gid[0], "team two", null);
		IMStoreService.instance.reqRemoveGroupMember(gid[0], new int[] { 1003 }, null);
		ImTestSupport.waitFor("rename and removal", new Callable<Boolean>() {
			public Boolean call() {
				GroupEntity g = IMStoreService.instance.getGroupInfo(gid[0]);
				return "team two".equals(g.name) && g.memberIds.size() == 2;
			}
		});
		// Group message body with the sender left off and appended per call. Receiver 0 together
		// with the group id addresses the group.
		String groupMsg = "type:3,receiver:0,group:" + gid[0] + ",time:1,mime:\"txt\",content:\"hi team\",sender:";
		// 1003 was removed, so the server refuses its message with 5008. 1002 is still a member
		// and gets 200.
		assertEquals(5008, ImTestSupport.call(1003, "/msg/SendMsg", groupMsg + 1003).get("result").getAsInt());
		assertEquals(200, ImTestSupport.call(1002, "/msg/SendMsg", groupMsg + 1002).get("result").getAsInt());
		ImTestSupport.waitFor("group message", new Callable<Boolean>() {
			public Boolean call() {
				// Group dialogs are keyed as group_ followed by the group id.
				List<IMCommNormalMessage> msgs = IMStoreService.instance.queryIMessageVersionList("group_" + gid[0], 20, "0");
				return msgs != null && msgs.size() == 1 && "hi team".equals(msgs.get(0).content);
			}
		});

		// Sets block status 2. The callback is ignored and the wait polls the stored status.
		IMStoreService.instance.reqSetGroupBlockStatus(gid[0], 2, new IMStoreCallback.SetGroupBlockStatusCallback() {
			public void onResult(int rst, long groupId) {
			}
		});
		ImTestSupport.waitFor("block status", new Callable<Boolean>() {
			public Boolean call() {
				return IMStoreService.instance.getGroupBlockStatus(gid[0]) == 2;
			}
		});
		ImTestSupport.call(1002, "/msg/SendMsg", groupMsg.replace("hi team", "not for the blocked") + 1002);
		// While the group is blocked, the message sent by 1002 must not appear among 1001's
		// offline messages.
		assertEquals(-1, ImTestSupport.call(1001, "/msg/GetOfflineMsgs", "max_msgid:0").toString().indexOf("not for the blocked"));
	}
}
