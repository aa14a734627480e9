/*
 * A size-limited cache backed by a HashMap. Entries stay until clearAll hands each one to the
 * singleClear hook and then drops the map, so clearAll must be the last call made on an instance.
 */
package com.welmerex.evvevik.cache;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * General cache class.
 * 
 * 
 */
public class HashMapCache implements Cache {

	private int limit;
	protected Map cacheMap;

	public HashMapCache(int limit) {
		this.cacheMap = new HashMap(0);
		this.limit = limit;
	}

	public void put(Object key, Object cache) {
		// Insertion is allowed while size is at most limit, so the map can reach limit + 1
		// entries. With limit 2, a third put succeeds and a fourth is dropped, even when the key
		// is already present.
		if (cacheMap.size() <= limit)
			cacheMap.put(key, cache);
	}

	public Object get(Object key) {
		return cacheMap.get(key);
	}

	public void clearAll(Object context) {
		for (Iterator it = cacheMap.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Object cache = cacheMap.get(key);
			// The hook runs for each entry before the map is emptied, so it still sees the live
			// entry.
			singleClear(context, key, cache);
		}
		cacheMap.clear();
		cacheMap = null;
	}

	/**
	 * This is empty here, so clearAll only empties the map unless a subclass overrides it.
	 */
	public void singleClear(Object context, Object key, Object cache) {

	}

	public boolean inCache(Object key) {
		return cacheMap.keySet().contains(key);
	}
}
