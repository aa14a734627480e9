/*
 * Wraps a context so every database name resolves to a file in the directory given at
 * construction. Both openOrCreateDatabase overloads go through getDatabasePath, so the directory
 * is made before SQLite opens or creates the file.
 */
package com.welmerex.common.components.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases live in the given directory instead of the app's default one.
 */
public class DatabaseContext extends ContextWrapper {
	private final String mDbDir;

	public DatabaseContext(Context base, String dbDir) {
		super(base);
		mDbDir = dbDir;
	}

	@Override
	public File getDatabasePath(String name) {
		File dir = new File(mDbDir);
		// Creates any missing directories on every lookup, so the first open in a new directory
		// finds its parent present.
		dir.mkdirs();
		return new File(dir, name);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
	}

	@Override
	public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
			DatabaseErrorHandler errorHandler) {
		return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
	}
}
