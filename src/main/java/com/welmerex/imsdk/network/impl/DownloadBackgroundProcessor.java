package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on one transfer thread that counts the work it has queued.
 */
public class DownloadBackgroundProcessor extends Handler {
	private int mPending;

	public DownloadBackgroundProcessor(Looper looper) {
		super(looper);
	}

	@Override
	public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
		synchronized (this) {
			mPending++;
		}
		return super.sendMessageAtTime(msg, uptimeMillis);
	}

	@Override
	public void dispatchMessage(Message msg) {
		try {
			super.dispatchMessage(msg);
		} finally {
			synchronized (this) {
				mPending--;
			}
		}
	}

	synchronized int getPending() {
		return mPending;
	}
}
