package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the phone-vendor push SDK's message. */
public class MiPushMessage implements Serializable {

	private final String messageId;
	private final String content;
	private final String topic;
	private final String alias;
	private final int notifyId;
	private final HashMap<String, String> extra = new HashMap<String, String>();

	/**
	 * Fixed once built, unlike the push SDK's class, which has setters and more fields, like
	 * title.
	 */
	public MiPushMessage(String messageId, String content, String topic, String alias, int notifyId,
			Map<String, String> extra) {
		this.messageId = messageId;
		this.content = content;
		this.topic = topic;
		this.alias = alias;
		this.notifyId = notifyId;
		if (extra != null) {
			this.extra.putAll(extra);
		}
	}

	public String getMessageId() {
		return messageId;
	}

	public String getContent() {
		return content;
	}

	public String getTopic() {
		return topic;
	}

	public String getAlias() {
		return alias;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public Map<String, String> getExtra() {
		return extra;
	}

	@Override
	public String toString() {
		return "MiPushMessage{id=" + messageId + ", notifyId=" + notifyId + "}";
	}
}
