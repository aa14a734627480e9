package com.welmerex.evvevik.manage;

import java.util.Set;

/**
 * The items checked in a list. A screen passes the set and overrides add/remove/contains to
 * keep keys (mail uids, sent ids) rather than list positions.
 */
public class CheckedItemsManager {

	protected Set set;

	public CheckedItemsManager(Set set) {
		this.set = set;
	}

	public void add(Object object) {
		set.add(object);
	}

	public void remove(Object object) {
		set.remove(object);
	}

	public boolean contains(Object object) {
		return set.contains(object);
	}

	public Set getSet() {
		return set;
	}

	public void clear() {
		set.clear();
	}
}
