package com.welmerex.rtc.service.store.impl;

/**
 * Holder of the store's media table work; t_media is handled in IMStoreServiceImpl itself.
 */
class MediaManager {
	final IMStoreServiceImpl mImpl;

	MediaManager(IMStoreServiceImpl impl) {
		mImpl = impl;
	}
}
