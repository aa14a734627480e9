/*
 * Reads stored pushes from the app's database. Each call opens "xpush.db", creates the pushinfo
 * table if it is absent, and closes the database again, so no setup call is needed first.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

/** The push store: the table "pushinfo" of the app's database "xpush.db" (the host's context). */
public class DocManager {

	/** The pushes that match a where clause (e.g. "where pushid='7'"), oldest first. */
	public ArrayList<DocInfo> getPushInfoList(String whereSql) {
		ArrayList<DocInfo> list = new ArrayList<DocInfo>();
		Context context = GaeaMain.getContext();
		// Without a host context there is no database to open, and the caller gets an empty list.
		if (context == null) {
			return list;
		}
		SQLiteDatabase db = context.openOrCreateDatabase("xpush.db", Context.MODE_PRIVATE, null);
		try {
			db.execSQL("create table if not exists pushinfo (pushid text primary key, pushtype text, titlehead text,"
					+ " title text, app text, page text, param text, receivetime integer)");
			// whereSql is inserted as written, so it must begin with "where" or be null. Rows come
			// back by receivetime and are read by column position, which must match this select
			// list.
			Cursor c = db.rawQuery("select pushid, pushtype, titlehead, title, app, page, param, receivetime from pushinfo "
					+ (whereSql == null ? "" : whereSql) + " order by receivetime", null);
			while (c.moveToNext()) {
				DocInfo d = new DocInfo();
				d.pushid = c.getString(0);
				d.pushtype = c.getString(1);
				d.titlehead = c.getString(2);
				d.title = c.getString(3);
				d.app = c.getString(4);
				d.page = c.getString(5);
				d.param = c.getString(6);
				d.receivetime = c.getLong(7);
				list.add(d);
			}
			c.close();
		} finally {
			db.close();
		}
		return list;
	}
}
