/*
 * Starts module zip downloads, keeping at most one task per URL through the DownloadBiz registry,
 * and reads module lists from ExmobiDB. A task registered for the URL is replaced only when it is
 * stale; otherwise the request is dropped.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.Context;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.sdk.biz.download.DownloadBiz;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.net.obj.AppModule;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AppModuleBiz {

	public AppModuleBiz() {
	}

	/**
	 * A task 25 s old still in DOWNLOAD_STATE_START is stopped and restarted; one 10 s old, or
	 * already past the start state, is left running and nothing new starts.
	 */
	public static void downloadModuelZip(final AppModule module, final Context context,boolean isUpdate) {

		String downloadUrl = module.getDownloadUrl();
		DownloadFile downloadFile = DownloadBiz.getInstance().get(downloadUrl);
		if (downloadFile != null) {
			Long timeOfDownload = downloadFile.getTimeOfDownload();
			// Milliseconds are truncated to whole seconds, so 20999 ms gives 20, which is not over
			// the limit.
			int elapsedSeconds = (int) ((System.currentTimeMillis() - timeOfDownload) / 1000);
			// 下载任务移除大于20秒的任务，然后再次下载，同一应用只保持一个任务
			if (elapsedSeconds > 20 && downloadFile.getDownloadStatus() == Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_START) {
				downloadFile.stopDownload();
				startNewDownloadTask(module,context, isUpdate, downloadUrl);
			}

		} else {
			startNewDownloadTask(module,context, isUpdate, downloadUrl);
		}
	}

	private static void startNewDownloadTask(final AppModule module,final Context context,
			boolean isUpdate, String downloadUrl) {
		// The target is named from the application id and app type, such as id_1.zip; an empty
		// file is pre-created, and if that fails the error is printed and the download still
		// starts.
		String path = Utils.getExmobiAppDownLoadFilePath(module.getApplicationid()+"_"+module.getApptype()+".zip");
		File file = new File(path);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		DownloadFile downFile = new DownloadFile();
		downFile.startDownloadFileByUrl(downloadUrl, path,
				new AppModuleDownloadCallback(context, downloadUrl, module,
						isUpdate));
	}

	public static ArrayList<AppModule> getAppModuleList(String userId,
			String ecid) {
		ArrayList<AppModule> appModules = ExmobiDB.getInstance()
				.queryAppModules(userId, ecid, null, null);
		return appModules;
	}

}
