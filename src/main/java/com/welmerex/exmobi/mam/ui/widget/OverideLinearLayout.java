/*
 * Lays out app screenshots as a horizontal row of fixed-size thumbnails. setImages rebuilds the
 * row from a list of image names, loading each through the shared ImageLoader. Tapping a thumbnail
 * starts AppImagesActivity with the whole list and that thumbnail's index.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.ui.activity.app.AppImagesActivity;

import java.util.ArrayList;

/**
 * 应用截图的横排缩略图；点一张打开 AppImagesActivity 从这一张看起
 */
public class OverideLinearLayout extends LinearLayout {

	public OverideLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setImages(final ArrayList<String> imgs, final Activity activity) {
		// Clears the previous thumbnails so repeated calls do not append duplicates.
		removeAllViews();
		// Sizes are passed through ActivityUtil.dip2px with 120, 200 and 5.
		int width = ActivityUtil.dip2px(activity, 120);
		int height = ActivityUtil.dip2px(activity, 200);
		int margin = ActivityUtil.dip2px(activity, 5);
		for (int i = 0; i < imgs.size(); i++) {
			// A final copy of the loop index so each click listener keeps its own position.
			final int index = i;
			ImageView image = new ImageView(activity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LayoutParams lp = new LayoutParams(width, height);
			lp.setMargins(margin, 0, margin, 0);
			addView(image, lp);
			// Images load only if the ImageLoader has been initialised; otherwise thumbnails stay
			// empty but are still clickable.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage(Global.getInstance().getImageUrl(imgs.get(i)), image);
			}
			image.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(activity, AppImagesActivity.class);
					// The full list is sent with the tapped index, e.g. tapping the third
					// thumbnail sends index_select 2.
					intent.putStringArrayListExtra("imgs", imgs);
					intent.putExtra("index_select", index);
					activity.startActivity(intent);
				}
			});
		}
	}
}
