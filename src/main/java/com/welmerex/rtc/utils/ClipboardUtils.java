/*
 * Puts plain text with the given label on the primary clipboard, replacing what was there before.
 * The context only serves to get the clipboard service.
 */
package com.welmerex.rtc.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies text to the clipboard.
 */
public class ClipboardUtils {

	public static void copyFromEdit(Context context, String label, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
	}
}
