package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/** Stand-in for the closed SDK's thread helper: one worker thread per helper, and the UI thread. */
public class ECHandlerHelper {

	private static final Handler UI = new Handler(Looper.getMainLooper());
	private final Handler worker;

	public ECHandlerHelper() {
		HandlerThread t = new HandlerThread("ECHandlerHelper");
		t.start();
		worker = new Handler(t.getLooper());
	}

	public Handler getTheadHandler() {
		return worker;
	}

	public void postRunnOnThead(Runnable r) {
		worker.post(r);
	}

	public void postDelayedRunnOnThead(Runnable r, long delayMillis) {
		worker.postDelayed(r, delayMillis);
	}

	public static void postRunnOnUI(Runnable r) {
		UI.post(r);
	}
}
