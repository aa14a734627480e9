/*
 * Applies the results of one document download to the stored download row, the item in memory and
 * the download manager's listeners. Progress updates write the row and fire an update event.
 * Success encrypts the file in place, marks the item finished (state 6) and adds a finished-list
 * row. Failure marks it failed (state 5). Both success and failure then start the next queued
 * download.
 */
package com.welmerex.exmobi.mcm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;

import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;

import java.io.File;
import java.util.Date;

/**
 * Results of one document download (called on the main thread by DocDownloadFileManager). It keeps
 * the stored row, the in-memory lists and the queue in step. A finished file is stored encrypted;
 * DocBiz decrypts it to open it.
 */
public class DocDownloadCallback {

	private final DocDownloadItem item;
	private final Context context;

	public DocDownloadCallback(DocDownloadItem item, Context context) {
		this.item = item;
		this.context = context;
	}

	public void onLoading(long count, long current) {
		// A count of 0 or less means the server sent no length, so the item keeps its old progress
		// rather than dividing by zero.
		if (count <= 0) {
			return;
		}
		item.setProgressCount(count);
		item.setCurrentProgress(current);
		// Example: current 512 of count 2048 gives 51200 / 2048 = 25, stored as "25%". The
		// division is integer, so fractions round down.
		item.setPercentage((int) (current * 100 / count) + "%");
		ContentValues values = new ContentValues();
		values.put("progressCount", count + "");
		values.put("currentProgress", current + "");
		values.put("percentage", item.getPercentage());
		McmDbUtil.getInstance(context).updateValue(McmDbManager.MCM_TABLE, "documentid=?",
				new String[] { item.getDocumentid() }, values);
		DocDownloadManager.getInstance().fireUpdateEvent(item);
	}

	public void onSuccess(File file) {
		String path = file.getAbsolutePath();
		// Encrypts into a sibling ".tmp" file, deletes the plain file and renames the encrypted
		// copy to the original name, so the item's path ends up holding the encrypted file.
		File tmp = new File(path + ".tmp");
		CryptoSDKManager.getInstance().getFileMInterface(context).encryFile(path, tmp.getPath());
		file.delete();
		tmp.renameTo(file);

		item.setLoadedCategoryName();
		item.setDownloadState(6);
		item.setCurrentProgress(item.getProgressCount());
		item.setPercentage("100%");
		item.setCompletetime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
		if (item.getProgressCount() > 0) {
			item.setFileSize(Formatter.formatFileSize(context, item.getProgressCount()));
		}
		// Drops the link to the downloader before the item is saved.
		item.setDownloadFile(null);
		McmDbUtil db = McmDbUtil.getInstance(context);
		db.updateValuesByJavaBean(McmDbManager.MCM_TABLE, "documentid=?", new String[] { item.getDocumentid() }, item);
		// Deletes any earlier finished row of this document before inserting, so downloading it
		// again leaves one row, not two.
		db.deleteItem(McmDbManager.MCM_TABLE_FINISH, "type=? and documentid=?", new String[] { "1", item.getDocumentid() });
		db.insertObject(new DocFinishItem(item), McmDbManager.MCM_TABLE_FINISH);

		DocDownloadManager.getInstance().onFinishTask(item);
		context.sendBroadcast(new Intent("doc_downloaded_bcr_action"));
		// An isOpen of 1 asks for the file to be opened as soon as it is stored.
		if (item.getIsOpen() == 1) {
			DocBiz.doOpenFile(item, context);
		}
		DocBiz.startDownloadQueen(context);
	}

	public void onFailure(Throwable t, String strMsg) {
		// The failed state is set in memory, in the table and through the manager.
		item.setDownloadState(5);
		McmDbUtil.getInstance(context).updateDocDownloadStatus(item.getDocumentid(), 5);
		DocDownloadManager.getInstance().updateDownloadStatus(item, 5);
		DocBiz.startDownloadQueen(context);
	}
}
