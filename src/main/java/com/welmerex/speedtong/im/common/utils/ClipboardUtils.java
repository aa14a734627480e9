/*
 * Replaces the primary clipboard content with a plain-text clip under the given label, using the
 * passed context to get the clipboard manager.
 */
package com.welmerex.speedtong.im.common.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Puts a text on the clipboard. */
public class ClipboardUtils {
	public static void copyFromEdit(Context context, String label, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
