package com.welmerex.evvevik.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Drawable cache.
 * 
 * 
 */
public class DrawableCache extends HashMapCache {
	private Context context;

	public DrawableCache(Context context, int limit) {
		super(limit);
		this.context = context;
	}

	/**
	 * Cache <code>cache</code> only when its intrinsic size is at most 100 * 100 pixels.
	 */
	@Override
	public void put(Object key, Object cache) {
		if (cache != null) {
			int wi = ((Drawable) cache).getIntrinsicWidth();
	    	int ht = ((Drawable) cache).getIntrinsicHeight();
	    	// Area check: 100 x 100 = 10000 is kept, while 101 x 100 = 10100 is not. Null
	    	// drawables are never stored.
	    	if (wi*ht<=10000) 
		super.put(key, cache);
		}
	}

	/**
	 * Get cache from memory firstly. If failed, get Drawable from resource and
	 * put it into memory.
	 */
	@Override
	public Object get(Object key) {
		// Keys must be Integer resource ids. Any other key type throws ClassCastException here.
		Integer i = (Integer) key;
		if (cacheMap.containsKey(key)) {
			return (Drawable) super.get(key);
		} else {
			// On a miss, the drawable is loaded from resources and returned even when put refuses
			// to store it. Large drawables are therefore reloaded on every call.
			Drawable d = context.getResources().getDrawable(i.intValue());
			put(key, d);
			return d;
		}
	}
}
