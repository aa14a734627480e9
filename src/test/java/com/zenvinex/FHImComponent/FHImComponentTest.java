/*
 * Drives the IM components through GaeaMain's entries. The server, user, peer or group are chosen
 * with the im.server, im.user, im.peer and im.group system properties before an entry opens. Other
 * users act through ImTestSupport calls to the server's routes, and what reached them is read back
 * from their offline messages. On-screen results are found by walking the view tree for a shown
 * TextView with exactly the given text, and most asynchronous outcomes are polled with
 * ImTestSupport.waitFor. setUp resets support state and clears HostLog, and tearDown takes the
 * activity through pause, stop and destroy.
 */
package com.zenvinex.FHImComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welmerex.common.components.fileselector.SelectFileActivity;
import com.welmerex.common.components.pickphoto.ImageItem;
import com.welmerex.common.components.pickphoto.PhotoSelectEvent;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.ui.location.DetailActivity;
import com.welmerex.rtc.ui.location.LocationActivity;
import com.welmerex.rtc.ui.video.VideoPlayFullScreenActivity;
import com.welmerex.rtc.ui.widget.msg.ECListDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import android.os.Environment;
import com.welmerex.rtc.service.store.dataobj.DialogKey;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import java.nio.file.Files;
import java.util.Arrays;
import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.rtc.ImTestSupport;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import stubserver.im.ImServer;

