/*
 * Runs the IM manager and chat components inside a GaeaMain activity against an ImServer that
 * ImbTestHost starts for each test and tearDown stops. Contact refreshes are observed through
 * HostLog's "ExMobIMEngine" entries, messages through the conversation and message SQL managers,
 * and screens through Robolectric's record of started activities and dialogs. logIn restarts
 * SdkIMEngine as another user on the same device, with a comma-separated login string and the
 * server's contact URLs. That makes the order of sends, logins and opened chats within a test part
 * of what is checked. Asynchronous outcomes are polled with ImbTestHost.await conditions.
 */
package com.welmerex.speedtong.im.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.welmerex.exmobi.video.sdk.ui.voip.SdkVoidEngine;
import com.welmerex.exmobi.video.sdk.ui.voip.VideoActivity;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.core.ClientUser;
import com.welmerex.speedtong.im.core.Phone;
import com.welmerex.speedtong.im.core.SDKCoreHelper;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.chatting.ImageGralleryPagerActivity;
import com.welmerex.speedtong.im.ui.chatting.holder.DescriptionViewHolder;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.zenvinex.ImComponent.ImChatComponent;
import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;
import com.zenvinex.ImComponent.ImbTestHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.im.ContactInfoRoutes;
import stubserver.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class CCPAppManagerTest {

	private GaeaMain main;
	private ImServer server;

	@Before
	public void setUp() throws Exception {
		// setup() takes the activity through create, start and resume before the server is started
		// against it.
		main = Robolectric.buildActivity(GaeaMain.class).setup().get();
		server = ImbTestHost.start(main);
	}

	@After
	public void tearDown() {
		// @After runs even when a test fails, so each server is stopped before the next test
		// starts its own.
		server.stop();
	}

	private static Callable<Boolean> refreshed() {
		return new Callable<Boolean>() {
			public Boolean call() {
				String last = HostLog.last("ExMobIMEngine");
				// The tests then read the code after the space: 0 for success, -1 for failure.
				return last != null && last.startsWith("onRefreshResp");
			}
		};
	}

	@Test
	public void refreshStoresNamesFromTheContactServerAndTellsTheHost() throws Exception {
		// Ids 1002 and 1003 are known to the server and 9999 is not. The refresh still reports 0,
		// and only the unknown id gets no contact row.
		CCPAppManager.getInstance().sendRequestUserInfos(new String[] { "1002", "1003", "9999" }, true);
		assertTrue(ImbTestHost.await(refreshed()));
		assertEquals("onRefreshResp 0", HostLog.last("ExMobIMEngine"));
		assertEquals("Bob", ContactSqlManager.getContact("1002").getNickname());
		assertEquals("Carol", ContactSqlManager.getContact("1003").getNickname());
		assertNull(ContactSqlManager.getContact("9999"));
	}

	@Test
	public void refreshWithAWrongTokenReportsFailure() throws Exception {
		// Same layout as logIn's login string: prefix, id, token, name. Here the token is "wrong".
		CCPAppManager.setClientUser(new ClientUser("").from("imb,imbtoken,1001,wrong,Alice"));
		CCPAppManager.getInstance().sendRequestUserInfos(new String[] { "1002" }, true);
		assertTrue(ImbTestHost.await(refreshed()));
		assertEquals("onRefreshResp -1", HostLog.last("ExMobIMEngine"));
		// A failed refresh stores nothing.
		assertNull(ContactSqlManager.getContact("1002"));
	}

	@Test
	public void refreshBeforeTheEngineHasItsSettingsReportsFailure() throws Exception {
		// Even with null settings a refresh answers, with -1, so the wait does not run out.
		CCPAppManager.getInstance().setIMSettingInfo(null);
		CCPAppManager.getInstance().sendRequestUserInfos(new String[] { "1002" }, true);
		assertTrue(ImbTestHost.await(refreshed()));
		assertEquals("onRefreshResp -1", HostLog.last("ExMobIMEngine"));
	}

	/** The host logs a user in on this device with the given token. */
	private void logIn(String id, String name, String token) throws Exception {
		// The contact routes are appended to the running server's own host and port, so the
		// engine's name and icon requests reach this test's server.
		String base = "http://" + server.getHost() + ":" + server.getPort();
		SdkIMEngine.start(main, "imb", "imb,imbtoken," + id + "," + token + "," + name, base + ContactInfoRoutes.USER_INFO,
				base + ContactInfoRoutes.USER_ICON);
	}

	private static List<ECMessage> chat(String sessionId) {
		// Resolves the conversation row for the session id and loads up to 20 messages. Callers
		// index the result with oldest first.
		return IMessageSqlManager.queryIMessageList(ConversationSqlManager.querySessionIdForBySessionId(sessionId), 20, "0");
	}

	private static String text(ECMessage msg) {
		// Assumes a text body. Any other body type throws ClassCastException.
		return ((ECTextMessageBody) msg.getBody()).getMessage();
	}

	/** The host shows this user's chat with Bob. */
	private void openChatWithBob() throws Exception {
		ImChatComponent c = (ImChatComponent) main.showComponent("com.zenvinex.ImComponent", "ImChatComponent", "imb", null);
		// The peer id and name come first, and the remaining five arguments are null. onResume and
		// idle then let the list load before rows are read.
		c.call("setConfig", "1002", "Bob", null, null, null, null, null);
		c.onResume();
		ImbTestHost.idle();
	}

	@Test
	public void textsAndAFileReachTheAddressedUserUnreadAndTheReplyShowsInTheSendersOpenChat() throws Exception {
		ImChatComponentRelativeLayout.handleSendTextMessage("Bob, did this reach you?", false, "1002", "Bob");
		ImChatComponentRelativeLayout.handleSendTextMessage("And this?", false, "1002", "Bob");
		// Both texts must be stored, and the later one must reach SUCCESS, before the file is
		// sent.
		assertTrue(ImbTestHost.await(() -> chat("1002").size() == 2 && chat("1002").get(1).getMsgStatus() == ECMessage.MessageStatus.SUCCESS));
		// and a file, picked in her chat with Bob and confirmed
		File report = new File(main.getFilesDir(), "report.txt");
		Files.write(report.toPath(), "Q4 figures".getBytes(StandardCharsets.UTF_8));
		openChatWithBob();
		// The picked-file result is delivered straight to the chat layout found in the window,
		// with the path under "choosed_file_path".
		ImbTestHost.find(main.getWindow().getDecorView(), ImChatComponentRelativeLayout.class)
				.onActivityResult(37142, Activity.RESULT_OK, new Intent().putExtra("choosed_file_path", report.getPath()));
		// Picking alone does not send. The file goes only after the confirm button in the dialog
		// that opens.
		ImbTestHost.<View>view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "fhimplugin_dilaog_button3").performClick();
		assertTrue(ImbTestHost.await(() -> chat("1002").size() == 3 && chat("1002").get(2).getMsgStatus() == ECMessage.MessageStatus.SUCCESS));

		// Bob logs in after Alice on this device: all three wait for him, unread.
		logIn("1002", "Bob", "tok1002");
		// 3 is the two texts plus the file, all unread for the user who logs in after they were
		// sent.
		assertTrue(ImbTestHost.await(() -> ConversationSqlManager.getTotalUnreadCount() == 3));
		assertEquals("Bob, did this reach you?", text(chat("1001").get(0)));
		assertEquals("And this?", text(chat("1001").get(1)));
		String got = ((ECFileMessageBody) chat("1001").get(2).getBody()).getLocalUrl();
		// The received file body points at a local copy with the same bytes as the file that was
		// sent.
		assertEquals("Q4 figures", new String(Files.readAllBytes(new File(got).toPath()), StandardCharsets.UTF_8));
		ImChatComponentRelativeLayout.handleSendTextMessage("Yes, both", false, "1001", "Alice");
		assertTrue(ImbTestHost.await(() -> chat("1001").size() == 4 && chat("1001").get(3).getMsgStatus() == ECMessage.MessageStatus.SUCCESS));

		// Alice logs in again with her chat with Bob open: his reply shows in it.
		openChatWithBob();
		logIn("1001", "Alice", "tok1001");
		// 4 rows: the three sent messages and the reply.
		assertTrue(ImbTestHost.await(() -> ImChatComponentRelativeLayout.mChattingAdapter.getCount() == 4));
		assertEquals("Yes, both", text(ImChatComponentRelativeLayout.mChattingAdapter.getItem(3)));
	}

	@Test
	public void bobTapsAPictureAliceSentHimAndTheViewerShowsIt() throws Exception {
		// Alice's client sends a picture of her own, one not in this device's image folder
		File picture = new File(main.getCacheDir(), "sea.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Built and sent through the SDK directly with a null callback, so completion is seen only
		// by polling the message status.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
		msg.setTo("1002");
		ECImageMessageBody body = new ECImageMessageBody();
		body.setFileName("sea.png");
		body.setFileExt("png");
		body.setLocalUrl(picture.getPath());
		msg.setBody(body);
		ECDevice.getECChatManager().sendMessage(msg, null);
		assertTrue(ImbTestHost.await(() -> msg.getMsgStatus() == ECMessage.MessageStatus.SUCCESS));

		logIn("1002", "Bob", "tok1002");
		assertTrue(ImbTestHost.await(() -> chat("1001").size() == 1));
		ImChatComponent c = (ImChatComponent) main.showComponent("com.zenvinex.ImComponent", "ImChatComponent", "imb", null);
		c.call("setConfig", "1001", "Alice", null, null, null, null, null);
		c.onResume();
		ImbTestHost.idle();
		// A null convertView makes the adapter build a fresh row, whose tag is the holder used to
		// find the image view.
		View row = ImChatComponentRelativeLayout.mChattingAdapter.getView(0, null, null);
		((DescriptionViewHolder) row.getTag()).getContentImageView().performClick();
		ImageGralleryPagerActivity viewer = Robolectric.buildActivity(ImageGralleryPagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		ImageView shown = ImbTestHost.find(viewer.getWindow().getDecorView(), ImageView.class);
		// A width of 40 shows that the viewer displays the 40x30 picture that was sent.
		assertEquals(40, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void tappingAVideoCallAliceMadeCallsBobAgain() throws Exception {
		// The call is placed with voipId and nickName in JSON. Cancelling it leaves a call entry
		// as the first row of the chat with 1002.
		SdkVoidEngine.makeVideoCall(main, "{\"voipId\":\"1002\",\"nickName\":\"Bob\"}");
		VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ImbTestHost.view(screen.getWindow().getDecorView(), "implugin_video_video_botton_cancle").performClick();
		openChatWithBob();
		View row = ImChatComponentRelativeLayout.mChattingAdapter.getView(0, null, null);
		((DescriptionViewHolder) row.getTag()).getCallLayout().performClick();
		// Tapping the call row starts an activity that carries the peer number under
		// EXTRA_CALL_NUMBER.
		assertEquals("1002", shadowOf(main).getNextStartedActivity().getStringExtra(CCPAppManager.EXTRA_CALL_NUMBER));
	}

	@Test
	public void loginWithAWrongTokenFails() throws Exception {
		logIn("1001", "Alice", "wrong");
		// Right after logIn the state is CONNECTING. The bad token shows up only later, as
		// CONNECT_FAILED.
		assertEquals(ECDevice.ECConnectState.CONNECTING, SDKCoreHelper.getConnectState());
		assertTrue(ImbTestHost.await(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_FAILED));
	}

	@Test
	public void phonesWithTheSameNumberButOtherTypesAreOneInASet() {
		HashSet<Phone> phones = new HashSet<Phone>();
		phones.add(new Phone(1, "138 0000 0000"));
		phones.add(new Phone(2, "13800000000"));
		// The set holds one element, so Phone's equality must ignore both the type and the spaces
		// in the number.
		assertEquals(1, phones.size());
	}
}
