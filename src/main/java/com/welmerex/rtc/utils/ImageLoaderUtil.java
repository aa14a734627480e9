/*
 * Sets up the shared Universal Image Loader on the first call only, with three loading threads and
 * a 50 MB disk cache. Later calls keep the existing configuration.
 */
package com.welmerex.rtc.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the image loader once.
 */
public class ImageLoaderUtil {

	public static void initImageLoaderConfig(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).threadPoolSize(3)
					.diskCacheSize(50 * 1024 * 1024).build());
		}
	}
}
