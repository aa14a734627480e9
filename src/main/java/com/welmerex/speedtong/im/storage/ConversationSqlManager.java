package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Conversations (one a peer, group or the group-notice session "10089"): last text, time and
 * unread count. The list shows the newest first.
 */
public class ConversationSqlManager extends AbstractSQLManager {

	/** The conversation's id, or 0 when there is none yet. */
	public static long querySessionIdForBySessionId(String sessionId) {
		if (sessionId == null) {
			return 0;
		}
		Cursor c = db().query("im_thread", new String[] { "id" }, "sessionId=?", new String[] { sessionId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/**
	 * Records a new message in its conversation (created when missing): text, time, send state,
	 * and one more unread when it came in unread. Returns the conversation id.
	 */
	static long updateSession(String sessionId, String snippet, long time, int sendStatus, boolean unread) {
		long id = querySessionIdForBySessionId(sessionId);
		ContentValues v = new ContentValues();
		v.put("snippet", snippet);
		v.put("dateTime", time);
		v.put("sendStatus", sendStatus);
		if (id == 0) {
			v.put("sessionId", sessionId);
			v.put("unreadCount", unread ? 1 : 0);
			return db().insert("im_thread", null, v);
		}
		db().update("im_thread", v, "id=?", new String[] { String.valueOf(id) });
		if (unread) {
			db().execSQL("UPDATE im_thread SET unreadCount = unreadCount + 1 WHERE id=?", new Object[] { id });
		}
		return id;
	}

	/** Marks the conversation and its messages read. */
	public static void setChattingSessionRead(long threadId) {
		if (threadId <= 0) {
			return;
		}
		String[] arg = new String[] { String.valueOf(threadId) };
		ContentValues v = new ContentValues();
		v.put("unreadCount", 0);
		db().update("im_thread", v, "id=?", arg);
		ContentValues r = new ContentValues();
		r.put("isRead", 1);
		db().update("im_message", r, "sid=?", arg);
	}

	/** Conversations, newest first, with the contact's or group's name when known. */
	public static Cursor getConversationCursor() {
		return db().rawQuery("SELECT t.id, t.sessionId, t.unreadCount, t.dateTime, t.snippet, t.sendStatus, "
				+ "COALESCE(c.nickname, g.name, t.sessionId) AS username FROM im_thread t "
				+ "LEFT JOIN contacts c ON c.contact_id = t.sessionId LEFT JOIN im_group g ON g.groupId = t.sessionId "
				+ "ORDER BY t.dateTime DESC, t.id DESC", null);
	}

	public static int getTotalUnreadCount() {
		Cursor c = db().rawQuery("SELECT SUM(unreadCount) FROM im_thread", null);
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	static void delete(long threadId) {
		db().delete("im_thread", "id=?", new String[] { String.valueOf(threadId) });
	}
}
