package com.welmerex.exmobi.mam.sdk.manager;

import com.welmerex.exmobi.mcm.DocUploadItem;

/**
 * Listener for document upload events of DocUploadManager.
 */
public interface DocUploadTaskObserver {
	void onUpdateProgress(DocUploadItem item);

	void onFinishTask(DocUploadItem item);

	void onNewTask();
}
