package com.welmerex.gaea.client.core.event;

/** Stand-in for the host's "tell an app it closes" event. */
public class SendCloseAppMsgEvent extends Event {
	public String appId_;
	public boolean isNeedSendCloseMsg_;

	public SendCloseAppMsgEvent(String appId) {
		appId_ = appId;
	}
}