/** The IM components as the launcher shows them, against the IM server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FHImComponentTest {
	/**
	 * Kept so tearDown can drive the activity's lifecycle to its end.
	 */
	private ActivityController<GaeaMain> controller;
	private GaeaMain main;

	@Before
	public void setUp() throws Exception {
		ImTestSupport.reset();
		HostLog.clear();
		ImServer server = ImTestSupport.server();
		// Set before GaeaMain is built, together with the per-test properties set before each
		// entry opens.
		System.setProperty("im.server", server.getHost() + ":" + server.getPort());
		controller = Robolectric.buildActivity(GaeaMain.class).setup();
		main = controller.get();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private View find(String id) {
		return main.findViewById(main.getResources().getIdentifier(id, "id", main.getPackageName()));
	}

	private boolean shows(final String text) {
		return shows(main.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search. isShown needs every ancestor visible, and the whole text must match, so
	 * a substring or a hidden label does not count. TextView subclasses such as EditText and
	 * Button match too.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private void waitShown(final String text) throws Exception {
		ImTestSupport.waitFor("\"" + text + "\" on screen", new Callable<Boolean>() {
			public Boolean call() {
				return shows(text);
			}
		});
	}

	private static String peerInbox(int user) throws Exception {
		// The array is returned as a string, so callers match with contains against any field of
		// any message.
		JsonArray msgs = ImTestSupport.call(user, "/msg/GetOfflineMsgs", "max_msgid:0").getAsJsonArray("offline_msgs");
		return msgs.toString();
	}

	/** Waits until the server holds text for the user (shown before the server has it). */
	private static void waitInbox(final int user, final String text) throws Exception {
		ImTestSupport.waitFor(text + " at " + user, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peerInbox(user).contains(text);
			}
		});
	}

	private void openChat(String user, String peer) throws Exception {
		// Properties first, then the entry. The wait ends only once the store reports the login
		// online.
		System.setProperty("im.user", user);
		System.setProperty("im.peer", peer);
		main.openEntry("IM: chat");
		ImTestSupport.waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return IMStoreService.instance.isOnline();
			}
		});
	}

	@Test
	public void dialogListShowsTheUnreadDialogAndOpensItsChat() throws Exception {
		// The message is sent before the dialog list opens, so it must appear from the server as
		// an unread dialog.
		ImTestSupport.sendText(1003, 1002, "are you there?");
		System.setProperty("im.user", "1002");
		main.openEntry("IM: dialogs");
		waitShown("are you there?");
		ListView list = (ListView) find("ContactListView");
		View row = null;
		// Keeps the last matching row. If none matches, row stays null and the next assertion
		// throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "are you there?")) {
				row = list.getChildAt(i);
			}
		}
		assertTrue(shows(row, "Carol"));
		// "1" is the unread count shown in the row.
		assertTrue(shows(row, "1"));
		row.findViewById(main.getResources().getIdentifier("item_left", "id", main.getPackageName())).performClick();
		// Tapping the row asks the page to open the chat. HostLog's "js" tag records the call with
		// the peer's voipId and name.
		assertEquals("openChat({\"voipId\":\"1003\",\"name\":\"Carol\"})", HostLog.last("js"));
	}

	@Test
	public void chatSendsTypedTextAndShowsTheReply() throws Exception {
		openChat("1004", "1003");
		((EditText) find("fhimplugin_et_msg_input")).setText("hello Carol");
		find("fhimplugin_btn_msg_send").performClick();
		waitShown("hello Carol");
		waitInbox(1003, "hello Carol");
		assertTrue(peerInbox(1003).contains("hello Carol"));

		ImTestSupport.sendText(1003, 1004, "hi Dave");
		// The reply comes from the server while the chat stays open, with no reopening.
		waitShown("hi Dave");
	}

	@Test
	public void pageSentTextGoesToTheOpenChat() throws Exception {
		openChat("1001", "1004");
		FHImChatComponentRelativeLayout.handleJSSendTextMessage("from the page", "1004", "Dave");
		waitShown("from the page");
		waitInbox(1004, "from the page");
		assertTrue(peerInbox(1004).contains("from the page"));

		// Text of spaces only is not sent. A dialog shows the blank-message warning instead.
		FHImChatComponentRelativeLayout.handleJSSendTextMessage("   ", "1004", "Dave");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不能发送空白消息"));
	}

	@Test
	public void chosenFileIsUploadedAndShownSent() throws Exception {
		openChat("1003", "1001");
		File file = new File(main.getCacheDir(), "plan.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("the plan".getBytes("UTF-8"));
		out.close();
		ArrayList<String> files = new ArrayList<String>();
		files.add(file.getPath());
		find("fhimplugin_iv_msg_more").performClick();
		// Gives the more panel time to lay out its grid before cells are read.
		ImTestSupport.idle(100);
		GridView more = (GridView) ((ViewGroup) find("fhimplugin_vp_msg_more")).getChildAt(0);
		// Cell 2 of the grid is the file picker, as the SelectFileActivity check that follows
		// shows.
		more.performItemClick(more.getChildAt(2), 2, 2);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(SelectFileActivity.class.getName(), pick.getComponent().getClassName());
		// The picker's answer carries the chosen paths as the "files" string list, here one file.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		waitShown("plan.txt");
		waitShown("已发送");
		assertTrue(peerInbox(1001).contains("plan.txt"));
	}

	@Test
	public void newMessageRaisesANotificationPerSender() throws Exception {
		ImTestSupport.login(RuntimeEnvironment.getApplication(), 1001);
		// Unread is summed before the ping, so the host must be told the earlier total plus one.
		int unread = 0;
		for (RecentDialog dialog : IMStoreService.instance.getRecentDialogs()) {
			unread += dialog.unreaded;
		}
		ImTestSupport.sendText(1002, 1001, "ping");
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		ImTestSupport.waitFor("notification", new Callable<Boolean>() {
			public Boolean call() {
				// The notification id is the sender's user id, so each sender gets its own
				// notification.
				return shadowOf(nm).getNotification(1002) != null;
			}
		});
		Notification n = shadowOf(nm).getNotification(1002);
		assertEquals("ping", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("notifyUnReadNumChange " + (unread + 1), HostLog.last("ExMobIMEngine"));
	}

	/**
	 * Returns the first offline message whose content contains the fragment, or null. Callers poll
	 * until it is non-null.
	 */
	private static JsonObject peerMessage(int user, String contentPart) throws Exception {
		for (JsonElement e : ImTestSupport.call(user, "/msg/GetOfflineMsgs", "max_msgid:0").getAsJsonArray("offline_msgs")) {
			if (e.getAsJsonObject().get("content").getAsString().contains(contentPart)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private File picture(String name) throws Exception {
		File file = new File(main.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	@Test
	public void pickedPhotoIsUploadedAndSentAsImage() throws Exception {
		openChat("1002", "1003");
		ImageItem item = new ImageItem();
		// Posting a PhotoSelectEvent on the default EventBus is how picked photos reach the open
		// chat. The peer's copy carries "imageslices" and the "image" mime.
		item.useOriginalImage = true;
		item.setImagePath(picture("photo.jpg").getPath());
		List<ImageItem> items = new ArrayList<ImageItem>();
		items.add(item);
		EventBus.getDefault().post(new PhotoSelectEvent(items));
		ImTestSupport.waitFor("image at the peer", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peerMessage(1003, "imageslices") != null;
			}
		});
		assertEquals("image", peerMessage(1003, "imageslices").get("mime").getAsString());
	}

	@Test
	public void recordedShortVideoIsSentWithItsThumbnail() throws Exception {
		openChat("1002", "1004");
		File video = new File(main.getCacheDir(), "clip.mp4");
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[4096]);
		out.close();
		// Sets the statics the way VideoRecordActivity leaves them, then hands the recorder's
		// result to the open chat component.
		VideoPlayFullScreenActivity.videoPath = video.getPath();
		VideoPlayFullScreenActivity.thumbnailVideoPath = picture("clip.jpg").getPath();
		FHImChatComponent.fhImChatComponent.onActivityResult(10005, Activity.RESULT_OK, new Intent());
		ImTestSupport.waitFor("video at the peer", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peerMessage(1004, "clip.mp4") != null;
			}
		});
		// A non-empty userdata is taken as the sign that the clip went out with its thumbnail.
		assertTrue(peerMessage(1004, "clip.mp4").get("userdata").getAsString().length() > 0);
	}

	/**
	 * Depth-first, returning the first chat layout found, or null.
	 */
	private FHImChatComponentRelativeLayout chatLayout(View v) {
		if (v instanceof FHImChatComponentRelativeLayout) {
			return (FHImChatComponentRelativeLayout) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				FHImChatComponentRelativeLayout found = chatLayout(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	@Test
	public void heldRecordButtonSendsTheVoice() throws Exception {
		openChat("1003", "1002");
		// Switches the input to voice, which shows the record button.
		find("fhimplugin_iv_msg_voice").performClick();
		View record = find("fhimplugin_btn_msg_record");
		touch(record, MotionEvent.ACTION_DOWN);
		// The layout's audioSavePath is filled with 2048 bytes, so the release has a non-empty
		// file to send.
		FileOutputStream out = new FileOutputStream(chatLayout(main.getWindow().getDecorView()).audioSavePath);
		out.write(new byte[2048]);
		out.close();
		// Holds the button for 800 ms before releasing it.
		Thread.sleep(800);
		touch(record, MotionEvent.ACTION_UP);
		ImTestSupport.waitFor("voice at the peer", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peerMessage(1002, "voiceslices") != null;
			}
		});
		assertEquals("voice", peerMessage(1002, "voiceslices").get("mime").getAsString());
	}

	@Test
	public void messageMenuCopiesAndForwardsByItsShownText() throws Exception {
		openChat("1001", "1003");
		ImTestSupport.sendText(1003, 1001, "copy me");
		waitShown("copy me");
		ListView list = (ListView) find("fhimplugin_msg_chat_list");
		int position = -1;
		// Searches the adapter's items, not the visible rows, and keeps the last position whose
		// content is exactly "copy me".
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof IMCommNormalMessage && "copy me".equals(((IMCommNormalMessage) item).content)) {
				position = i;
			}
		}
		AdapterView.OnItemLongClickListener longClick = list.getOnItemLongClickListener();
		// The long click is called directly with a null view. The menu has three entries.
		longClick.onItemLongClick(list, null, position, 0);
		ECListDialog menu = (ECListDialog) ShadowDialog.getLatestDialog();
		assertEquals(3, menu.mListView.getCount());
		// Entry 0 copies the message text to the clipboard.
		menu.mListView.performItemClick(null, 0, 0);
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copy me", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		longClick.onItemLongClick(list, null, position, 0);
		((ECListDialog) ShadowDialog.getLatestDialog()).mListView.performItemClick(null, 1, 0);
		assertEquals("forwardMessage({\"type\":\"text\",\"text\":\"copy me\"})", HostLog.last("js"));
	}

	@Test
	public void groupChatReachesEveryMember() throws Exception {
		// User 1002 creates the group with members 1001 and 1003. The group id comes from the
		// server's reply.
		long gid = ImTestSupport.call(1002, "/group/CreateGroup", "name:\"trip\",members:[1001,1003]").get("groupId").getAsLong();
		System.setProperty("im.user", "1001");
		System.setProperty("im.group", String.valueOf(gid));
		main.openEntry("IM: group chat");
		ImTestSupport.waitFor("login", new Callable<Boolean>() {
			public Boolean call() {
				return IMStoreService.instance.isOnline();
			}
		});
		((EditText) find("fhimplugin_et_msg_input")).setText("see you all");
		find("fhimplugin_btn_msg_send").performClick();
		waitShown("see you all");
		waitInbox(1002, "see you all");
		waitInbox(1003, "see you all");
		assertTrue(peerInbox(1002).contains("see you all"));
		assertTrue(peerInbox(1003).contains("see you all"));
	}

	@Test
	public void memberRemovedFromTheOpenGroupIsToldAndTheChatCloses() throws Exception {
		final long gid = ImTestSupport.call(1002, "/group/CreateGroup", "name:\"crew\",members:[1001]").get("groupId").getAsLong();
		System.setProperty("im.user", "1001");
		System.setProperty("im.group", String.valueOf(gid));
		main.openEntry("IM: group chat");
		// Captured right after the entry opens, so the removal can be checked against the same
		// layout.
		final FHImChatComponentRelativeLayout chat = chatLayout(main.getWindow().getDecorView());
		ImTestSupport.waitFor("login", () -> IMStoreService.instance.isOnline());
		// a change of the group while the user is in it, then the user is removed
		ImTestSupport.call(1002, "/group/SetGroupName", "groupId:" + gid + ",name:\"crew 2\"");
		// A rename keeps the user in the group. Only the removal that follows should close the
		// chat.
		ImTestSupport.waitFor("still a member", () -> chat.isStillInGroup);
		ImTestSupport.call(1002, "/group/RemoveGroupMember", "groupId:" + gid + ",members:[1001]");
		// Removal is seen as a "closeWindow" call to the page.
		ImTestSupport.waitFor("chat closed", () -> "closeWindow".equals(HostLog.last("js")));
	}

	@Test
	public void receiverGetsTheSentImageAndFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted external storage with registered StatFs figures is in place before anything is
		// sent.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		ImTestSupport.login(main, 1001);
		File photo = picture("beach.jpg");
		byte[] photoBytes = Files.readAllBytes(photo.toPath());
		// The returned message is kept because its image hash later locates the receiver's copy.
		IMCommNormalMessage image = IMStoreService.instance.sendImageFileToUser(new DialogKey(1001, 1004), photo.getPath(), "Dave");
		File file = new File(main.getCacheDir(), "notes.txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("meeting notes".getBytes("UTF-8"));
		out.close();
		IMStoreService.instance.sendDocumentToUser(new DialogKey(1001, 1004), file.getPath(), null, "Dave", null);
		ImTestSupport.waitFor("both at the server", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return peerMessage(1004, "imageslices") != null && peerMessage(1004, "notes.txt") != null;
			}
		});
		// The receiver is another device (another project folder here): it has no copy of the picture.
		ImTestSupport.reset();
		openChat("1004", "1001");
		// The receiver stores the picture under a path derived from its hash, and its bytes must
		// equal the original JPEG.
		final String picturePath = IMStoreService.instance.getImageStorePath(ContentParser.getImage(image).hash);
		ImTestSupport.waitFor("picture downloaded", new Callable<Boolean>() {
			public Boolean call() {
				return new File(picturePath).exists();
			}
		});
		assertTrue(Arrays.equals(photoBytes, Files.readAllBytes(new File(picturePath).toPath())));
		waitShown("notes.txt");
		// The file arrives as a row offering a download. Tapping message_layout fetches it, and
		// the downloaded label follows.
		waitShown("点击下载");
		View row = null;
		ListView list = (ListView) find("fhimplugin_msg_chat_list");
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), "notes.txt")) {
				row = list.getChildAt(i);
			}
		}
		row.findViewById(main.getResources().getIdentifier("message_layout", "id", main.getPackageName())).performClick();
		waitShown("已下载");
	}

	@Test
	public void pickedLocationReachesThePeerWithItsPlace() throws Exception {
		openChat("1002", "1001");
		// The map thumbnail's host is outside: its load fails at once and the row shows without it.
		ImageLoader.getInstance().denyNetworkDownloads(true);
		// The finally block restores network downloads even when an assertion fails, so later
		// tests can load images.
		try {
			find("fhimplugin_iv_msg_more").performClick();
			ImTestSupport.idle(100);
			GridView more = (GridView) ((ViewGroup) find("fhimplugin_vp_msg_more")).getChildAt(0);
			// Cell 4 of the grid is the location picker, as the LocationActivity check that
			// follows shows.
			more.performItemClick(more.getChildAt(4), 4, 4);
			Intent pick = shadowOf(main).getNextStartedActivity();
			assertEquals(LocationActivity.class.getName(), pick.getComponent().getClassName());
			shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
					new Intent().putExtra("lat", 30.5).putExtra("lng", 114.25).putExtra("address", "East Lake"));
			waitInbox(1001, "East Lake");
			// The receiver is another device (another project folder here).
			ImTestSupport.reset();
			openChat("1001", "1002");
			waitShown("East Lake");
			ListView list = (ListView) find("fhimplugin_msg_chat_list");
			View row = null;
			for (int i = 0; i < list.getChildCount(); i++) {
				if (shows(list.getChildAt(i), "East Lake")) {
					row = list.getChildAt(i);
				}
			}
			// Tapping the map image opens DetailActivity with the same coordinates. The 0 delta
			// demands exact values.
			row.findViewById(main.getResources().getIdentifier("message_image", "id", main.getPackageName())).performClick();
			Intent detail = shadowOf(main).getNextStartedActivity();
			assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(30.5, detail.getDoubleExtra("lat", 0), 0);
			assertEquals(114.25, detail.getDoubleExtra("lng", 0), 0);
		} finally {
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
	}
}
