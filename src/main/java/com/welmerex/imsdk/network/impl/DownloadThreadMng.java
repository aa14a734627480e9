package com.welmerex.imsdk.network.impl;

import android.os.HandlerThread;

/**
 * A small pool of transfer threads; getIdleHandler returns the one with the least queued work.
 */
public class DownloadThreadMng {
	private static final int THREAD_COUNT = 3;
	private DownloadBackgroundProcessor[] mProcessors;

	public void init() {
		mProcessors = new DownloadBackgroundProcessor[THREAD_COUNT];
		for (int i = 0; i < THREAD_COUNT; i++) {
			HandlerThread thread = new HandlerThread("IMTransfer" + i);
			thread.start();
			mProcessors[i] = new DownloadBackgroundProcessor(thread.getLooper());
		}
	}

	public DownloadBackgroundProcessor getIdleHandler() {
		DownloadBackgroundProcessor idle = mProcessors[0];
		for (DownloadBackgroundProcessor processor : mProcessors) {
			if (processor.getPending() < idle.getPending()) {
				idle = processor;
			}
		}
		return idle;
	}
}
