/*
 * Builds a tab bar button from an inflated layout that holds an icon, a title and a notification
 * text, resolving resource IDs by name at runtime through Utils.getResourcesIdentifier. Callers
 * give the button its index, two drawables and a listener through the setters. setSelectedButton
 * then swaps the icon and the title colour, and a tap on the container reports the stored index to
 * the listener. Both drawables must be set before setSelectedButton is called, because it only
 * applies what is already stored.
 */
package com.welmerex.rtc.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.imsdk.Utils;

public class NaviTabButton extends FrameLayout {
	private Context mContext;
	private ImageView mImage;
	private TextView mTitle;
	private Drawable mSelectedImg;
	private Drawable mUnselectedImg;
	private int mIndex;
	private NaviTabButton_listener mListener;
	private TextView mNotify;

	public NaviTabButton(Context context) {
		this(context, null, 0);
	}

	public NaviTabButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NaviTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot set to true makes the layout a child of this FrameLayout,
		// which is why the findViewById calls below find its views.
		mInflater.inflate(Utils.getResourcesIdentifier(mContext, "R.layout.tt_navi_tab_button"), this, true);
		RelativeLayout container = (RelativeLayout) findViewById(Utils.getResourcesIdentifier(mContext, "R.id.tab_btn_container"));
		mImage = (ImageView) findViewById(Utils.getResourcesIdentifier(mContext,"R.id.tab_btn_default"));
		mTitle = (TextView) findViewById(Utils.getResourcesIdentifier(mContext,"R.id.tab_btn_title"));
		
		mNotify = (TextView) findViewById(Utils.getResourcesIdentifier(mContext, "R.id.tab_unread_notify"));
		OnClickListener mListener = new OnClickListener() {

			public void onClick(View v) {
				// The field is read when the click happens, so a listener set after construction
				// still gets clicks; with no listener set, taps are ignored.
				if (NaviTabButton.this.mListener != null) {
					NaviTabButton.this.mListener
							.NaviTabButton_onClick(mIndex);
				}
			}
		};
		container.setOnClickListener(mListener);
	}
	
	public void setListener(NaviTabButton_listener listener) {
		mListener = listener;
	}
	
	public void setIndex (int index) {		
		mIndex = index;
	}
	
	public void setUnselectedImage(Drawable unselectedImg) {		
		mUnselectedImg = unselectedImg;		
	}
	
	public void setSelectedImage(Drawable selectedImg) {
		mSelectedImg = selectedImg;
	}
	
	public void setTitle(String title) {
		mTitle.setText(title);
	}
	
	private void setSelectedColor(Boolean selected) {
		if (selected) {
			mTitle.setTextColor(getResources().getColor(Utils.getResourcesIdentifier(mContext, "R.color.default_blue_color")));
		} else {
			mTitle.setTextColor(getResources().getColor(Utils.getResourcesIdentifier(mContext, "R.color.default_light_grey_color")));
		}
	}
	
	public void setSelectedButton(Boolean selected) {
		// The colour and the drawable are applied together, so the icon and the title always show
		// the same selected state.
		setSelectedColor(selected);
		if (selected) {
			mImage.setImageDrawable(mSelectedImg);
		} else {
			mImage.setImageDrawable(mUnselectedImg);
		}
	}
	/**
	 * Receives whatever index was given to setIndex, which is 0 if it was never set.
	 */
	public static interface NaviTabButton_listener {
		public void NaviTabButton_onClick(int btnIndex);
	}

}
