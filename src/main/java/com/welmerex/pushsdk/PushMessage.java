/*
 * Carries one push inside an Intent extra, which is why it is Serializable; senders fill it
 * through the setters and the receiver reads it back.
 */
package com.welmerex.pushsdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push handed to the app's receiver: messageeven 1 pass-through, 2 notification clicked,
 * 3 notification arrived; from names the channel and kind; messageinfo is the content.
 */
public class PushMessage implements Serializable {

	private int messageeven;
	private String from;
	private String messageinfo;
	/**
	 * The TCP channel sets neither this field nor supportNotificationArrived, so its pushes carry
	 * 0 and false.
	 */
	private int notifyid;
	private boolean supportNotificationArrived;
	/**
	 * HashMap is Serializable, so the params travel with the message. getCustomParams hands out
	 * this same map, so callers fill it in place.
	 */
	private final HashMap<String, String> customParams = new HashMap<String, String>();

	public int getMessageeven() {
		return messageeven;
	}

	public void setMessageeven(int messageeven) {
		this.messageeven = messageeven;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getMessageinfo() {
		return messageinfo;
	}

	public void setMessageinfo(String messageinfo) {
		this.messageinfo = messageinfo;
	}

	public int getNotifyid() {
		return notifyid;
	}

	public void setNotifyid(int notifyid) {
		this.notifyid = notifyid;
	}

	public boolean isSupportNotificationArrived() {
		return supportNotificationArrived;
	}

	public void setSupportNotificationArrived(boolean support) {
		this.supportNotificationArrived = support;
	}

	public Map<String, String> getCustomParams() {
		return customParams;
	}
}
