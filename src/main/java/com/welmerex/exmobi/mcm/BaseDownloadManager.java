package com.welmerex.exmobi.mcm;

/**
 * A running file transfer that can be stopped. Each one is registered in DocDownloadBiz, keyed by
 * its URL, from its start until it ends or is stopped.
 */
public abstract class BaseDownloadManager {

	protected String url;

	protected volatile boolean stopped = false;

	public String getUrl() {
		return url;
	}

	/**
	 * Stops the transfer. It leaves DocDownloadBiz at once, so the queue can start the next task
	 * right after this call; the stopped transfer reports no result.
	 */
	public void stopDownload() {
		stopped = true;
		DocDownloadBiz.getInstance().remove(this);
		abort();
	}

	protected abstract void abort();
}
