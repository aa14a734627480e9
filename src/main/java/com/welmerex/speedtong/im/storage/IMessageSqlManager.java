/*
 * Stores chat messages in im_message, each row tied to its conversation row through sid, and keeps
 * the conversation's last text, time, send state and unread count in step through
 * ConversationSqlManager. Rows are turned back into ECMessage objects, with bodies rebuilt by
 * type. Message observers hear of new messages and notices; conversation observers hear of those
 * and also of deletions and name changes. Every notice is posted to the main thread, so observers
 * run after the write has returned.
 */
package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welmerex.speedtong.im.common.utils.ECPreferenceSettings;
import com.welmerex.speedtong.im.common.utils.ECPreferences;
import com.welmerex.speedtong.im.ui.contact.ECContacts;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECMessageBody;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Chat messages, each in a conversation; observers are told on the main thread. */
public class IMessageSqlManager extends AbstractSQLManager {

	/**
	 * Copy-on-write lists let observers register or unregister from inside a callback without
	 * breaking the loop in progress.
	 */
	private static final List<OnMessageChange> sMsgObservers = new CopyOnWriteArrayList<OnMessageChange>();
	private static final List<OnMessageChange> sConvObservers = new CopyOnWriteArrayList<OnMessageChange>();
	private static final Handler UI = new Handler(Looper.getMainLooper());

	/**
	 * Stores a message and updates its conversation. A received message counts as unread unless
	 * its conversation is the chat open on screen. Returns the message's row id.
	 */
	public static long insertIMessage(ECMessage msg, int status) {
		String session = msg.getSessionId();
		boolean incoming = msg.getDirection() == ECMessage.Direction.RECEIVE;
		// The id of the chat open on screen, as saved in preferences; an incoming message from any
		// other session counts as unread.
		String open = ECPreferences.getSharedPreferences().getString(ECPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(), "");
		// session must not be null. Example: an incoming message from "1001" while "1001" is open
		// gives unread false, so isRead is 1 and the unread count stays the same.
		boolean unread = incoming && !session.equals(open);
		// The conversation is written first because its row id is the sid that the message row
		// needs.
		long sid = ConversationSqlManager.updateSession(session, getSnippet(msg), msg.getMsgTime(), status, unread);
		ContentValues v = new ContentValues();
		v.put("msgid", msg.getMsgId());
		v.put("sid", sid);
		v.put("sender", msg.getForm());
		v.put("receiver", msg.getTo());
		v.put("nickname", msg.getNickName());
		v.put("direction", msg.getDirection().ordinal());
		v.put("type", msg.getType().ordinal());
		v.put("userData", msg.getUserData());
		v.put("serverTime", msg.getMsgTime());
		v.put("status", status);
		v.put("isRead", unread ? 0 : 1);
		ECMessageBody body = msg.getBody();
		if (body instanceof ECTextMessageBody) {
			v.put("text", ((ECTextMessageBody) body).getMessage());
		} else if (body instanceof ECCallMessageBody) {
			v.put("text", ((ECCallMessageBody) body).getCallText());
		} else if (body instanceof ECFileMessageBody) {
			ECFileMessageBody f = (ECFileMessageBody) body;
			v.put("localUrl", f.getLocalUrl());
			v.put("fileName", f.getFileName());
			v.put("fileExt", f.getFileExt());
			v.put("length", f.getLength());
			if (body instanceof ECVoiceMessageBody) {
				v.put("duration", ((ECVoiceMessageBody) body).getDuration());
			}
		}
		long id = db().insert("im_message", null, v);
		notifyMsgChanged(session);
		return id;
	}

	/** The text a conversation shows for its last message. */
	static String getSnippet(ECMessage msg) {
		ECMessageBody body = msg.getBody();
		// The casts assume the body matches the message type; image and voice give fixed tags, a
		// file gives its tag plus the file name, and other types give empty text.
		switch (msg.getType()) {
		case TXT:
			return ((ECTextMessageBody) body).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case FILE:
			return "[文件]" + ((ECFileMessageBody) body).getFileName();
		case CALL:
			return ((ECCallMessageBody) body).getCallText();
		default:
			return "";
		}
	}

