/*
 * Receives a finished document download's result code, id, file name and size.
 */
package com.welmerex.rtc.service.store;

public interface DocumentDownloadListener {

	void DocumentDownloadListener_onDownloadResult(int result, String docid, String filename, long size);
}
