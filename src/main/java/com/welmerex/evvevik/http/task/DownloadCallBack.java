/*
 * Download lifecycle callbacks: start, progress, total progress, cancel, and completion with
 * either a message or a response event.
 */
package com.welmerex.evvevik.http.task;

import com.welmerex.evvevik.http.event.RspMailEvent;

public interface DownloadCallBack {
	public void onInit();

	public void onFinished(String msg);

	public void onCancel();

	public void onUpdateProgress(int progress);

	public void onTotalProgress(int progress);

	void onFinished(RspMailEvent event);
}
