/*
 * Stores beans in a private app database by reflection: columns() picks the non-static,
 * non-@Transient String, int and long fields, create() builds a table from them if none exists,
 * and values() and the read loop copy between fields and columns by field name. Every public
 * method opens the database, runs create first so the table exists, and closes it in finally. The
 * state helpers work on APP_TABLE_NAME with the AppDownloadItem columns and change only
 * downloadState.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.annotation.sqlite.Table;
import com.welmerex.exmobi.mam.annotation.sqlite.Transient;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 下载记录库：按 bean 的字段存取（表名取 @Table，列为非 static、非 @Transient 的 String、int、
 * long 字段；其余类型的字段如 DownloadFile 不存）。
 */
public class AppDBUtil {

	public static final String DB_NAME = "mobark_app.db";
	public static final String APP_TABLE_NAME = "mobark_appdownload";

	private final Context context;
	private final String dbName;

	public AppDBUtil(Context context) {
		this(context, null);
	}

	public AppDBUtil(Context context, String dbName) {
		// The application context is kept when there is one, so a passed Activity is not held; a
		// null or empty name falls back to DB_NAME.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbName = StringUtils.isEmpty(dbName) ? DB_NAME : dbName;
	}

	private SQLiteDatabase open() {
		return context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/**
	 * Insert, find and update take the table name from here; addTable takes an explicit name
	 * instead.
	 */
	private static String tableOf(Class<?> c) {
		Table t = c.getAnnotation(Table.class);
		return t != null ? t.name() : c.getSimpleName();
	}

	/**
	 * getDeclaredFields has no fixed order, so fields and columns are linked by name, never by
	 * position.
	 */
	private static ArrayList<Field> columns(Class<?> c) {
		ArrayList<Field> list = new ArrayList<Field>();
		for (Field f : c.getDeclaredFields()) {
			Class<?> t = f.getType();
			if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Transient.class)
					|| !(t == String.class || t == int.class || t == long.class)) {
				continue;
			}
			f.setAccessible(true);
			list.add(f);
		}
		return list;
	}

	private static void create(SQLiteDatabase db, String table, Class<?> c) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		ArrayList<Field> cols = columns(c);
		for (int i = 0; i < cols.size(); i++) {
			Field f = cols.get(i);
			// String becomes TEXT, int and long INTEGER; e.g. fields name:String and size:long
			// give CREATE TABLE IF NOT EXISTS t (name TEXT, size INTEGER). No key is declared, so
			// duplicate rows are allowed, and an existing table keeps its columns even if the
			// class gains a field.
			sql.append(i > 0 ? ", " : "").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
		}
		db.execSQL(sql.append(")").toString());
	}

	private static ContentValues values(Object bean) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : columns(bean.getClass())) {
				Object v = f.get(bean);
				// Null String fields are stored as NULL; int and long values arrive boxed and are
				// stored as long.
				if (v == null) {
					cv.putNull(f.getName());
				} else if (v instanceof String) {
					cv.put(f.getName(), (String) v);
				} else {
					cv.put(f.getName(), ((Number) v).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return cv;
	}

	/** 建表（已有则不动） */
	public void addTable(String table, Object bean) {
		SQLiteDatabase db = open();
		try {
			create(db, table, bean.getClass());
		} finally {
			db.close();
		}
	}

	public void insertObject(Object bean) {
		SQLiteDatabase db = open();
		try {
			create(db, tableOf(bean.getClass()), bean.getClass());
			db.insert(tableOf(bean.getClass()), null, values(bean));
		} finally {
			db.close();
		}
	}

	/** column 为空时取全部；否则取 column = value 的记录，按 order 排序 */
	public <T> ArrayList<T> findItemsByWhereAndWhereValue(String column, String value, Class<T> c, String order) {
		ArrayList<T> result = new ArrayList<T>();
		SQLiteDatabase db = open();
		Cursor cursor = null;
		try {
			create(db, tableOf(c), c);
			// An empty column means no WHERE clause and value is ignored; a null order leaves row
			// order to SQLite.
			boolean all = StringUtils.isEmpty(column);
			cursor = db.query(tableOf(c), null, all ? null : column + "=?", all ? null : new String[] { value },
					null, null, order);
			ArrayList<Field> cols = columns(c);
			while (cursor.moveToNext()) {
				// Needs an accessible no-argument constructor; otherwise the reflective exception
				// is rethrown as IllegalStateException.
				T item = c.newInstance();
				for (Field f : cols) {
					int i = cursor.getColumnIndex(f.getName());
					// A column missing from the table or holding NULL leaves the field at its
					// constructor default.
					if (i < 0 || cursor.isNull(i)) {
						continue;
					}
					if (f.getType() == String.class) {
						f.set(item, cursor.getString(i));
					} else if (f.getType() == int.class) {
						f.setInt(item, cursor.getInt(i));
					} else {
						f.setLong(item, cursor.getLong(i));
					}
				}
				result.add(item);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
		return result;
	}

	public void updateValuesByJavaBean(String where, String[] whereArgs, Object bean) {
		SQLiteDatabase db = open();
		try {
			create(db, tableOf(bean.getClass()), bean.getClass());
			// Writes every column, nulls included, to each row matching where; a null where
			// updates every row in the table.
			db.update(tableOf(bean.getClass()), values(bean), where, whereArgs);
		} finally {
			db.close();
		}
	}

	public void deleteItem(String where, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			create(db, APP_TABLE_NAME, AppDownloadItem.class);
			db.delete(APP_TABLE_NAME, where, whereArgs);
		} finally {
			db.close();
		}
	}

	private void setState(int state, String where, String[] whereArgs) {
		SQLiteDatabase db = open();
		try {
			create(db, APP_TABLE_NAME, AppDownloadItem.class);
			ContentValues cv = new ContentValues();
			cv.put("downloadState", state);
			db.update(APP_TABLE_NAME, cv, where, whereArgs);
		} finally {
			db.close();
		}
	}

	/** 启动时把未完成（下载中、等待、开始、排队）的记录置为 state */
	public void initAppDownloadState(int state) {
		// Rows in any other state, such as finished or paused ones, keep their value.
		setState(state, "downloadState IN (2, 4, 7, 8)", null);
	}

	public void updateAppDownloadState(int newState, int oldState) {
		// Moves every row in oldState to newState, across all apps.
		setState(newState, "downloadState=?", new String[] { String.valueOf(oldState) });
	}

	/** 暂停（状态 3） */
	public void pauseAppDownload(String appid, String apptype) {
		setState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND, "appid_=? AND apptype=?", new String[] { appid, apptype });
	}

	public void delAppDownloadByAppId(AppDownloadItem item) {
		// Matches on both appid_ and apptype, so a row with the same id under another type stays.
		deleteItem("appid_=? AND apptype=?", new String[] { item.getAppid_(), item.getApptype() });
	}
}
