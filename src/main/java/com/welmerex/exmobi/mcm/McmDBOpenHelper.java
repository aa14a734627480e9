/*
 * Opens the document database from a file under the app's file root instead of the default
 * location, and creates the download, upload and finished tables from their item classes.
 */
package com.welmerex.exmobi.mcm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.exmobi.mam.afinal.core.FinalUtil;
import com.welmerex.exmobi.mam.push.SDCardSQLiteOpenHelper;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;

import java.io.File;

public class McmDBOpenHelper extends SDCardSQLiteOpenHelper{
	private Context context;
	
	public McmDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(name, factory, version);
		this.context = context;
	}

	@Override
	public File getDatabasePath(String name) {

		// The root is joined to "data/db" without a separator, so it is expected to end with one;
		// the directory is created on demand.
		String path = AppConstant.getFileRootPath(context) + "data/db";

		File file = new File(path + "/" + name);
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return file;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		FinalUtil.addTab(McmDbManager.MCM_TABLE, db, new DocDownloadItem());
		FinalUtil.addTab(McmDbManager.MCM_TABLE_UPLOAD, db, new DocUploadItem());
		FinalUtil.addTab(McmDbManager.MCM_TABLE_FINISH, db, new DocFinishItem());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only reruns table creation; no data is migrated here.
		onCreate(db);
	}
	
}
