package com.welmerex.rtc.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An image view that loads its picture from a URL (file:// for local files), showing the default
 * image until it arrives or when it fails.
 */
public class IMBaseImageView extends ImageView {
	private int mDefaultImageRes;

	public IMBaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageRes(int resId) {
		mDefaultImageRes = resId;
	}

	public void setImageUrl(String url) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(mDefaultImageRes)
				.showImageOnFail(mDefaultImageRes).showImageForEmptyUri(mDefaultImageRes).cacheInMemory(true).build();
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
