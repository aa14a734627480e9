package com.welmerex.common.components.db;

import java.util.HashMap;

/**
 * One result row of DbAccess: column name to its text value. Missing or empty numbers read as 0.
 */
public class TableRow extends HashMap<String, String> {

	public String getString(String column) {
		return get(column);
	}

	public int getInt(String column) {
		return (int) getLong(column);
	}

	public long getLong(String column) {
		String value = get(column);
		if (value == null || value.length() == 0) {
			return 0;
		}
		try {
			return Long.parseLong(value);
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(value);
		}
	}
}
