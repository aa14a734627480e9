/*
 * Toasts must be shown on the main thread, so each message is posted to the main looper and any
 * thread may call.
 */
package com.welmerex.speedtong.im.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.welmerex.speedtong.im.ui.manager.CCPAppManager;

/** Shows a short toast from any thread. */
public class ToastUtil {
	private static final Handler UI = new Handler(Looper.getMainLooper());

	public static void showMessage(int resId) {
		if (CCPAppManager.getContext() != null) {
			showMessage(CCPAppManager.getContext().getString(resId));
		}
	}

	public static void showMessage(final String text) {
		UI.post(new Runnable() {
			public void run() {
				// The context is checked again when the post runs, because it may be gone by then;
				// with no context the message is dropped.
				if (CCPAppManager.getContext() != null) {
					Toast.makeText(CCPAppManager.getContext(), text, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
