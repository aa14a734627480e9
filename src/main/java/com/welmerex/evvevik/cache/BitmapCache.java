/*
 * A HashMapCache with no added behaviour; the limit passes straight to it.
 */
package com.welmerex.evvevik.cache;

/**
 * Bitmap cache.
 * 
 * 
 */
public class BitmapCache extends HashMapCache {

	public BitmapCache(int limit) {
		super(limit);
	}
}
