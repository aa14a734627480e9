/*
 * Builds its whole view in code: a vertical layout with a message row and, for any type except
 * DIALOG_LOADING, a row of equal-width buttons. The setters reach those views after construction,
 * and a listener setter does nothing when its button was not created for this type. Every type
 * hands id_ to HttpManager.cancelConnection when the dialog is cancelled, so id_ must be set
 * before show while a request is pending. show places the window at the bottom or centre according
 * to isBottom.
 */
package com.welmerex.evvevik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.util.ActivityUtil;

/**
 * Message dialog of the mail screens. Type 0 shows the message beside a spinner while a request
 * runs; cancelling it cancels the request whose id HttpThread stored in id_. DIALOG_CONFIRM adds
 * OK and cancel buttons, DIALOG_ATTACHALERT open, download and cancel buttons.
 */
public class CustomDialog extends Dialog {

	/**
	 * Values for the constructor's type argument. A value other than DIALOG_LOADING or
	 * DIALOG_ATTACHALERT gives the OK and cancel layout.
	 */
	public static class AlertType {
		public static final int DIALOG_LOADING = 0;
		public static final int DIALOG_CONFIRM = 1;
		public static final int DIALOG_ATTACHALERT = 2;
	}

	/** Shows the dialog at the bottom of the screen. */
	public boolean isBottom = false;
	/** Id of the request this dialog waits for, set by HttpThread. */
	public long id_ = 0;

	private TextView messageView;
	/**
	 * positive and negative stay null for DIALOG_LOADING. download is created only for
	 * DIALOG_ATTACHALERT.
	 */
	private Button positive;
	private Button negative;
	private Button download;

	public CustomDialog(Context context, int type) {
		super(context);
		// The no-title feature must be requested before setContentView, which comes at the end of
		// the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 16 dp in pixels, used for the outer padding and for the gap before the message. At
		// density 2.0 it is 32 px.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);
		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		if (type == AlertType.DIALOG_LOADING) {
			top.addView(new ProgressBar(context));
		}
		messageView = new TextView(context);
		// The left padding keeps the message clear of the spinner, and of the dialog edge when
		// there is no spinner.
		messageView.setPadding(pad, 0, 0, 0);
		top.addView(messageView);
		root.addView(top);
		if (type != AlertType.DIALOG_LOADING) {
			LinearLayout buttons = new LinearLayout(context);
			// A width of 0 with weight 1 splits the button row evenly, two or three ways depending
			// on the type.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			if (type == AlertType.DIALOG_ATTACHALERT) {
				positive = button(context, "R.string.evvevik_open");
				download = button(context, "R.string.evvevik_download");
				buttons.addView(positive, lp);
				buttons.addView(download, lp);
			} else {
				positive = button(context, "R.string.evvevik_ok");
				buttons.addView(positive, lp);
			}
			// Cancel is always the last button, after OK or after open and download.
			negative = button(context, "R.string.evvevik_cancel");
			buttons.addView(negative, lp);
			root.addView(buttons);
		}
		setContentView(root);
		// Runs on cancel, not on a plain dismiss. id_ is read when the cancel happens, so a later
		// assignment still takes effect.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				HttpManager.cancelConnection(id_);
			}
		});
	}

	private Button button(Context context, String name) {
		Button b = new Button(context);
		// The label comes from ActivityUtil.getResourcesIdentifier using the given resource name.
		b.setText(ActivityUtil.getResourcesIdentifier(context, name));
		return b;
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		if (positive != null) {
			positive.setOnClickListener(listener);
		}
	}

	public void setNegativeListener(View.OnClickListener listener) {
		if (negative != null) {
			negative.setOnClickListener(listener);
		}
	}

	public void setDownLoadListener(View.OnClickListener listener) {
		if (download != null) {
			download.setOnClickListener(listener);
		}
	}

	@Override
	public void show() {
		// The gravity is set on every show, so a change to isBottom after construction applies the
		// next time the dialog is shown.
		getWindow().setGravity(isBottom ? Gravity.BOTTOM : Gravity.CENTER);
		super.show();
	}
}
