package com.yuntongxun.ecsdk;

import java.util.UUID;

/**
 * Stand-in for the closed cloud-communications SDK (see ECDevice): one chat message. The SDK gives
 * each message a unique msgId when it is created.
 */
public class ECMessage {

	public enum Type { NONE, TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, CALL }

	public enum Direction { SEND, RECEIVE }

	public enum MessageStatus { SENDING, SUCCESS, FAILED, RECEIVE }

	private Type type;
	private ECMessageBody body;
	private String from;
	private String to;
	private String nickName;
	private String sessionId;
	private Direction direction = Direction.SEND;
	private String userData;
	private long msgTime;
	private long id;
	private String msgId;
	private MessageStatus msgStatus = MessageStatus.SENDING;

	public static ECMessage createECMessage(Type type) {
		ECMessage msg = new ECMessage();
		msg.type = type;
		msg.msgId = UUID.randomUUID().toString();
		return msg;
	}

	public Type getType() { return type; }
	public ECMessageBody getBody() { return body; }
	public void setBody(ECMessageBody body) { this.body = body; }
	public void setFrom(String from) { this.from = from; }
	public String getForm() { return from; }
	public void setTo(String to) { this.to = to; }
	public String getTo() { return to; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getNickName() { return nickName; }
	public void setSessionId(String sessionId) { this.sessionId = sessionId; }
	public String getSessionId() { return sessionId; }
	public void setDirection(Direction direction) { this.direction = direction; }
	public Direction getDirection() { return direction; }
	public void setUserData(String userData) { this.userData = userData; }
	public String getUserData() { return userData; }
	public void setMsgTime(long msgTime) { this.msgTime = msgTime; }
	public long getMsgTime() { return msgTime; }
	public void setId(long id) { this.id = id; }
	public long getId() { return id; }
	public void setMsgId(String msgId) { this.msgId = msgId; }
	public String getMsgId() { return msgId; }
	public void setMsgStatus(MessageStatus msgStatus) { this.msgStatus = msgStatus; }
	public MessageStatus getMsgStatus() { return msgStatus; }
}
