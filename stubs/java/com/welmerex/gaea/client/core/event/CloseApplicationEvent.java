package com.welmerex.gaea.client.core.event;

/** Stand-in for the host's "close an app" event. */
public class CloseApplicationEvent extends Event {
	public int closeAppIndex_;
	public boolean isNeedSendCloseMsg_;
}
