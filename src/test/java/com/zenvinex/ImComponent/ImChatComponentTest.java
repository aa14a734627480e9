/*
 * Drives the chat screen opened from the host launcher under Robolectric. Each test opens the Bob
 * chat through GaeaMain, then acts on real views or on the layout's own methods. It then checks
 * the places a result must reach: the layout's static chatting adapter, the SDK's sent-message
 * list, and the message and conversation tables. Work done on other threads is waited for with
 * ImbTestHost.idle or await, which pump the main looper so posted UI updates land before an
 * assertion. setUp empties the host log and the database so no message or conversation carries
 * over between tests.
 */
package com.zenvinex.ImComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.core.SDKCoreHelper;
import com.welmerex.speedtong.im.storage.AbstractSQLManager;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.chatting.ChattingListAdapter;
import com.welmerex.speedtong.im.ui.chatting.ImagePreviewActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ImChatComponentTest {

	/**
	 * Kept so the gallery test can pause and resume the host activity around the picker and
	 * preview results.
	 */
	private ActivityController<GaeaMain> controller;
	private GaeaMain main;

	@Before
	public void setUp() {
		// Cleared first so the launcher-log check and the row counts see only this test's entries
		// and messages.
		HostLog.clear();
		AbstractSQLManager.releaseDb();
		// setup() runs create, start and resume, so the host window and its views exist once it
		// returns.
		controller = Robolectric.buildActivity(GaeaMain.class).setup();
		main = controller.get();
	}

	/**
	 * Types into the message box and clicks send, looking both views up by resource name in the
	 * host's decor view. It then idles so the SDK result posted back to the main thread updates
	 * the adapter before the caller asserts.
	 */
	private void send(String text) throws Exception {
		EditText input = ImbTestHost.view(main.getWindow().getDecorView(), "implugin_et_msg_input");
		input.setText(text);
		ImbTestHost.<View>view(main.getWindow().getDecorView(), "implugin_btn_msg_send").performClick();
		ImbTestHost.idle();
	}

	@Test
	public void launcherChatSendsTextThroughTheSdk() throws Exception {
		// openEntry returns true when the launcher entry is found, and the null launcher log shows
		// that opening it reported nothing.
		assertTrue(main.openEntry("Cloud IM: chat with Bob"));
		ImbTestHost.idle();
		assertNull(HostLog.last("launcher"));

		send("hello bob");

		// The adapter is read through a static field of the layout, which is the one the opened
		// chat fills.
		ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		assertEquals(1, adapter.getCount());
		assertEquals("hello bob", ((ECTextMessageBody) adapter.getItem(0).getBody()).getMessage());
		assertEquals(ECMessage.MessageStatus.SUCCESS, adapter.getItem(0).getMsgStatus());
		List<ECMessage> sent = ECDevice.getECChatManager().getSentMessages();
		// Bob's account id is 1002, and the last message the SDK saw sent must be addressed there.
		assertEquals("1002", sent.get(sent.size() - 1).getTo());
		// The session id is mapped to the local thread id, and the first row read from that thread
		// must be stored as SUCCESS, so the status reached the database and not only the adapter.
		long thread = ConversationSqlManager.querySessionIdForBySessionId("1002");
		assertEquals(ECMessage.MessageStatus.SUCCESS, IMessageSqlManager.queryIMessageList(thread, 20, "0").get(0).getMsgStatus());
	}

	@Test
	public void voiceRecordedInTheLauncherChatReachesBob() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		// Recording needs a connected SDK, so the test waits for CONNECT_SUCCESS instead of a
		// fixed idle.
		assertTrue(ImbTestHost.await(() -> SDKCoreHelper.getConnectState() == ECDevice.ECConnectState.CONNECT_SUCCESS));
		ImChatComponentRelativeLayout layout = ImbTestHost.find(main.getWindow().getDecorView(),
				ImChatComponentRelativeLayout.class);
		// Starting the recorder picks the file name kept in mAmrPathName. The test writes the
		// audio into that file under the voice directory itself before stopping.
		layout.OnVoiceRcdInitReuqest();
		ImbTestHost.idle();
		// what the microphone gave the recorder: an AMR header and two seconds of frames
		byte[] sound = Arrays.copyOf("#!AMR\n".getBytes("US-ASCII"), 3206);
		Files.write(new File(FileAccessor.getVoicePathName(), layout.mAmrPathName).toPath(), sound);
		layout.OnVoiceRcdStopRequest();
		ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		assertTrue(ImbTestHost.await(() -> adapter.getCount() == 1 && adapter.getItem(0).getMsgStatus() == ECMessage.MessageStatus.SUCCESS));

		// Logging in as Bob (1002) makes the device receive as Bob, so the message is checked from
		// the receiving side.
		ECDevice.login("1002", "tok1002");
		// Bob's conversation with Alice is keyed by 1001. A thread id above 0 means the message
		// arrived and was stored.
		assertTrue(ImbTestHost.await(() -> ConversationSqlManager.querySessionIdForBySessionId("1001") > 0));
		ECMessage got = IMessageSqlManager.queryIMessageList(ConversationSqlManager.querySessionIdForBySessionId("1001"), 20, "0").get(0);
		assertEquals(2, ((ECVoiceMessageBody) got.getBody()).getDuration());
		// The received file must equal the written bytes, so the audio is neither trimmed nor
		// altered on the way.
		assertTrue(Arrays.equals(sound, Files.readAllBytes(new File(((ECVoiceMessageBody) got.getBody()).getLocalUrl()).toPath())));
	}

	@Test
	public void failedMessageIsSentAgainByResend() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		ImbTestHost.idle();
		// Logging out before sending makes the send fail, leaving a FAILED message in both the
		// adapter and the database.
		ECDevice.logout();
		send("offline text");
		ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		ECMessage msg = adapter.getItem(0);
		assertEquals(ECMessage.MessageStatus.FAILED, msg.getMsgStatus());
		long thread = ConversationSqlManager.querySessionIdForBySessionId("1002");
		assertEquals(ECMessage.MessageStatus.FAILED, IMessageSqlManager.queryIMessageList(thread, 20, "0").get(0).getMsgStatus());
		// Counted before the resend so the check below proves exactly one more message went to the
		// SDK.
		int sentBefore = ECDevice.getECChatManager().getSentMessages().size();

		ECDevice.login("1001", "tok1001");
		ImChatComponentRelativeLayout layout = ImbTestHost.find(main.getWindow().getDecorView(),
				ImChatComponentRelativeLayout.class);
		// resendMsg marks the message SENDING at once on the calling thread. SUCCESS only appears
		// after idling lets the SDK callback run.
		layout.resendMsg(msg, 0);
		assertEquals(ECMessage.MessageStatus.SENDING, msg.getMsgStatus());
		ImbTestHost.idle();

		assertEquals(ECMessage.MessageStatus.SUCCESS, msg.getMsgStatus());
		assertEquals(ECMessage.MessageStatus.SUCCESS, IMessageSqlManager.queryIMessageList(thread, 20, "0").get(0).getMsgStatus());
		assertEquals(sentBefore + 1, ECDevice.getECChatManager().getSentMessages().size());
		// The resend updates the existing row rather than adding one, so the adapter still holds a
		// single message.
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void deletingAMessageLeavesThePreviousOneInTheConversation() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		ImbTestHost.idle();
		send("first");
		send("second");
		ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		ImChatComponentRelativeLayout layout = ImbTestHost.find(main.getWindow().getDecorView(),
				ImChatComponentRelativeLayout.class);

		// Deleting asks for confirmation first. Position 1 holds the later message, "second".
		layout.doDelMsgTips(adapter.getItem(1), 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		// This dialog button confirms the delete, and the removal is awaited because it finishes
		// after the click.
		ImbTestHost.<View>view(confirm.getWindow().getDecorView(), "fhimplugin_dilaog_button3").performClick();
		assertTrue(ImbTestHost.await(() -> adapter.getCount() == 1));

		assertEquals(1, adapter.getCount());
		assertEquals("first", ((ECTextMessageBody) adapter.getItem(0).getBody()).getMessage());
		// The conversation snippet must fall back to the remaining message, so deleting the newest
		// one also rewrites the conversation row.
		android.database.Cursor c = ConversationSqlManager.getConversationCursor();
		c.moveToFirst();
		assertEquals("first", c.getString(c.getColumnIndex("snippet")));
		c.close();
	}

	@Test
	public void imageFromTheScriptIsCopiedAndSentToTheOpenChat() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		ImbTestHost.idle();
		// A real 64 by 48 PNG is written so the send path has a decodable image file to copy.
		File picture = new File(main.getCacheDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		// one for another chat just before: each goes to its own recipient
		ImChatComponentRelativeLayout.handleJSSendImageMessage(picture.getAbsolutePath(), "1003", "Carol");
		// Called as the script would call it: statically, with file path, recipient id and name.
		// Only the 1002 call matches the open chat, so the adapter below ends with one message.
		ImChatComponentRelativeLayout.handleJSSendImageMessage(picture.getAbsolutePath(), "1002", "Bob");
		final ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		assertTrue(ImbTestHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == 1 && adapter.getItem(0).getMsgStatus() == ECMessage.MessageStatus.SUCCESS;
			}
		}));
		// Carol's call still creates her own conversation, so that message was handled rather than
		// dropped.
		assertTrue(ConversationSqlManager.querySessionIdForBySessionId("1003") > 0);
		ECMessage msg = adapter.getItem(0);
		assertEquals(ECMessage.Type.IMAGE, msg.getType());
		// The body points at a copy in the image directory, not at the cache file the script
		// passed.
		File copy = new File(((ECImageMessageBody) msg.getBody()).getLocalUrl());
		assertTrue(copy.exists());
		assertEquals(FileAccessor.getImagePathName(), copy.getParent());
		// The last id in jsSendList is this message's, tying the script-started send to the
		// message shown.
		assertEquals(msg.getMsgId(), ImChatComponentRelativeLayout.jsSendList.get(ImChatComponentRelativeLayout.jsSendList.size() - 1));
	}

	@Test
	public void galleryPictureIsSentOnceThePreviewConfirmsIt() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		ImbTestHost.idle();
		// The more button opens a panel whose grid's first cell starts the picture picker.
		ImbTestHost.<View>view(main.getWindow().getDecorView(), "implugin_iv_msg_more").performClick();
		ImbTestHost.idle();
		GridView more = ImbTestHost.find(ImbTestHost.view(main.getWindow().getDecorView(), "implugin_vp_msg_more"), GridView.class);
		more.performItemClick(more.getChildAt(0), 0, 0);
		Intent pick = shadowOf(main).getNextStartedActivity();
		File picture = new File(main.getCacheDir(), "sea.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The host is paused before the result arrives, as when the picker was in front, and
		// resumed only after the preview is confirmed.
		controller.pause();
		// The picker result carries a file URI for the JPEG just written, and the host answers it
		// by starting the preview screen.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent preview = shadowOf(main).getNextStartedActivity();
		// The preview is built from the exact intent the host started, and its first Button in the
		// view tree confirms the picture.
		ImagePreviewActivity screen = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		ImbTestHost.find(screen.getWindow().getDecorView(), Button.class).performClick();
		controller.resume();

		final ChattingListAdapter adapter = ImChatComponentRelativeLayout.mChattingAdapter;
		assertTrue(ImbTestHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return adapter.getCount() == 1 && adapter.getItem(0).getMsgStatus() == ECMessage.MessageStatus.SUCCESS;
			}
		}));
		assertEquals(ECMessage.Type.IMAGE, adapter.getItem(0).getType());
	}

	@Test
	public void emojiDeleteKeyTakesAWholeEmojiOrOneCharacter() throws Exception {
		main.openEntry("Cloud IM: chat with Bob");
		ImbTestHost.idle();
		View decor = main.getWindow().getDecorView();
		ImbTestHost.<View>view(decor, "implugin_iv_msg_emoji").performClick();
		ImbTestHost.idle();
		GridView page = ImbTestHost.find(ImbTestHost.view(decor, "implugin_vp_msg_emoji"), GridView.class);
		// The last cell of the emoji page is used as the delete key.
		int del = page.getCount() - 1;
		EditText input = ImbTestHost.view(decor, "implugin_et_msg_input");
		input.setText("[微笑]ok");
		// The cursor at 4 sits just after the four-character bracketed token, so one delete
		// removes the whole token and leaves "ok".
		input.setSelection(4);
		// The click is delivered by position alone, so no child view is passed.
		page.performItemClick(null, del, del);
		assertEquals("ok", input.getText().toString());
		input.setText("ok]");
		// Here the closing bracket has no opening bracket before it, so the delete removes only
		// that one character.
		input.setSelection(3);
		page.performItemClick(null, del, del);
		assertEquals("ok", input.getText().toString());
	}
}
