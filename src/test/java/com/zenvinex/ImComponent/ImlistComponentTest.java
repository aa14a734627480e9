/*
 * Checks the conversation list shown by ImlistComponent. Messages are put in through
 * IMChattingHelper or straight into IMessageSqlManager, and the test reads back the conversation
 * table, the unread total and the rows the list adapter builds. Row taps are checked through the
 * script call written to HostLog, and the login-done broadcast through the saved preference. Each
 * test gets a fresh engine logged in as 1001 against a new ImServer, which tearDown stops.
 */
package com.zenvinex.ImComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.ui.chatting.IMChattingHelper;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.im.ImServer;

@RunWith(RobolectricTestRunner.class)
public class ImlistComponentTest {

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
	 * Builds an outgoing text message from 1001 whose session id is the recipient, so each
	 * recipient gets its own conversation.
	 */
	private static ECMessage text(String to, String text, long time) {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setFrom("1001");
		msg.setTo(to);
		msg.setSessionId(to);
		msg.setDirection(ECMessage.Direction.SEND);
		msg.setMsgTime(time);
		msg.setBody(new ECTextMessageBody(text));
		return msg;
	}

	@Test
	public void listShowsConversationsNewestFirstAndTapCallsTheScript() throws Exception {
		// Message times 1000 and 2000 fix the list order checked below.
		IMChattingHelper.sendECMessage(text("1002", "to bob", 1000));
		// A message to this device's own user comes back through the SDK as an unread one.
		IMChattingHelper.sendECMessage(text("1001", "note to self", 2000));
		ImbTestHost.idle();

		// The map names the script function the list calls when a row is tapped.
		Object list = main.showComponent("com.zenvinex.ImComponent", "ImlistComponent", "imb",
				Collections.singletonMap("onmemberclick", "openChat"));
		((ImlistComponent) list).onResume();
		ImbTestHost.idle();

		// The list asks the contact server for the user's own name.
		assertTrue(ImbTestHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return ContactSqlManager.getContact("1001") != null;
			}
		}));
		final ListView lv = ImbTestHost.view(main.getWindow().getDecorView(), "implugin_main_chatting_lv");
		// the name is shown once the list is refreshed on the main thread
		ImbTestHost.await(() -> lv.getAdapter().getCount() == 2 && "Alice".equals(((TextView) ImbTestHost.view(
				lv.getAdapter().getView(0, null, lv), "implugin_conv_name")).getText().toString()));
		// The earlier wait's result is not asserted; these checks fail if it ran out. The self
		// chat at 2000 comes before Bob's at 1000.
		assertEquals(2, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("Alice", ((TextView) ImbTestHost.view(first, "implugin_conv_name")).getText().toString());
		// The message to self is the single unread one.
		assertEquals("1", ((TextView) ImbTestHost.view(first, "implugin_conv_unread")).getText().toString());
		// The list reports the total unread count to the engine log.
		assertEquals("notifyUnReadNumChange 1", HostLog.last("ExMobIMEngine"));

		lv.performItemClick(first, 0, 0);
		// Tapping a row calls the configured function with the contact's voip id and name as JSON.
		assertEquals("openChat({\"voipId\":\"1001\",\"name\":\"Alice\"})", HostLog.last("js"));

		// The row's delete button removes the conversation, and the removal is awaited because it
		// completes after the click.
		ImbTestHost.view(first, "implugin_conv_delete_btn").performClick();
		assertTrue(ImbTestHost.await(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() == 1;
			}
		}));
		// A result of 0 means no thread is left for 1001.
		assertEquals(0, ConversationSqlManager.querySessionIdForBySessionId("1001"));
	}

	@Test
	public void listHiddenByThePageShowsAgain() throws Exception {
		ImlistComponent list = (ImlistComponent) main.showComponent("com.zenvinex.ImComponent", "ImlistComponent", "imb", null);
		// Hiding and showing the component again must leave its inner list visible.
		list.setVisibility(View.GONE);
		list.setVisibility(View.VISIBLE);
		assertTrue(ImbTestHost.view(main.getWindow().getDecorView(), "implugin_main_chatting_lv").isShown());
	}

	@Test
	public void loginDoneBroadcastKeepsTheLoggedInAccount() throws Exception {
		ImlistComponent list = (ImlistComponent) main.showComponent("com.zenvinex.ImComponent", "ImlistComponent", "imb", null);
		// The action is the package name plus ".inited". Handling it saves, under the auto-login
		// setting, the login string ImbTestHost gave the engine.
		list.handleReceiver(main, new Intent(main.getPackageName() + ".inited"));
		assertEquals("imb,imbtoken,1001,tok1001,Alice", ECPreferences.getSharedPreferences()
				.getString(ECPreferenceSettings.SETTINGS_REGIST_AUTO.getId(), ""));
	}

	@Test
	public void incomingMessagesCountUnreadUnlessTheirChatIsOpenAndReadingClearsThem() throws Exception {
		ECMessage in = text("1001", "one", 1000);
		in.setDirection(ECMessage.Direction.RECEIVE);
		in.setFrom("1003");
		in.setSessionId("1003");
		// The same received message is stored twice, and each insert counts as unread, so 1003
		// reaches 2.
		IMessageSqlManager.insertIMessage(in, ECMessage.MessageStatus.RECEIVE.ordinal());
		IMessageSqlManager.insertIMessage(in, ECMessage.MessageStatus.RECEIVE.ordinal());
		// Marks 1004 as the contact whose chat is open, so the incoming message below adds no
		// unread count.
		ECPreferences.savePreference(ECPreferenceSettings.SETTING_CHATTING_CONTACTID, "1004", true);
		ECMessage open = text("1001", "seen", 500);
		open.setDirection(ECMessage.Direction.RECEIVE);
		open.setSessionId("1004");
		IMessageSqlManager.insertIMessage(open, ECMessage.MessageStatus.RECEIVE.ordinal());
		// An outgoing message adds no unread count.
		IMessageSqlManager.insertIMessage(text("1002", "sent", 3000), ECMessage.MessageStatus.SUCCESS.ordinal());

		assertEquals(2, ConversationSqlManager.getTotalUnreadCount());
		android.database.Cursor c = ConversationSqlManager.getConversationCursor();
		StringBuilder order = new StringBuilder();
		while (c.moveToNext()) {
			order.append(c.getString(c.getColumnIndex("sessionId"))).append(':')
					.append(c.getInt(c.getColumnIndex("unreadCount"))).append(' ');
		}
		c.close();
		// Rows are ordered by latest message time, newest first: 3000, 1000, 500.
		assertEquals("1002:0 1003:2 1004:0 ", order.toString());

		// Marking 1003's thread read clears the only unread messages, taking the total from 2 to
		// 0.
		ConversationSqlManager.setChattingSessionRead(ConversationSqlManager.querySessionIdForBySessionId("1003"));
		assertEquals(0, ConversationSqlManager.getTotalUnreadCount());
	}
}