	/** Writes a message's send state, found by its SDK id. */
	public static void setIMessageSendStatus(String msgId, int status) {
		ContentValues v = new ContentValues();
		v.put("status", status);
		db().update("im_message", v, "msgid=?", new String[] { msgId });
		// Every row with this SDK id is updated; the conversation is found from the first of those
		// rows.
		Cursor c = db().query("im_message", new String[] { "sid" }, "msgid=?", new String[] { msgId }, null, null, null);
		try {
			if (c.moveToFirst()) {
				ContentValues t = new ContentValues();
				t.put("sendStatus", status);
				// The conversation's send state changes only while its dateTime equals the newest
				// serverTime among its messages; the sid is bound twice, once for each
				// placeholder.
				db().update("im_thread", t, "id=? AND dateTime=(SELECT MAX(serverTime) FROM im_message WHERE sid=?)",
						new String[] { c.getString(0), c.getString(0) });
			}
		} finally {
			c.close();
		}
	}

	/** Messages stuck in sending, as after a restart, are marked failed so they can be resent. */
	public static int markSendingFailed() {
		ContentValues v = new ContentValues();
		v.put("status", ECMessage.MessageStatus.FAILED.ordinal());
		// Returns how many rows changed; statuses are matched by their stored ordinals.
		return db().update("im_message", v, "status=?", new String[] { String.valueOf(ECMessage.MessageStatus.SENDING.ordinal()) });
	}

	/** The newest num messages of a conversation, oldest first. */
	public static ArrayList<ECMessage> queryIMessageList(long threadId, int num, String version) {
		return query("sid=?", new String[] { String.valueOf(threadId) }, num);
	}

	/** Up to num messages older than the message with the given row id, oldest first. */
	public static ArrayList<ECMessage> queryIMessageVersionList(long threadId, int num, String id) {
		// Paging: pass the row id of the oldest message shown to get the page before it.
		return query("sid=? AND id<?", new String[] { String.valueOf(threadId), id }, num);
	}

	private static ArrayList<ECMessage> query(String where, String[] args, int num) {
		ArrayList<ECMessage> list = new ArrayList<ECMessage>();
		// Reading newest first makes LIMIT keep the latest num rows, with id breaking time ties;
		// the list is then reversed. Example: times 1, 2, 3, 4 with num 2 read 4, 3 and return 3,
		// 4.
		Cursor c = db().query("im_message", null, where, args, null, null, "serverTime DESC, id DESC", String.valueOf(num));
		try {
			while (c.moveToNext()) {
				list.add(toMessage(c));
			}
		} finally {
			c.close();
		}
		Collections.reverse(list);
		return list;
	}

	private static ECMessage toMessage(Cursor c) {
		// Enums are rebuilt from stored ordinals, so the SDK enum order must match the order in
		// use when the row was written.
		ECMessage.Type type = ECMessage.Type.values()[c.getInt(c.getColumnIndex("type"))];
		ECMessage msg = ECMessage.createECMessage(type);
		msg.setId(c.getLong(c.getColumnIndex("id")));
		msg.setMsgId(c.getString(c.getColumnIndex("msgid")));
		msg.setFrom(c.getString(c.getColumnIndex("sender")));
		msg.setTo(c.getString(c.getColumnIndex("receiver")));
		msg.setNickName(c.getString(c.getColumnIndex("nickname")));
		ECMessage.Direction dir = ECMessage.Direction.values()[c.getInt(c.getColumnIndex("direction"))];
		msg.setDirection(dir);
		// The session is the other party: the receiver of a sent message, or the sender of a
		// received one.
		msg.setSessionId(dir == ECMessage.Direction.SEND ? msg.getTo() : msg.getForm());
		msg.setUserData(c.getString(c.getColumnIndex("userData")));
		msg.setMsgTime(c.getLong(c.getColumnIndex("serverTime")));
		msg.setMsgStatus(ECMessage.MessageStatus.values()[c.getInt(c.getColumnIndex("status"))]);
		String text = c.getString(c.getColumnIndex("text"));
		String local = c.getString(c.getColumnIndex("localUrl"));
		ECFileMessageBody file = null;
		switch (type) {
		case TXT:
			msg.setBody(new ECTextMessageBody(text));
			break;
		case CALL:
			msg.setBody(new ECCallMessageBody(text));
			break;
		case VOICE:
			// A missing local path becomes File(""), so the voice body is never built from a null
			// path.
			ECVoiceMessageBody voice = new ECVoiceMessageBody(new File(local != null ? local : ""), c.getInt(c.getColumnIndex("duration")));
			file = voice;
			break;
		case IMAGE:
			file = new ECImageMessageBody();
			break;
		// FILE and any other type get a plain file body.
		default:
			file = new ECFileMessageBody();
			break;
		}
		// Every type except text and call ends up with a file body filled from the stored columns.
		if (file != null) {
			file.setLocalUrl(local);
			file.setFileName(c.getString(c.getColumnIndex("fileName")));
			file.setFileExt(c.getString(c.getColumnIndex("fileExt")));
			file.setLength(c.getLong(c.getColumnIndex("length")));
			msg.setBody(file);
		}
		return msg;
	}

