package com.welmerex.evvevik.model.db;

/**
 * Base of the row proxies that Database.executeQuery fills: it holds the model object of the
 * current row (provider) and converts the text of the columns to and from the model's types.
 * Arrays are stored comma-separated, booleans as "1"/"0".
 */
public class BaseDBProxy {

	protected Object provider;

	public void setProvider(Object provider) {
		this.provider = provider;
	}

	public int parseInteger(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public long parseLong(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String parseIntToString(int value) {
		return String.valueOf(value);
	}

	public String parseLongToString(long value) {
		return String.valueOf(value);
	}

	public String[] parseStringToArray(String value) {
		if (value == null || value.length() == 0) {
			return new String[0];
		}
		return value.split(",");
	}

	public String parseArrayToString(String[] values) {
		if (values == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}

	public boolean parseStringToBoolean(String value) {
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	public String parseBooleanToString(boolean value) {
		return value ? "1" : "0";
	}
}
