package com.welmerex.common.components.httpclient;

/**
 * Told the running byte count of one request body or response body.
 */
public interface TransferProcessListener {
	void onTransferd(int transferedBytes);
}
