/*
 * Creates the remind table, where an AUTOINCREMENT _id gives each stored reminder a new key, and a
 * table pairing a username with a timestamp. Both use IF NOT EXISTS, and onUpgrade reruns
 * onCreate, so an upgrade only adds tables that are missing.
 */
package com.welmerex.exmobi.mam.im.remind.db;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.push.SDCardSQLiteOpenHelper;

/**
 * RemindDb 的数据库：待办提醒表与每个用户的同步时间戳表
 */
public class CSQLiteOpenHelper extends SDCardSQLiteOpenHelper {

	public CSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RemindDb.REMIND_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " appid TEXT, appname TEXT, eventid TEXT, eventtype TEXT, timestamp TEXT, title TEXT, summary TEXT,"
				+ " col8 TEXT, col9 TEXT, col10 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + RemindDb.REMIND_TIMESTAMP_TABLE + " (username TEXT, timestamp TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
