package com.welmerex.exmobi.mam.sdk.manager;

import com.welmerex.exmobi.mcm.DocDownloadItem;

/**
 * Listener for document download events of DocDownloadManager.
 */
public interface DocTaskObserver {
	void onUpdateProgress(DocDownloadItem item);

	void onFinishTask(DocDownloadItem item);

	void onNewTask();
}
