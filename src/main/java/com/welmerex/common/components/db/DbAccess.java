/*
 * Wraps one SQLite database: the constructor keeps the name and a DatabaseContext built from the
 * path, open() creates the helper and writable handle, and every query, insert, update, delete and
 * DDL method then uses that handle, so open() must succeed first. Reads go through queryMultiRows,
 * which copies each row into a TableRow as strings. Inserts and updates share a compiled-statement
 * cache keyed by SQL text, and close() releases it. One flag stops transactions from nesting.
 */
package com.welmerex.common.components.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DbAccess {
	String mDbName;
	Context mContext;
	SQLiteDatabase mDb;
	/**
	 * True between beginTransaction and endTransaction; while set, further begin calls do nothing,
	 * so they join the open transaction.
	 */
	boolean mIsInTransaction;
	/**
	 * Keyed by the exact SQL string, so texts differing only in spacing get separate statements;
	 * emptied by close().
	 */
	private HashMap<String, SQLiteStatement> mCachedStatements = new HashMap<String, SQLiteStatement>();

	private static final String TAG = "DbAccess";

	DbHelper mHelper;

	public DbAccess(String dbpath, String dbName,Context context) {

		this.mDbName = dbName;
		mContext = new DatabaseContext(context, dbpath);

	}

	/**
	 * Failure prints the trace and returns false rather than throwing, leaving mDb as it was.
	 */
	public boolean open() {
		boolean isSucc;
		try {
			mHelper = new DbHelper(mContext, mDbName, null, 1);
			mDb = mHelper.getWritableDatabase();
			isSucc = true;
		} catch (Exception e) {
			e.printStackTrace();
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * Statements are closed before the database they were compiled on; nulling each field lets a
	 * second close() pass harmlessly.
	 */
	public void close() {
		for (SQLiteStatement stmt : mCachedStatements.values()) {
			stmt.close();
		}
		mCachedStatements.clear();
		if (mDb != null) {
			mDb.close();
			mDb = null;
		}
		if (mHelper != null) {
			mHelper.close();
			mHelper = null;
		}
	}

	public boolean tableExists(String tableName) {
		TableRow result = null;
		String sql = "SELECT name FROM sqlite_master WHERE type='table' AND name=?";
		// String.valueOf turns a null name into the text "null".
		result = queryRow(sql, new Object[] { String.valueOf(tableName) });
		return result != null;

	}

	/**
	 * A substring test on the CREATE text in sqlite_master, so column "id" also matches a table
	 * declaring only "user_id"; any exception gives false.
	 */
	public boolean isColumnExists(String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { tableName, "%" + columnName + "%" });
			if (null != cursor && cursor.moveToFirst()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	public SQLiteDatabase getDb() {
		return mDb;
	}

	/**
	 * With empty onCreate and onUpgrade it creates no tables and migrates nothing; tables come
	 * from the file or from execDDL.
	 */
	private static class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
				int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// do nothing.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public void delete(String table, String whereClause, String[] whereArgs) {
		mDb.delete(table, whereClause, whereArgs);
	}

	/**
	 * Every matching row is still read into memory; only the first is returned, or null when there
	 * are none.
	 */
	public TableRow queryRow(String sql, Object... parameter) {
		TableRow result = null;
		List<TableRow> rows = queryMultiRows(sql, parameter);
		if (rows.size() == 0) {
			result = null;
		} else {
			result = rows.get(0);
		}
		return result;

	}

	/**
	 * A null array means no parameters; each element is bound as its toString() text, so elements
	 * must not be null.
	 */
	public List<TableRow> queryMultiRows(String sql, Object... parameter) {
		int si = parameter == null ? 0 : parameter.length;
		String[] onceParams = new String[si];
		for (int i = 0; i < onceParams.length; i++) {
			onceParams[i] = parameter[i].toString();
		}
		Cursor cursor = mDb.rawQuery(sql, onceParams);
		List<TableRow> result = new ArrayList<TableRow>();
		while (cursor != null && cursor.moveToNext()) {
			int cnt = cursor.getColumnCount();
			TableRow row = new TableRow();
			for (int k = 0; k < cnt; k++) {
				// Every column is read as text, so numbers arrive as strings and SQL NULL as null.
				String value = cursor.getString(k);
				String name = cursor.getColumnName(k);
				row.put(name, value);
			}
			result.add(row);
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns null if the query throws; the caller must close a returned cursor.
	 */
	public Cursor query(String tableName, String[] columns, String where,
			String[] whereParams, String groupBy, String having, String orderBy) {
		Cursor cursor = null;
		try {
			cursor = mDb.query(tableName, columns, where, whereParams, groupBy, having,
					orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;

	}

	public void execDDL(String ddl) {
		mDb.execSQL(ddl);

	}

	public void beginTransaction() {
		if (mIsInTransaction == false) {
			mDb.beginTransaction();
			mIsInTransaction = true;
		}

	}

	public void endTransaction() {
		if (mIsInTransaction == true) {
			// Success is always marked before ending, so every transaction opened here commits.
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
			mIsInTransaction = false;
		}
	}

	/**
	 * Returns the new rowid truncated to int, or -1 on error.
	 */
	public int insert(String sql, Object... params) {
		return update(true, sql, params);
	}

	public int update(String sql, Object... params) {
		return update(false, sql, params);
	}

	/**
	 * isInsert picks executeInsert, giving a rowid, or executeUpdateDelete, giving rows changed;
	 * an UPDATE touching 3 rows returns 3. Any exception returns -1.
	 */
	private int update(boolean isInsert, String sql, Object[] params) {
		int rowId = 0;
		try {
			SQLiteStatement stmt;
			StringBuilder strbLog = new StringBuilder();
			strbLog.append("execute sql:").append(sql);
			stmt = mCachedStatements.get(sql);
			if (stmt == null) {
				stmt = mDb.compileStatement(sql);
				mCachedStatements.put(sql, stmt);
			}
			// SQLite indexes start at 1, so params[0] binds to the first "?".
			for (int i = 0; i < params.length; i++) {
				strbLog.append("," + params[i]);
				// bind the parameter to the compiled statement
				if (params[i] == null) {
					// Null is stored as an empty string, not SQL NULL.
					stmt.bindString(i + 1, "");
				} else if (params[i] instanceof Integer) {
					stmt.bindLong(i + 1, ((Integer) params[i]));
				} else if (params[i] instanceof Long) {
					stmt.bindLong(i + 1, ((Long) params[i]));
				} else if (params[i] instanceof Boolean) {
					// true binds as 1, false as 0.
					stmt.bindLong(i + 1, ((Boolean) params[i]) ? 1 : 0);
				} else {
					// Other types, such as Double, bind as their text; text equal to "null"
					// becomes an empty string.
					String sParam = params[i].toString();
					if (sParam == null || sParam.equals("null")) {
						sParam = "";
					}
					stmt.bindString(i + 1, sParam);
				}
			}
			// Logged after the loop so the message lists every parameter.
			Log.d(TAG, strbLog.toString());
			if (isInsert) {
				rowId = (int) stmt.executeInsert();
			} else {
				rowId = stmt.executeUpdateDelete();
			}
		} catch (Exception sqle) {
			sqle.printStackTrace();
			rowId = -1;
		}
		return rowId;

	}

}
