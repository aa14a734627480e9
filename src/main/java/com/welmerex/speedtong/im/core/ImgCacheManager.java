package com.welmerex.speedtong.im.core;

import android.content.Context;

/** The picture cache of SystemManager; nothing in the IM screens reads it. */
public class ImgCacheManager {
	private final Context mContext;

	public ImgCacheManager(Context context) {
		mContext = context;
	}
}
