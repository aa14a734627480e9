/*
 * Owns one lazily opened SQLite helper that every subclass shares through db(), which is
 * synchronized so only one helper is built. releaseDb closes it, and the next db() call opens it
 * again. The schema holds contacts, conversations (im_thread), messages linked to conversations by
 * sid, groups, group notices and image info.
 */
package com.welmerex.speedtong.im.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

/** The IM database shared by the stores (contacts, conversations, messages, groups, notices). */
public abstract class AbstractSQLManager {

	/** Told when the rows it shows changed. */
	public interface OnMessageChange {
		/**
		 * The argument is the changed session's id, or null when the change is not tied to one
		 * session.
		 */
		void onChanged(String sessionId);
	}

	static final String DB_NAME = "ecim.db";
	private static DbHelper sHelper;

	static synchronized SQLiteDatabase db() {
		if (sHelper == null) {
			sHelper = new DbHelper(CCPAppManager.getContext());
		}
		return sHelper.getWritableDatabase();
	}

	public static synchronized void releaseDb() {
		if (sHelper != null) {
			sHelper.close();
			sHelper = null;
		}
	}

	private static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context context) {
			// Schema version 1; onUpgrade does nothing, so raising the number alone leaves
			// existing tables unchanged.
			super(context, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE contacts (contact_id TEXT PRIMARY KEY, nickname TEXT, remark TEXT, infos TEXT)");
			// sessionId is UNIQUE, so each session has at most one conversation row; that row's id
			// is what messages store as sid.
			db.execSQL("CREATE TABLE im_thread (id INTEGER PRIMARY KEY AUTOINCREMENT, sessionId TEXT UNIQUE, "
					+ "unreadCount INTEGER DEFAULT 0, dateTime INTEGER, snippet TEXT, sendStatus INTEGER)");
			// direction, type and status hold SDK enum ordinals, which IMessageSqlManager reads
			// back by position.
			db.execSQL("CREATE TABLE im_message (id INTEGER PRIMARY KEY AUTOINCREMENT, msgid TEXT, sid INTEGER, "
					+ "sender TEXT, receiver TEXT, nickname TEXT, direction INTEGER, type INTEGER, text TEXT, "
					+ "localUrl TEXT, fileName TEXT, fileExt TEXT, length INTEGER, duration INTEGER, userData TEXT, "
					+ "serverTime INTEGER, status INTEGER, isRead INTEGER)");
			// Speeds up the per-conversation message reads and deletes that filter on sid.
			db.execSQL("CREATE INDEX im_message_sid ON im_message (sid)");
			db.execSQL("CREATE TABLE im_group (groupId TEXT PRIMARY KEY, name TEXT, joined INTEGER)");
			db.execSQL("CREATE TABLE group_notice (id INTEGER PRIMARY KEY AUTOINCREMENT, auditType INTEGER, "
					+ "groupId TEXT, groupName TEXT, admin TEXT, member TEXT, declared TEXT, dateCreate INTEGER, "
					+ "confirm INTEGER, isRead INTEGER, content TEXT)");
			db.execSQL("CREATE TABLE imginfo (id INTEGER PRIMARY KEY AUTOINCREMENT, msglocalid TEXT, "
					+ "bigImgPath TEXT, thumbImgPath TEXT, isGif INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