	/** Deletes a conversation with all its messages. */
	public static void deleteChattingMessage(String sessionId) {
		long sid = ConversationSqlManager.querySessionIdForBySessionId(sessionId);
		if (sid > 0) {
			db().delete("im_message", "sid=?", new String[] { String.valueOf(sid) });
			ConversationSqlManager.delete(sid);
		}
		// Observers are told even when the session had no conversation.
		notifyConvChanged(sessionId);
	}

	/** Deletes one message; its conversation then shows the message before it. */
	public static void delSingleMsg(String msgId) {
		Cursor c = db().query("im_message", new String[] { "sid" }, "msgid=?", new String[] { msgId }, null, null, null);
		long sid;
		try {
			// An unknown id returns without changing any conversation or telling observers.
			if (!c.moveToFirst()) {
				return;
			}
			sid = c.getLong(0);
		} finally {
			c.close();
		}
		db().delete("im_message", "msgid=?", new String[] { msgId });
		// Re-reads the newest remaining message so the conversation shows it; an emptied
		// conversation keeps its row and time, with an empty snippet.
		ArrayList<ECMessage> last = queryIMessageList(sid, 1, "0");
		if (last.isEmpty()) {
			ContentValues v = new ContentValues();
			v.put("snippet", "");
			db().update("im_thread", v, "id=?", new String[] { String.valueOf(sid) });
		} else {
			ECMessage m = last.get(0);
			ContentValues v = new ContentValues();
			v.put("snippet", getSnippet(m));
			v.put("dateTime", m.getMsgTime());
			v.put("sendStatus", m.getMsgStatus().ordinal());
			db().update("im_thread", v, "id=?", new String[] { String.valueOf(sid) });
		}
		notifyConvChanged(null);
	}

	/** The SDK ids of a conversation's image messages, oldest first. */
	public static List<String> getImageMessageIdSession(long threadId) {
		List<String> ids = new ArrayList<String>();
		Cursor c = db().query("im_message", new String[] { "msgid" }, "sid=? AND type=?",
				new String[] { String.valueOf(threadId), String.valueOf(ECMessage.Type.IMAGE.ordinal()) }, null, null, "id");
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return ids;
	}

	/**
	 * Makes sure a chat peer is a known contact; a peer without a name is asked of the user-info
	 * server.
	 */
	public static void checkContact(String contactId, String name) {
		ECContacts c = ContactSqlManager.getContact(contactId);
		// A nickname equal to the id counts as unnamed, so the server is asked for the real name.
		if (c == null || TextUtils.isEmpty(c.getNickname()) || contactId.equals(c.getNickname())) {
			CCPAppManager.getInstance().sendRequestUserInfo(contactId);
		}
	}

	/** New names arrived for these contacts: the conversations showing them are redrawn. */
	public static void processContactsMessage(ArrayList<ECContacts> contacts) {
		if (contacts != null && !contacts.isEmpty()) {
			// Only conversation observers are told, with a null session, because any conversation
			// may show these names.
			notifyConvChanged(null);
		}
	}

	public static void registerMsgObserver(OnMessageChange o) {
		// Null and repeated registrations are ignored.
		if (o != null && !sMsgObservers.contains(o)) {
			sMsgObservers.add(o);
		}
	}

	public static void unregisterMsgObserver(OnMessageChange o) {
		sMsgObservers.remove(o);
	}

	public static void registerConvObserver(OnMessageChange o) {
		if (o != null && !sConvObservers.contains(o)) {
			sConvObservers.add(o);
		}
	}

	public static void unregisterConvObserver(OnMessageChange o) {
		sConvObservers.remove(o);
	}

	public static void notifyConvChanged(String sessionId) {
		notify(sConvObservers, sessionId);
	}

	static void notifyMsgChanged(String sessionId) {
		notify(sMsgObservers, sessionId);
		notify(sConvObservers, sessionId);
	}

	private static void notify(final List<OnMessageChange> observers, final String sessionId) {
		// Each call makes one post; the loop walks the list as it is when the post runs, not as it
		// was when notify was called.
		UI.post(new Runnable() {
			public void run() {
				for (OnMessageChange o : observers) {
					o.onChanged(sessionId);
				}
			}
		});
	}
}
