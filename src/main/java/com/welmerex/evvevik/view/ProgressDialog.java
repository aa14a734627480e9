/*
 * Shows a file transfer in a dialog with a file name, type icon, status text, progress bar,
 * percentage and a button. onCreate inflates a custom layout and caches these child views, so the
 * setters work only after the dialog has been created, for example by show(). setFilename and
 * setTypeimgid use the views without a guard, while the text, progress and button setters swallow
 * any exception. The indeterminate mode must come from the constructor because onCreate reads it
 * once.
 */
package com.welmerex.evvevik.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.evvevik.util.ActivityUtil;

public class ProgressDialog extends AlertDialog {

	private View view = null;

	private ImageView typeimgview = null;

	private TextView progress_filename = null;

	private TextView progress_text = null;

	private ProgressBar progress = null;

	private TextView progress_percent = null;

	private Button progress_button = null;

	/**
	 * Only read in onCreate; changing it afterwards has no effect on the bar.
	 */
	private boolean indeterminate = false;

	private String filename = null;

	private Drawable typeimgid = null;

	public ProgressDialog(Context context) {
		super(context);
	}

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public ProgressDialog(Context context, boolean indeter) {
		super(context);
		indeterminate = indeter; 
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
		// A null or empty name hides the view with INVISIBLE, so it keeps its space.
		if (TextUtils.isEmpty(filename)) {
			progress_filename.setVisibility(View.INVISIBLE);
		} else {
			progress_filename.setVisibility(View.VISIBLE);
			progress_filename.setText(filename);
		}
	}

	public Drawable getTypeimgid() {
		return typeimgid;
	}

	public void setTypeimgid(Drawable typeimgid) {
		this.typeimgid = typeimgid;
		// Null leaves the previous image in place.
		if (typeimgid != null) {
			typeimgview.setImageDrawable(typeimgid);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = LayoutInflater.from(getContext());

		int progressdia = ActivityUtil.getResourcesIdentifier(getContext(),
				"R.layout.evvevik_progressdialog");

		view = inflater.inflate(progressdia, null);
		progress_filename = (TextView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.progress_filename"));
		typeimgview = (ImageView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.typeimgview"));
		progress_text = (TextView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.progress_text"));
		progress = (ProgressBar) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.progress"));
		progress.setIndeterminate(indeterminate);

		progress_percent = (TextView) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.progress_percent"));
		progress_button = (Button) view.findViewById(ActivityUtil
				.getResourcesIdentifier(getContext(), "R.id.progress_button"));

		setContentView(view);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void setProperty() {
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// With gravity BOTTOM, y offsets the window 51 pixels up from the bottom edge.
		wl.y = 51;

		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}
	
	public void setProText(String value) {
		try {
			// Null hides the text with GONE, so the layout closes the gap, unlike setFilename's
			// INVISIBLE.
			if (value == null){
				progress_text.setVisibility(View.GONE);
			}
			else{
				progress_text.setVisibility(View.VISIBLE);
				progress_text.setText(value);
			}
		} catch (Exception ex) {
		}
	}

	public void setProgress(int value) {
		try {
			this.progress.setProgress(value);
			// Both primary and secondary progress get the same value; ProgressBar clamps it to
			// 0..max.
			this.progress.setSecondaryProgress(value);
		} catch (Exception ex) {
		}
	}

	public void setProPercent(String value) {
		try {
			if (value == null){
				progress_percent.setVisibility(View.GONE);
			}
			else{
				progress_percent.setVisibility(View.VISIBLE);
				progress_percent.setText(value);
			}
		} catch (Exception ex) {
		}
	}

	public void setProBut(String value) {
		try {
			this.progress_button.setText(value);
		} catch (Exception ex) {
		}
	}
	
	public void incrementProgressBy(int diff) {
		try {
			this.progress.incrementProgressBy(diff);
		} catch (Exception ex) {
		}
	}

	/**
	 * Null until onCreate has run.
	 */
	public Button getProgress_button() {
		return progress_button;
	}
	
	public TextView getProgress_text() {
		return progress_text;
	}

	/**
	 * 隐藏ProgressBar
	 */
	public void hideProgressBar() {
		if (progress != null){
			progress.setVisibility(View.GONE);
		}
	}
	/**
	 * 隐藏ProgressButton
	 */
	public void hideProgressButton(int gone) {
		// The argument is used directly as a visibility constant such as View.GONE or
		// View.VISIBLE.
		if (progress_button != null){
			progress_button.setVisibility(gone);
		}
	}

}
