package com.welmerex.imsdk.network;

/**
 * Progress and end of one upload. sliceHashes are the slice keys of a media upload.
 */
public interface IMCommUploadListener {
	void onUploadProcess(String taskId, long total, long sent);

	void onUploadFinished(String taskId, int result, String errmsg, String[] sliceHashes);
}
