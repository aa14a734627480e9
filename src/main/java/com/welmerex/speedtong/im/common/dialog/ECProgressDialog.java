package com.welmerex.speedtong.im.common.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** A spinning wait dialog with a message. */
public class ECProgressDialog extends ProgressDialog {
	public ECProgressDialog(Context context, int messageRes) {
		super(context);
		setMessage(context.getString(messageRes));
		setIndeterminate(true);
	}
}
