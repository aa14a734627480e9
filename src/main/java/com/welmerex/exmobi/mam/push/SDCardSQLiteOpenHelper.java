/*
 * Opens a SQLite database at the file from getDatabasePath and keeps one open connection per
 * helper. getWritableDatabase compares the file's stored user version with the constructor's
 * version and, inside one transaction, calls onCreate when the stored version is 0, otherwise
 * onUpgrade, then stores the new version. close drops the connection so the next call reopens the
 * file.
 */
package com.welmerex.exmobi.mam.push;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;

import java.io.File;

/**
 * 数据库文件放在文件根目录 data/db/ 下（SD 卡）的 SQLiteOpenHelper。子类建表、升级，可改写
 * getDatabasePath 另定文件位置。
 */
public abstract class SDCardSQLiteOpenHelper {

	private final String name;
	private final SQLiteDatabase.CursorFactory factory;
	private final int version;
	private SQLiteDatabase database;

	public SDCardSQLiteOpenHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
		this.name = name;
		this.factory = factory;
		this.version = version;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	/** 默认为 文件根目录/data/db/name，目录不存在时建立 */
	public File getDatabasePath(String name) {
		Context context = Global.getInstance().getContext();
		File dir = new File(AppConstant.getFileRootPath(context) + "data/db");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, name);
	}

	/** 打开（必要时建立或升级）数据库，同一 helper 重复调用得到同一连接 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (database != null && database.isOpen()) {
			return database;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
		int old = db.getVersion();
		// If onCreate or onUpgrade throws, endTransaction rolls back and the stored version stays
		// old, so the next open tries again. E.g. stored 1 and version 2 calls onUpgrade(db, 1,
		// 2); a stored version above the target also goes to onUpgrade.
		if (old != version) {
			db.beginTransaction();
			try {
				if (old == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, old, version);
				}
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		database = db;
		return db;
	}

	/**
	 * Returns the same connection as getWritableDatabase; no read-only mode is opened.
	 */
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
	}
}
