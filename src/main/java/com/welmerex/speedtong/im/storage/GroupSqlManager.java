/*
 * Stores groups by groupId with a joined flag; the conversation list also uses the stored names to
 * label group conversations.
 */
package com.welmerex.speedtong.im.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Groups known to this user, and whether the user has joined them. */
public class GroupSqlManager extends AbstractSQLManager {

	public static void insertGroup(String groupId, String name, boolean joined) {
		ContentValues v = new ContentValues();
		v.put("groupId", groupId);
		v.put("name", name);
		v.put("joined", joined ? 1 : 0);
		// Replaces any existing row with the same groupId, then tells conversation observers so a
		// list showing the group picks up its name.
		db().insertWithOnConflict("im_group", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		IMessageSqlManager.notifyConvChanged(groupId);
	}

	public static boolean getJoinState(String groupId) {
		Cursor c = db().query("im_group", new String[] { "joined" }, "groupId=?", new String[] { groupId }, null, null, null);
		try {
			// An unknown group reads as not joined.
			return c.moveToFirst() && c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}

	/** The group's name, or null when the group is unknown. */
	public static String getECGroup(String groupId) {
		Cursor c = db().query("im_group", new String[] { "name" }, "groupId=?", new String[] { groupId }, null, null, null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}
}
