/*
 * Builds and shows a themed dialog with an icon, a title, a message or custom body, and up to two
 * buttons, all taken from a layout looked up by name through ResManager. The nested Builder
 * collects settings through chained setters. create() then inflates the layout, fills in or hides
 * each part, and wires each button to a DialogInterface listener that receives the dialog plus
 * BUTTON_POSITIVE or BUTTON_NEGATIVE. Only values set before create() shape the dialog. On show(),
 * a tablet (as reported by ActivityUtil.isPad) gets a centered window 400 dip wide before the base
 * show runs.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class CustomDialog extends Dialog {
	/**
	 * Kept so show() can check the device type and convert dip to pixels against this context.
	 */
	private Context mContext = null;
	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	public CustomDialog(Context context) {
		super(context);
		this.mContext = context;
	}
	@Override
	public void show() {
		// The width and gravity are written before super.show() so the window opens at that size;
		// on other devices the size set by the theme or the default is left untouched.
		if (ActivityUtil.isPad(mContext)) {
			Window win = this.getWindow();
			WindowManager.LayoutParams params = win.getAttributes();
			params.width = ActivityUtil.dip2px(mContext, 400); 
			params.gravity = Gravity.CENTER;
			win.setAttributes(params);
		}
		super.show();
	}
	public static class Builder {

        private Context context;
        private String message;
        private String title;
        /**
         * Applies only to the message text view, never to a custom content view.
         */
        private int msgGravity = Gravity.LEFT;
        /**
         * Defaults to true, and in create() this flag has the last word on the icon view's
         * visibility.
         */
        private boolean isIconVisible = true;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        private Drawable icon;
        private String hrefIcon;

        /**
         * The click handlers made in create() read these fields at click time, not at create time.
         * Replacing a listener on the builder after create() therefore changes what a click calls,
         * but only for a button that already had a listener when create() ran.
         */
        DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener;
        
        private DisplayImageOptions options;
        protected ImageLoader imageLoader;
        
        public Builder(Context context) {
            this.context = context;
            // Used only when the icon comes from hrefIcon: the same drawable is shown while
            // loading and for an empty URI, the result is cached in memory and on disc, and
            // corners are rounded with radius 5.
            options = new DisplayImageOptions.Builder()
            .showStubImage(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_exmobi"))
            .showImageForEmptyUri(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_exmobi"))
            .cacheInMemory()
            .cacheOnDisc()
            .displayer(new RoundedBitmapDisplayer(5))
            .build();
            imageLoader = ImageLoader.getInstance();
        }
        
        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }
        
        public Builder setHrefIcon(String hrefIcon) {
            this.hrefIcon = hrefIcon;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public Builder setMessageTxtGravity(int gravity) {
        	this.msgGravity = gravity;
        	return this;
        }

        /**
         * The resource text is resolved right away through the builder's context, so it reflects
         * that context's resources at the time of the call.
         */
        public Builder setMessage(int message) {
            this.message = (String) context
                    .getText(message);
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

        public Builder setContentView(View v) {
            this.contentView = v;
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

        public Builder setIconVisible(boolean isIconVisible) {
        	this.isIconVisible = isIconVisible;
        	return this;
        }
        
        /**
         * Each call makes a new dialog from the builder's current fields, so one builder can
         * produce several dialogs.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater)
            		context
                    .getSystemService
                            (Context
                                    .LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context,
            		ResManager.getInstance().getResourcesIdentifier("R.style.exmobi_mam_sdk_custom_dialog"));
            // Touches outside the window do not close the dialog.
            dialog.setCanceledOnTouchOutside(false);
            // Inflated with a null root because the layout params are supplied by addContentView
            // just below.
            View layout = inflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_dialog_layout"), null);
            ViewGroup.LayoutParams layoutParams =  new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.addContentView(layout,layoutParams);

            //set the app icon
            ImageView iconView = ((ImageView) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_icon")));
            // The icon source is chosen in this order: a set Drawable, then the hrefIcon URL, and
            // with neither the view is made INVISIBLE.
            if(null != icon){
                iconView.setImageDrawable(icon);
            }
            else if(null != hrefIcon){
                // Loads asynchronously; the stub drawable from options stays in place until the
                // image arrives.
                imageLoader.displayImage(hrefIcon, iconView,options);
            }
            else{
                iconView.setVisibility(View.INVISIBLE);
            }
            
            // This overrides the branch above. With true (the default) the view is made VISIBLE
            // even when no icon source was set, leaving an empty image; with false it is GONE and
            // takes no space.
            if(isIconVisible) {
            	iconView.setVisibility(View.VISIBLE);
            } else {
            	iconView.setVisibility(View.GONE);
            }
            
            //set the title
            TextView  titleTxt = ((TextView) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_title")));
            // A null title leaves the title view showing no text.
            titleTxt.setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_positiveButton")))
                        .setText(positiveButtonText);
                // The click handler never dismisses the dialog by itself, so the listener must do
                // that with the dialog it receives. Without a listener the button still shows its
                // text but a click does nothing here.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_positiveButton")))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick
                                            (dialog,
                                                    DialogInterface
                                                            .BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_positiveButton")).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_negativeButton")))
                        .setText(negativeButtonText);
                // As with the positive button, closing the dialog is left to the listener.
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_negativeButton")))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick
                                            (dialog,
                                                    DialogInterface
                                                            .BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_negativeButton")).setVisibility(
                        View.GONE);
            }
            
            // set the content message
            if (message != null) {
                // A message takes precedence: when both a message and a contentView are set, the
                // contentView is never added.
                TextView mstTxt = ((TextView) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_message")));
                mstTxt.setText(message);
                // For example, Gravity.CENTER here centers the message text, while the default
                // LEFT aligns it to the left.
                mstTxt.setGravity(msgGravity);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                
                LinearLayout findViewById = ((LinearLayout) layout.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_content")));
                // Clears whatever the layout placed in the content container, so the custom view
                // is its only child.
                findViewById.removeAllViews();
                ((LinearLayout) layout.findViewById(
                		ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_content")))
                        .addView(contentView, new ViewGroup
                                .LayoutParams(ViewGroup.LayoutParams
                                .WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Called after every part is filled, so the window shows the completed layout.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
