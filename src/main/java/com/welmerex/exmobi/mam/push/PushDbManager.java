/*
 * Process-wide holder of the Context that creates PushDbHelper instances for the push database at
 * schema version 2, with a helper that closes a database and a cursor.
 */
package com.welmerex.exmobi.mam.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PushDbManager extends BaseDbManager {
	private static PushDbManager dBManager = null;
	
	private Context context;
	private int version = 2;
	
	
	private PushDbManager(Context mContext) {
		this.context = mContext;	
	}
	
	public static PushDbManager getInstance(Context mContext){
		if(dBManager == null){
			dBManager = new PushDbManager(mContext);
		}
		return dBManager;
	}

	/**
	 * 关闭DataBase
	 * 
	 * @return void
	 */
	public void closeDatabase(SQLiteDatabase dataBase, Cursor cursor) {
		// Either argument may be null; each non-null one is closed.
		if (dataBase != null) {
			dataBase.close();
		}
		if(cursor != null){
			cursor.close();
		}
	}

	/**
	 * 返回SDCardSQLiteOpenHelper
	 */
	@Override
	public PushDbHelper getDatabaseHelper() {
		// Each call builds a new helper instead of reusing an existing one.
		return new PushDbHelper(context, PushDbHelper.getDbName(), null, version);
	}
}
