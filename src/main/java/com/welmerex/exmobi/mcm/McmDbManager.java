/*
 * Lazily creates a single process-wide manager that owns one open helper for mplus_doc.db at
 * schema version 2, and gives a helper to close a database and cursor together.
 */
package com.welmerex.exmobi.mcm;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.push.BaseDbManager;

public class McmDbManager extends BaseDbManager {

	public static final String DATABASE_NAME = "mplus_doc.db";
	
	public static final String MCM_TABLE = "mobark_doc_download";
	public static final String MCM_TABLE_UPLOAD = "mobark_doc_upload";
	public static final String MCM_TABLE_FINISH = "mobark_doc_finish";
	
	private Context context;
	private McmDBOpenHelper helper;
	private static McmDbManager dBManager = null;
	
	private int version = 2;
	
	private McmDbManager(Context mContext) {
		this.context = mContext;
	}

	/**
	 * The first caller's context is kept for every later call; contexts passed afterwards are
	 * ignored.
	 */
	public static McmDbManager getInstance(Context mContext) {
		if (dBManager == null) {
			dBManager = new McmDbManager(mContext);
		}
		return dBManager;
	}
	
	public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
		// Either argument may be null; the database is closed first, then the cursor.
		if (dataBase != null) {
			dataBase.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
	
	@Override
	public McmDBOpenHelper getDatabaseHelper() {
		// One helper, so every caller shares its connection.
		if (helper == null) {
			helper = new McmDBOpenHelper(context, DATABASE_NAME, null, version);
		}
		return helper;
	}
}
