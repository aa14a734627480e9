/*
 * Runs SQL on databases obtained from a BaseDbManager and maps result rows through a RowMapper.
 * Every public call opens its own database, uses it and closes it in finally, so no connection is
 * held between calls. Writes through execSQL run in a transaction only when getInstance was given
 * true; paged and single-row reads are built on queryForList.
 */
package com.welmerex.exmobi.mam.push;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 在 BaseDbManager 的库上执行 SQL 并把结果行映射为对象；每次调用打开并关闭连接
 */
public class SQLiteTemplate {

	/** 把游标当前行映射为对象 */
	public interface RowMapper<T> {
		T mapRow(Cursor cursor, int rowNum);
	}

	private final BaseDbManager manager;
	private final boolean isTransaction;

	private SQLiteTemplate(BaseDbManager manager, boolean isTransaction) {
		this.manager = manager;
		this.isTransaction = isTransaction;
	}

	public static SQLiteTemplate getInstance(BaseDbManager manager, boolean isTransaction) {
		return new SQLiteTemplate(manager, isTransaction);
	}

	public void execSQL(String sql) {
		execSQL(sql, new Object[0]);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			if (isTransaction) {
				db.beginTransaction();
			}
			db.execSQL(sql, bindArgs);
			if (isTransaction) {
				db.setTransactionSuccessful();
			}
		} finally {
			if (isTransaction) {
				db.endTransaction();
			}
			db.close();
		}
	}

	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, String[] selectionArgs) {
		SQLiteDatabase db = manager.openDatabaseOnlyRead();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, selectionArgs);
			List<T> list = new ArrayList<T>();
			while (cursor.moveToNext()) {
				// rowNum is the cursor position, counting from 0.
				list.add(mapper.mapRow(cursor, cursor.getPosition()));
			}
			return list;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		}
	}

	/** 分页：从 offset 行起最多 limit 行 */
	public <T> List<T> queryForList(RowMapper<T> mapper, String sql, int offset, int limit) {
		// Limit is bound before offset to match the order of the appended clause; e.g. offset 20
		// and limit 10 append LIMIT ? OFFSET ? with args "10", "20". The sql must not end in its
		// own LIMIT clause or carry other ? placeholders, since these are the only arguments
		// passed.
		return queryForList(mapper, sql + " LIMIT ? OFFSET ?", new String[] { String.valueOf(limit), String.valueOf(offset) });
	}

	/** 第一行，没有为 null */
	public <T> T queryForObject(RowMapper<T> mapper, String sql, String[] selectionArgs) {
		List<T> list = queryForList(mapper, sql, selectionArgs);
		// All matching rows are read and mapped before the first is taken, so a large result costs
		// a full read.
		return list.isEmpty() ? null : list.get(0);
	}

	public int deleteByCondition(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = manager.openDatabase();
		try {
			return db.delete(table, whereClause, whereArgs);
		} finally {
			db.close();
		}
	}
}
