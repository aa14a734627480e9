/*
 * Tracks one module zip download and installs the result. The download's status in DownloadBiz is
 * keyed by url and updated at start, on each progress call and on success. On success the app's
 * old module folder is removed, the zip is extracted into the module directory and then deleted.
 * Depending on isUpdate, ModuleUtil either merges the stored module rows or preloads them. The
 * module md5 is then recorded for the current account and ecid, and a refresh broadcast is sent.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.sdk.biz.download.DownloadBiz;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppModule;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.sdk.util.ZipUtil;

import java.io.File;

import org.apache.http.Header;

// 模块zip下载后，删除旧的模块文件夹，然后将zip解压到模块目录。
public class AppModuleDownloadCallback extends AjaxCallBack<File> {

	private static final String TAG = AppModuleDownloadCallback.class
			.getSimpleName();

	/**
	 * Supplies the app id, app type and md5 that name the module folder and the database rows.
	 */
	private AppModule module;
	/**
	 * Key for every DownloadBiz call, so it must be the same url the download was registered
	 * under.
	 */
	private String url;
	/**
	 * Selects ModuleUtil.updateAppModule when true and ModuleUtil.preLoadAppModules when false.
	 */
	private boolean isUpdate;
	private Context context;

	public AppModuleDownloadCallback(Context context, String url,
			AppModule module, boolean isUpdate) {
		this.context = context;
		this.module = module;
		this.url = url;
		this.isUpdate = isUpdate;
	}

	@Override
	public void onStart() {
		L.d(TAG, module.getApplicationid() + "：" + "开始下载");

		// The start time and status are written before super.onStart so any progress call that
		// follows finds the entry already marked.
		DownloadBiz.getInstance().updateDownloadTime(url,
				System.currentTimeMillis());
		DownloadBiz.getInstance().updateDownloadStatus(url, 7);

		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		Log.d(TAG, module.getApplicationid() + "：" + "下载中...");

		// Runs on every progress callback, so the status is rewritten repeatedly with the same
		// value.
		DownloadBiz.getInstance().updateDownloadStatus(url, 2);

		super.onLoading(count, current);

	}

	@Override
	public void onSuccess(File file, Header[] headers) {
		Log.d(TAG, this.module.getApplicationid() + "：" + "下载完成");

		DownloadBiz.getInstance().updateDownloadStatus(url, 6);

		// The entry is removed even when file is null, in which case nothing is installed.
		DownloadBiz.getInstance().removeDownload(url);

		if (file != null) {
			String appDirectory = Utils.getModuleDirectory(null);

			doNormalAppBiz(appDirectory, file);
		}
	}

	private void doNormalAppBiz(String appDirectory, File zipFile) {

		try {
			// 删除旧的文件夹
			File oriFile = new File(appDirectory
					+ this.module.getApplicationid() + "&&"
					+ this.module.getApptype());
			// The old folder is first moved aside to a timestamp-named path and then deleted. If
			// no old folder exists, the rename does nothing and the delete works on a path that is
			// absent.
			String path = appDirectory + System.currentTimeMillis();
			File to = new File(path);
			oriFile.renameTo(to);
			FileUtils.deleteFolder(to);

			try {
				L.d("App Module unZip");

				// Extracts into the parent directory, not into the app's folder, so the archive's
				// own entries decide the folder layout.
				ZipUtil.unZip(zipFile.getAbsolutePath(), appDirectory);

				L.d("App Module zip delete");

				zipFile.delete();

				if (isUpdate) {
					L.d("App Module isUpdate");
					ModuleUtil.updateAppModule(context,
							this.module.getApplicationid(),
							this.module.getApptype());
				} else {
					L.d("App Module isAdd");
					ModuleUtil.preLoadAppModules(context,
							this.module.getApplicationid(),
							this.module.getApptype());
				}

				// Runs only after the unzip and the row update succeed, so any failure there
				// leaves the md5 unrecorded.
				updateMd5();

				doUpdateUIBroadcost(context);

			} catch (Exception e) {
				e.printStackTrace();
				zipFile.delete();
				doUpdateUIBroadcost(context);
			}
		} catch (Exception e) {
			zipFile.delete();
			e.printStackTrace();
		}
	}

	/**
	 * The intent carries only the action string and no extras.
	 */
	private void doUpdateUIBroadcost(Context context) {

		Intent intent = new Intent();
		intent.setAction("com.fh.refresh.exmobimodule.action");
		context.sendBroadcast(intent);

	}

	private void updateMd5() {

		// 插入数据表
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		ExmobiDB.getInstance().insertOrUpdate(module.getApplicationid(),
				module.getApptype(), module.getModulemd5(),
				personInfo.getAccount(), settinfo.getEcid());
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		t.printStackTrace();

		// Stops the download by url. No status value is written here, unlike the other callbacks.
		DownloadBiz.getInstance().stopDownload(this.url);

		super.onFailure(t, strMsg);
	}
}
