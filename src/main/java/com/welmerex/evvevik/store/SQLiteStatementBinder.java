package com.welmerex.evvevik.store;

import android.database.sqlite.SQLiteStatement;

/**
 * Binds one element of a batch to the compiled statement of Database.execute/executeInsert.
 */
public abstract class SQLiteStatementBinder {

	public abstract void bind(SQLiteStatement st, Object obj);

	/** Binds value at index; null binds SQL NULL. */
	protected void bindString(SQLiteStatement st, int index, String value) {
		if (value == null) {
			st.bindNull(index);
		} else {
			st.bindString(index, value);
		}
	}

	protected void bindLong(SQLiteStatement st, int index, long value) {
		st.bindLong(index, value);
	}
}
