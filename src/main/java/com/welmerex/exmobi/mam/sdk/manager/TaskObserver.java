/*
 * Callbacks for app download changes: onNewTask has no argument, the other two pass the
 * AppDownloadItem concerned.
 */
package com.welmerex.exmobi.mam.sdk.manager;

import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;

/**
 * 下载任务变化的观察者（AppDownloadManager 通知）
 */
public interface TaskObserver {

	void onNewTask();

	void onUpdateProgress(AppDownloadItem task);

	void onFinishTask(AppDownloadItem task);
}
