package com.welmerex.imsdk.network;

/**
 * Progress and end of one download.
 */
public interface IMCommDownloadListener {
	void onDownloadProcess(String taskId, long total, long received);

	void onDownloadFinished(String taskId, int result, String errmsg);
}
