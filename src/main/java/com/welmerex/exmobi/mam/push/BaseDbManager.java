package com.welmerex.exmobi.mam.push;

import android.database.sqlite.SQLiteDatabase;

/**
 * 公共的数据库管理
 */
public abstract class BaseDbManager {
	/**
	 * 开启可读写的数据库
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase openDatabase() {
		// Each call goes through getDatabaseHelper, which may build a new helper every time, as
		// PushDbManager does.
		return getDatabaseHelper().getWritableDatabase();
	}

	/**
	 * 开启可读的数据库
	 * 
	 * @return SQLiteDatabase
	 */
	public SQLiteDatabase openDatabaseOnlyRead() {
		return getDatabaseHelper().getReadableDatabase();
	}

	/**
	 * 返回对应的 SDCardSQLiteOpenHelper
	 * 
	 * @return SDCardSQLiteOpenHelper
	 */
	public abstract SDCardSQLiteOpenHelper getDatabaseHelper();
}
