/*
 * Creates three tables with IF NOT EXISTS, so running onCreate again leaves existing tables and
 * rows untouched. onUpgrade reuses onCreate, so an upgrade only adds missing tables and never
 * changes the columns of tables that already exist.
 */
package com.welmerex.exmobi.mam.exmobi;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.push.SDCardSQLiteOpenHelper;

/**
 * ExmobiDB 的数据库：已装 ExMobi 应用、应用模块包、工作台模块快捷方式三张表
 */
public class ESQLiteOpenHelper extends SDCardSQLiteOpenHelper {

	public ESQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_TABLE + " (appid TEXT, ecid TEXT, appsize TEXT, col4 TEXT, col5 TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_MODULE_TABLE2 + " (appid TEXT, app_type TEXT, modulemd5 TEXT,"
				+ " owner TEXT, ecid TEXT, url TEXT, appversion TEXT, applicationname TEXT)");
		// mindex is the only INTEGER column, so sorting on it compares numbers rather than text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ExmobiDB.APP_MODULE_TABLE + " (owner TEXT, ecid TEXT, appid TEXT, app_type TEXT,"
				+ " moduleimg TEXT, modulename TEXT, mindex INTEGER, url TEXT, param TEXT, scheme TEXT, appversion TEXT,"
				+ " app_payload TEXT, other1 TEXT, other2 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
