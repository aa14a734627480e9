/*
 * Writes time-limit strings onto mail message rows as one batch, and deletes rows from the
 * timelimitinfo table. The batch update opens its own Database on evvevik.db, while the two
 * deletes use the shared Database.
 */
package com.welmerex.evvevik.manage;

import android.database.sqlite.SQLiteStatement;

import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;

import java.util.List;

public class MailExtMng {
	
	MailExtMng() {

	}
	
	/**
	 * Each entry is {mailuid, timelimitstring, reverttimestring}. mailuid binds to the WHERE
	 * placeholder. Uses its own Database on evvevik.db, not the shared one.
	 */
	public void updataMailExt(final List<String[]> updateList) {
		Database db = new Database("evvevik.db");
		db.setDbname("evvevik.db");
		db.execute(
				"UPDATE mailmessageinfo SET timelimitstring=?,reverttimestring=? where mailuid=?;",
				updateList, new SQLiteStatementBinder() {
					@Override
					public void bind(SQLiteStatement st, Object o) {
						// Each list element must be a String[] with at least three entries.
						// Anything else fails with ClassCastException or
						// ArrayIndexOutOfBoundsException.
						String[] m = (String[]) o;
						bindString(st, 1, m[1]);
						bindString(st, 2, m[2]);
						bindString(st, 3, m[0]);
					}
				});
	}
	
	/**
	 * Removes the timelimitinfo rows for a single mailuid.
	 */
	public void deleteMailExtByMailid(String mailuid) {
		Database db = Database.getDatabase();
		db.update(
				"delete from timelimitinfo where mailuid=? ;", new Object[] {mailuid});;
	}
	
	/**
	 * Passes no arguments, so every row in timelimitinfo is removed.
	 */
	public void deleteMailExt() {
		Database db = Database.getDatabase();
		db.update(
				"delete from timelimitinfo ;", null);;
	}

}
