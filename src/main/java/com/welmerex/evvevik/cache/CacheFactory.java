/*
 * Static factory that builds a new cache of each kind with the given size limit on every call.
 */
package com.welmerex.evvevik.cache;

import android.content.Context;

public class CacheFactory {
	public static BitmapCache getBitmapCache(int limit) {
		return new BitmapCache(limit);
	}

	public static DrawableCache getDrawableCache(Context context, int limit) {
		return new DrawableCache(context, limit);
	}

}
