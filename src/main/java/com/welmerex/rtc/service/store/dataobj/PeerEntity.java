package com.welmerex.rtc.service.store.dataobj;

/**
 * The other side of a dialog: a user or a group.
 */
public interface PeerEntity {
	boolean isGroup();

	int getPeerId();
}
