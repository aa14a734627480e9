/*
 * At startup, deletes temporary files older than one day. It then deletes media files whose
 * t_media update time is more than 7 days old, together with their rows.
 */
package com.welmerex.rtc.service.store.impl;

import android.util.Log;

import com.welmerex.common.components.db.TableRow;

import java.io.File;
import java.util.List;

public class HistoryDataClean {

	public static final String TAG = "HistoryDataClean";
	private static final int MAX_REMAIN_DAYS = 7;
	public static long TIME_MULTI_VALUE = 1000000000L;
	private IMStoreServiceImpl mImpl;

	HistoryDataClean(IMStoreServiceImpl mIMStore) {
		this.mImpl = mIMStore;
	}

	void onTimer() {
	}

	void cleanOnStatup() {
		String tmpPath = mImpl.mTmpStorePath;
		File folder = new File(tmpPath);
		File[] files = folder.listFiles();
		// 临时目录为空时不做任何清理
		if (files == null || files.length ==0) {
			return;
		}
		long oneDayAgo = System.currentTimeMillis() - 1000 * 86400L;
		for (File f : files) {
			if (f.lastModified() < oneDayAgo) {
				Log.i(TAG, "delete history tmp file " + f.getAbsolutePath());
				f.delete();
			}
		}

		// Measured in seconds, to match the updtime comparison: 7 × 86400 = 604800 seconds before
		// now.
		long time = System.currentTimeMillis() / 1000 - MAX_REMAIN_DAYS * 86400L;
		long scaledTime = time * TIME_MULTI_VALUE;
		List<TableRow> rows = mImpl.mImDb
				.queryMultiRows("SELECT fileid FROM t_media WHERE updtime<?",
						new Object[]{time});
		if (rows.size() > 0) {
			for (TableRow row : rows) {
				String filename = mImpl.mMediaStorePath + "/"
				+ row.getString("fileid");
				Log.i(TAG, "delete history media " + filename);
				new File(filename).delete();
			}
			// Files are removed first, then all their rows in one transaction.
			mImpl.mImDb.beginTransaction();
			for (TableRow row : rows) {
				String fileid = row.getString("fileid");
				mImpl.mImDb.update(
						"DELETE FROM t_media WHERE fileid=?", new Object[]{fileid});
			}
			mImpl.mImDb.endTransaction();
		}
	}
}
