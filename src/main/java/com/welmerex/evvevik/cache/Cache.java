/*
 * Contract for a keyed object cache whose clear methods also receive a context object.
 */
package com.welmerex.evvevik.cache;

public interface Cache {

	public void put(Object key, Object cache);

	public Object get(Object key);

	public void clearAll(Object context);

	public boolean inCache(Object key);

	public void singleClear(Object context, Object key, Object cache);

}
