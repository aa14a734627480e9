/*
 * Builds a themed dialog with a title, plus either a text field prefilled from setInputName or a
 * description line, and up to two buttons, using layouts found by name through ResManager. Builder
 * setters collect the values, and create() inflates the layout, fills or hides each part, and
 * attaches click handlers that pass the dialog and the button constant to the listeners. The
 * field's text is copied into the builder's inputString only when the negative button is clicked,
 * just before its listener runs, so getInputString() returns null until then. On tablets, show()
 * centers the window at 400 dip wide, and dismiss() hides the soft keyboard first.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;

public class CustomInputDialog extends Dialog {
	private Context mContext = null;
	public CustomInputDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	public CustomInputDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	public void show() {
		if (ActivityUtil.isPad(mContext)) {
			Window win = this.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.width = ActivityUtil.dip2px(mContext, 400); 
			params.gravity = Gravity.CENTER;
			win.setAttributes(params);
		}
		super.show();
	}
	
	@Override
	public void dismiss() {
		// With no focused view there is no window token to hide the keyboard from, so that step is
		// skipped; it runs before super.dismiss() while the window still exists.
		if (this.getCurrentFocus() != null) {
			InputMethodManager inputmanger = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		super.dismiss();
	}

	public static class Builder {
		private Context context;
		private String title;
		private String desc;
		private String positiveButtonText;
		private String negativeButtonText;
		private String inputName;
		/**
		 * Package-private; written only by the negative button's click handler in create().
		 */
		String inputString;
		DialogInterface.OnClickListener
		positiveButtonClickListener,
		negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setDesc(String desc) {
			this.desc = desc;
			return this;
		}

		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}
		
		
		public Builder setInputName(String inputName) {
			this.inputName = inputName;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = (String)
					context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = (String)
					context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}


		public CustomInputDialog create() {
			LayoutInflater inflater = (LayoutInflater)
					context
					.getSystemService
							(Context
									.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomInputDialog dialog = new CustomInputDialog(
					context,
					ResManager.getInstance()
					.getResourcesIdentifier(
							"R.style.exmobi_mam_sdk_custom_dialog"));
			dialog.setCanceledOnTouchOutside(false);
			View layout = inflater
					.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_dialog_in_layout"),
							null);
			dialog.addContentView(layout,
					new ViewGroup.LayoutParams
							(ViewGroup.LayoutParams
									.FILL_PARENT,
									ViewGroup.LayoutParams
											.WRAP_CONTENT));

			//set the title
			TextView titleTxt = ((TextView) layout.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_idtitle_txt")));
			titleTxt.setText(title);
			final EditText mobark_filenewname_txt = ((EditText) layout.findViewById(ResManager.getInstance().getResourcesIdentifier(
					"R.id.exmobi_mam_sdk_filenewname_txt")));
			// A null or empty inputName leaves the field with whatever text the layout gives it.
			if (StringUtils.isNotEmpty(inputName)) {
				mobark_filenewname_txt.setText(inputName);
			}
			TextView mobark_title2_txt = ((TextView) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_title2_txt")));
			// The description and the input field are mutually exclusive: an empty desc hides the
			// description and keeps the field, while setDesc("x") hides the field and shows "x".
			// In the latter case inputName is set on a hidden field and is never seen.
			if(StringUtils.isEmpty(desc)) {
				mobark_title2_txt.setVisibility(View.GONE);
			} else {
				mobark_filenewname_txt.setVisibility(View.GONE);
				mobark_title2_txt.setText(desc);
			}
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout
						.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_positiveButton"))
						)
						.setText(positiveButtonText);
				// The positive handler does not copy the field's text, so getInputString() stays
				// unchanged by this button.
				if (positiveButtonClickListener != null) {
					((Button) layout
							.findViewById(ResManager.getInstance().getResourcesIdentifier(
									"R.id.exmobi_mam_sdk_positiveButton"))
							)
							.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(View v) {
											positiveButtonClickListener
													.onClick
															(
																	dialog,
																	DialogInterface
																			.BUTTON_POSITIVE);
										}
									});
				}
			} else {
				// if no confirm button just set the visibility to
				// GONE
				layout
						.findViewById(
								ResManager
										.getInstance()
										.getResourcesIdentifier(
												"R.id.exmobi_mam_sdk_positiveButton"))
						.setVisibility(
								View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout
						.findViewById(ResManager.getInstance()
								.getResourcesIdentifier("R.id.exmobi_mam_sdk_negativeButton"))
						)
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					((Button) layout
							.findViewById(ResManager.getInstance()
									.getResourcesIdentifier(
											"R.id.exmobi_mam_sdk_negativeButton"))
							)
							.setOnClickListener(
									new View.OnClickListener() {
										public void onClick(
												View v) {
											// Copied before the listener is called, so the
											// listener can read the typed text through
											// getInputString(), even when the field is hidden.
											inputString = mobark_filenewname_txt.getText().toString();
											negativeButtonClickListener
													.onClick
															(
																	dialog,
																	DialogInterface
																			.BUTTON_NEGATIVE);
										}
									});
				}
			} else {
				// if no cancel button just set the visibility to
				// GONE
				layout
						.findViewById(
								ResManager
										.getInstance()
										.getResourcesIdentifier(
												"R.id.exmobi_mam_sdk_negativeButton"))
						.setVisibility(
								View.GONE);
			}
			dialog.setContentView(layout);
			return dialog;
		}
		
		/**
		 * Returns null until the negative button has been clicked at least once, and after that
		 * the text from the latest click.
		 */
		public String getInputString() {
			return inputString;
		}
	}
}
