/*
 * Drives the UI for downloading an APK file. onStart shows the dialog, records an in-progress
 * download flag through ActivityUtil and may post notification 1001. onLoading turns byte counts
 * into a percentage for the progress bar, the label and the notification. onSuccess and onFailure
 * clear the flag and cancel that notification. On failure, a new callback with an incremented
 * attempt count restarts the download while the count allows.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.welmerex.exmobi.mam.afinal.http.AjaxCallBack;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;

import org.apache.http.Header;

public class ApkDownloadCallback extends AjaxCallBack<File> {

	private final static String TAG = ApkDownloadCallback.class.getSimpleName();


	Context context;
	AlertDialog downloadDialog;
	ProgressBar mProgress;
	TextView mtxtprogress;
	NotificationManager mNotificationManager;
	Notification mNotification;


	String updateUrl;
	String path;
	String toPath;
	/**
	 * Attempt counter passed on to each retry callback; it is checked in onFailure.
	 */
	int times = 0;
	private int maxCurrent;


	public ApkDownloadCallback(Context context, AlertDialog downloadDialog,
			ProgressBar mProgress, TextView mtxtprogress, NotificationManager mNotificationManager,
			Notification mNotification, String updateUrl, String path, int times) {
		this.context = context;
		this.downloadDialog = downloadDialog;
		this.mProgress = mProgress;
		this.mtxtprogress = mtxtprogress;
		this.mNotificationManager = mNotificationManager;
		this.mNotification = mNotification;
		this.updateUrl = updateUrl;
		this.path = path;
		this.times = times;
	}

	/**
	 * Re-posts notification 1001 for any rate below 100 and cancels it at 100 or above. Does
	 * nothing when either the manager or the notification is null.
	 */
	private void showNotify(int rate) {

		if (mNotificationManager != null && mNotification != null) {
			if (rate < 100) {
				RemoteViews contentView = mNotification.contentView;
		        // 显示notification
		        mNotificationManager.notify(1001, mNotification);
			} else {
				mNotificationManager.cancel(1001);
			}			
		}		
	}
	
	@Override
	public void onStart() {
		Log.d(TAG, "apk：开始下载");
	    if (downloadDialog != null) {
	    	downloadDialog.show();
	    }
	    
	    ActivityUtil.saveClientApkDownloadState(context, true);
	    
	    showNotify(0);
		super.onStart();
	}

	@Override
	public void onLoading(long count, long current) {
		
		Log.d(TAG, "apk：下载中...,current:" + current);
		
		if (current > maxCurrent) {
			maxCurrent = (int) current;
		}
		// The multiplication is done in long before dividing, so large byte counts cannot overflow
		// int. For example, count 2000 and current 500 give 100*500/2000 = 25. A count of 0 throws
		// ArithmeticException.
		int pc = (int) (100 * current / count);
		if (mProgress != null) {
			mProgress.setProgress(pc);
		}

		if (mtxtprogress != null) {					
			mtxtprogress.setText(new StringBuilder(String.valueOf(pc)).append("%").toString());
		}
		
		showNotify(pc);

		super.onLoading(count, current);
	}

	@Override
	public void onSuccess(File t, Header[] headers) {

		Log.d(TAG, t.getName() + "：下载完成");

		if (t.exists()) {
		}
		
		// Passing 100 takes the cancel branch, which removes the progress notification.
		showNotify(100);

		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}

		ActivityUtil.saveClientApkDownloadState(context, false);
	}

	@Override
	public void onFailure(Throwable t, String strMsg) {
		
		t.printStackTrace();

		Log.d(TAG, "apk：下载失败");

		ActivityUtil.saveClientApkDownloadState(context, false);

		// Retry the download with a new callback, a limited number of times
		if (times <= 5){
			Log.d(Utils.class.getClass().getSimpleName(), "apk download failure, do go on download");
			
			ApkDownloadCallback downCallBack = new ApkDownloadCallback(context, downloadDialog, mProgress, mtxtprogress, 
					mNotificationManager, mNotification, updateUrl, path, ++times);
			
			DownloadFile  downloadFile = new DownloadFile(); 
			downloadFile.startDownloadFileByUrl(updateUrl, path, downCallBack);
		} else if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		
		if (mNotificationManager != null){
			mNotificationManager.cancel(1001);
		}
		
		super.onFailure(t, strMsg);
	}
}
