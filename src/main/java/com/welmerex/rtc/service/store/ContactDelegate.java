package com.welmerex.rtc.service.store;

/**
 * callbacks from im-store to handle contacts related operations
 *
 */
public interface ContactDelegate {
}
