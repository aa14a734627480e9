/*
 * Defines the push message SQLite database with its single t_messageinfo table and places the file
 * under the app's file root. onCreate creates the table only when it is absent, and onUpgrade just
 * reruns it, so an upgrade keeps existing rows but adds no columns. getDatabasePath builds the
 * file path and creates the directory when needed.
 */
package com.welmerex.exmobi.mam.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.sdk.model.AppConstant;

import java.io.File;

public class PushDbHelper extends SDCardSQLiteOpenHelper {

	private static final String TAG = PushDbHelper.class.getSimpleName();
	private Context context;

	public static final String PUSH_DATABASE_NAME = "pushdata.db";

	public PushDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
						int version) {
		super(name, factory, version);
		this.context = context;
	}

	public void onCreate(SQLiteDatabase db) {
		// 建立保存消息的表的语句
		String MSG_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS t_messageinfo (appid TEXT  NOT NULL, title TEXT ,cookie TEXT,id INTEGER  NOT NULL PRIMARY KEY AUTOINCREMENT,messageinfo TEXT,doctype TEXT,docid TEXT,updated TEXT,channel TEXT,pushid TEXT,isreaded INTEGER DEFAULT '0',addational TEXT,identifier TEXT,operator TEXT,parameter TEXT);";
		db.execSQL(MSG_TABLE_CREATE);
	}

	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) {
		onCreate(dataBase);
	}

	public static String getDbName() {
		return PUSH_DATABASE_NAME;
	}

	/**
	 * 重载数据库路径方法
	 * 将数据库文件保存在应用文件根目录下的data/db中
	 */
	@Override
	public File getDatabasePath(String name) {
      	// No separator is added between the root path and data/db, so the root must end with one;
      	// a root R/ gives R/data/db/pushdata.db.
      	String databaseFilePath = new StringBuilder()
				.append(AppConstant.getFileRootPath(context))
				.append("data/db").toString();
		File databaseFile = new File(
				new StringBuilder()
				.append(databaseFilePath)
				.append("/")
				.append(name).toString());

		File file = new File(databaseFilePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return databaseFile;
	}
}
