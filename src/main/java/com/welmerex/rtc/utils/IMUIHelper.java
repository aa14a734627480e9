/*
 * Static helpers for the chat screens. They convert dp to pixels, open a file in another app
 * picked by the MIME type of its extension, and show an OK/Cancel dialog that runs a click
 * listener on OK.
 */
package com.welmerex.rtc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;

/**
 * Small screen helpers of the chat.
 */
public class IMUIHelper {

	public static int dip2px(Context context, int dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Opens the file with an app that views its type. */
	public static void openFile(Activity activity, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		}
	}

	/** Asks the question; the listener runs on OK. */
	public static void showConfirmDialog(Activity activity, String message, final View.OnClickListener onOk) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The listener receives a null View, so it must not rely on its argument.
						// Cancel only closes the dialog.
						onOk.onClick(null);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
