/*
 * Shows an indeterminate progress spinner with an optional text line, using a style and layout
 * found by name through ResManager. show(String) makes sure the views exist, sets or hides the
 * text, then shows the dialog.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;

public class FhProgressDialog extends AlertDialog {

	private ProgressBar mProgress;
	private TextView progressinfo;

	public FhProgressDialog(Context context) {
		super(context, ResManager.getInstance().getResourcesIdentifier("R.style.exmobi_mam_sdk_progress_dialog"));
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Only this constructor makes the window slightly translucent; the constructor that takes
		// a theme keeps the default alpha.
		lp.alpha = 0.95f;
		window.setAttributes(lp);
	}

	public FhProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Until this has run, mProgress and progressinfo are null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_pg_progressbar"));
		mProgress = (ProgressBar) findViewById(
				ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mobark_progress"));
		mProgress.setIndeterminate(true);

		setCanceledOnTouchOutside(false);
		progressinfo = (TextView) findViewById(
				ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_mobark_progress_tinfo"));

		// The back key can cancel the dialog, while a touch outside it cannot.
		setCancelable(true);
	}

	/**
	 * 设置进度信息
	 */
	public void show(String message) {
		// A null or empty message hides the text line instead of leaving an empty gap.
		// create() runs onCreate once, so the text view exists before the first show.
		create();
		if (message != null && message.length() > 0) {
			progressinfo.setVisibility(View.VISIBLE);
			progressinfo.setText(message);
		} else {
			progressinfo.setVisibility(View.GONE);
		}
		this.show();
	}

}
