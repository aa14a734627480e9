/*
 * Handles app download state changes: it resets the stored download status, pauses a download, or
 * cancels one and deletes its file. Each step works through the item's DownloadFile, the shared
 * AppDownloadManager singleton and a fresh AppDBUtil.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.util.L;

import java.io.File;

public class AppDownloadBiz {

	private static final String TAG = AppDownloadBiz.class.getSimpleName();

	public static void initAppDownloadStatus(Context context) {
		AppDBUtil appDb = new AppDBUtil(context);
		// Hands both the fail and downloading status constants to the database helper in one
		// update.
		appDb.updateAppDownloadState(Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL, Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_DOWNLOADING);
	}

	public static void pauseAppDownload(AppDownloadItem app, Context context) {
		L.d(TAG, "pauseAppDownload");
		DownloadFile downloadFile = app.getDownloadFile();
		// Items with no active transfer skip the stop but are still paused in the manager and
		// database.
		if (downloadFile != null) {
			downloadFile.stopDownload();
		}
		AppDownloadManager.getInstance().remove(app);
		AppDBUtil appDb = new AppDBUtil(context);
		appDb.pauseAppDownload(app.getAppid_(), app.getApptype());

		// Rescans after the pause record is written, so the scan sees the updated state.
		AppDownloadManager.getInstance().searchDownloadedApp(context);
	}

	public static void cancelAppDownload(AppDownloadItem appItem, Context context) {
		L.d(TAG, "cancelAppDownload");
		DownloadFile downloadFile = appItem.getDownloadFile();
		if (downloadFile != null) {
			downloadFile.stopDownload();
		}

		String filePath = appItem.getFilePath();
		File file = new File(filePath);
		// The delete result is ignored, and a null path throws before the database row is removed.
		file.delete();

		AppDBUtil appDb = new AppDBUtil(context);
		appDb.delAppDownloadByAppId(appItem);
	}

}
