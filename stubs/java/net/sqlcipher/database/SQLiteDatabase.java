package net.sqlcipher.database;

import android.content.Context;
import android.database.CursorWrapper;

import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the encrypted database library (its native cipher is not available here). It hands
 * on to Android's own SQLite, which stores and queries for real but does not encrypt the file.
 * The key is kept as a hash in a file beside the database ("&lt;db&gt;.key"; none for an empty
 * key), so a database opened with another key is refused as the library refuses it. "ATTACH ... KEY" and
 * "SELECT sqlcipher_export(...)" are carried out by copying the tables.
 */
public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

	public interface CursorFactory {
	}

	private static final Pattern ATTACH = Pattern.compile(
			"\\s*ATTACH\\s+DATABASE\\s+'((?:[^']|'')*)'\\s+AS\\s+(\\w+)\\s+KEY\\s+'((?:[^']|'')*)'\\s*;?\\s*", Pattern.CASE_INSENSITIVE);
	private static final Pattern EXPORT = Pattern.compile(
			"\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'(\\w+)'\\s*\\)\\s*;?\\s*", Pattern.CASE_INSENSITIVE);

	private final android.database.sqlite.SQLiteDatabase db;
	private final String path;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db, String path) {
		this.db = db;
		this.path = path;
	}

	public static void loadLibs(Context context) {
	}

	private static File keyFile(String path) {
		return new File(path + ".key");
	}

	private static String hash(String key) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}
	}

	private static void writeKey(String path, String key) {
		if (key == null || key.length() == 0) {
			keyFile(path).delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(keyFile(path));
			out.write(hash(key).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			throw new SQLException("cannot keep the key: " + e);
		}
	}

	private static String readKey(String path) {
		File f = keyFile(path);
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			byte[] b = new byte[(int) f.length()];
			int n = in.read(b);
			in.close();
			return new String(b, 0, Math.max(n, 0), "UTF-8");
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}
	}

	/** Opens (or creates) the database; a database that holds data under another key is refused. */
	public static SQLiteDatabase openDatabase(String path, String key, CursorFactory factory, int flags) {
		String kept = readKey(path);
		File file = new File(path);
		boolean keyed = key != null && key.length() > 0;
		if (kept != null ? !kept.equals(hash(key)) : file.length() > 0 && keyed) {
			throw new SQLException("file is encrypted or is not a database");
		}
		try {
			android.database.sqlite.SQLiteDatabase d = android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags);
			if (kept == null) {
				writeKey(path, key);
			}
			return new SQLiteDatabase(d, path);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public void changePassword(String key) {
		writeKey(path, key);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void close() {
		db.close();
	}

	public int getVersion() {
		return db.getVersion();
	}

	public void setVersion(int version) {
		db.setVersion(version);
	}

	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	public void execSQL(String sql) {
		try {
			db.execSQL(sql);
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	public Cursor rawQuery(String sql, String[] args) {
		try {
			return new CipherCursor(db.rawQuery(sql, args));
		} catch (android.database.SQLException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/** Runs a statement, including the key-bearing ATTACH and the export of the library. */
	public void rawExecSQL(String sql) {
		Matcher m = ATTACH.matcher(sql);
		if (m.matches()) {
			String file = m.group(1).replace("''", "'");
			String key = m.group(3).replace("''", "'");
			String kept = readKey(file);
			if (kept != null && !kept.equals(hash(key))) {
				throw new SQLException("file is encrypted or is not a database");
			}
			try {
				// An empty file is an empty database: ATTACH may not create one on a connection opened without CREATE.
				new File(file).createNewFile();
			} catch (java.io.IOException e) {
				throw new SQLException(e.toString());
			}
			db.execSQL("ATTACH DATABASE ? AS " + m.group(2), new Object[] { file });
			writeKey(file, key);
			return;
		}
		m = EXPORT.matcher(sql);
		if (m.matches()) {
			export(m.group(1));
			return;
		}
		execSQL(sql);
	}

	private void export(String schema) {
		List<String[]> tables = new ArrayList<String[]>();
		android.database.Cursor c = db.rawQuery(
				"select name, sql from main.sqlite_master where type = 'table' and name not like 'sqlite_%' and name <> 'android_metadata'", null);
		while (c.moveToNext()) {
			tables.add(new String[] { c.getString(0), c.getString(1) });
		}
		c.close();
		for (String[] t : tables) {
			String create = t[1].replaceFirst("(?i)^\\s*CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?(\"[^\"]+\"|\\S+?)(\\s*\\()",
					"CREATE TABLE " + schema + ".\"" + t[0].replace("\"", "\"\"") + "\"$3");
			execSQL(create);
			execSQL("INSERT INTO " + schema + ".\"" + t[0].replace("\"", "\"\"") + "\" SELECT * FROM main.\""
					+ t[0].replace("\"", "\"\"") + "\"");
		}
	}

	private static class CipherCursor extends CursorWrapper implements Cursor {
		CipherCursor(android.database.Cursor c) {
			super(c);
		}
	}
}
