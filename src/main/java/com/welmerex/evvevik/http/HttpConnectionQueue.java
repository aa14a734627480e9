/*
 * Pairs a request id with a flag telling whether it was cancelled.
 */
package com.welmerex.evvevik.http;

public class HttpConnectionQueue {
	public long id_;
	public boolean canceled_;

	public HttpConnectionQueue(long id, boolean canceled) {
		id_ = id;
		canceled_ = canceled;
	}
}
