package com.welmerex.exmobi.mam.afinal.core;

import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

/**
 * Table helper for beans stored field by field (see mcm BaseDBUtil).
 */
public class FinalUtil {

	/**
	 * Creates the table when it does not exist, with one TEXT column for each field the bean's
	 * class declares, static ones included, since BaseDBUtil reads and writes all of them.
	 */
	public static void addTab(String table, SQLiteDatabase db, Object bean) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		Field[] fields = bean.getClass().getDeclaredFields();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(fields[i].getName()).append(" TEXT");
		}
		db.execSQL(sql.append(")").toString());
	}
}
