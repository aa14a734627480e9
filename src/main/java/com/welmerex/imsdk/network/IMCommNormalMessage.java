/*
 * Holds one chat message, one-to-one or in a group, together with its local send and download
 * state. fromJson fills the wire fields from a Gson JsonObject. toString renders them back as a
 * compact comma-separated key:value text with JSON-quoted string values, and sort orders a list by
 * the time field. The shared static Gson instance is used only to quote strings in toString.
 */
package com.welmerex.imsdk.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IMCommNormalMessage {

	public final static int LOADSTATUS_UNLOAD = 0;
	public final static int LOADSTATUS_LOADING = 1;
	public final static int LOADSTATUS_SUCCESS = 2;
	public final static int LOADSTATUS_FAILURE = 3;
	//
	public final static int SEND_SUCCESS = 0;
	public final static int SEND_SENDING = 1;
	public final static int SEND_FAILURE = 2;
	
	public long msgid;
	public long localseq;
	public int sender;
	public String senderName;
	public int receiver;
	public String receiverName;
	public String userdata;
	public long group;
	public String groupName;
	public int time;

	public String mime;
	public String content;	//(如果是附件的话content是分片信息, 即JSON Object)

	public String localpath;
	public String thumbnailPath;
	/**
	 * New messages default to sent and not loaded; fromJson never touches these local-only fields.
	 */
	public int sendingStatus = SEND_SUCCESS;
	public int loadingStatus = LOADSTATUS_UNLOAD;
	public Object parsedObject;
	public boolean readed;

	private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization().create();

	/**
	 * Returns the other party: the receiver when myId is the sender, otherwise the sender. For
	 * example, with sender 5 and receiver 9, myId 5 gives 9 and myId 9 gives 5.
	 */
	public int getPeerId(int myId) {
		return ((myId == sender) ? receiver : sender);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append("msgid:").append(msgid).append(",");
		this.toString(sb);
		return sb.toString();
	}

	/**
	 * Appends every field except msgid. A zero localseq and null names or userdata are skipped.
	 * mime, empty when null, is quoted without escaping, and a null content is written as null.
	 */
	public void toString(StringBuilder sb) {
		sb.append("type:3,");
		if (localseq != 0) {
			sb.append("localseq:").append(localseq).append(',');
		}
		sb.append("sender:").append(sender).append(',');
		if (senderName != null) {
			sb.append("senderName:").append(gson.toJson(senderName)).append(',');
		}
		sb.append("receiver:").append(receiver).append(',');
		if (receiverName != null) {
			sb.append("receiverName:").append(gson.toJson(receiverName)).append(',');
		}
		sb.append("group:").append(group).append(',');
		if (groupName != null) {
			sb.append("groupName:").append(gson.toJson(groupName)).append(',');
		}
		sb.append("time:").append(time).append(',');
		sb.append("mime:\"").append((mime == null) ? "" : mime).append("\",");
		sb.append("content:");
		sb.append(gson.toJson(content));

		if (userdata != null) {
			sb.append(",");
			sb.append("userdata:");
			sb.append(gson.toJson(userdata));
		}
	}

	/**
	 * Missing msgid, sender, receiver or time makes it throw. Other keys are read only when
	 * present, so fields absent from obj keep their previous values. It returns true whenever it
	 * does not throw.
	 */
	public boolean fromJson(JsonObject obj) {
		this.msgid = obj.get("msgid").getAsLong();
		if (obj.has("localseq")) {
			this.localseq = obj.get("localseq").getAsLong();
		}
		this.sender = obj.get("sender").getAsInt();
		if (obj.has("senderName")) {
			this.senderName = obj.get("senderName").getAsString();
		}
		try{
			this.receiver = obj.get("receiver").getAsInt();
		}catch (NumberFormatException e){
			this.receiver = 0;
		}
		if (obj.has("receiverName")) {
			this.receiverName = obj.get("receiverName").getAsString();
		}
		if (obj.has("group")) {
			String groupstr = obj.get("group").getAsString();
			if(groupstr != null && groupstr.length() > 0){
				this.group = obj.get("group").getAsLong();
			}else{
				this.group = 0;
			}
		}
		if (obj.has("groupName")) {
			this.groupName = obj.get("groupName").getAsString();
		}
		String stringTime = obj.get("time").getAsString();
		//当时间等于13位的时候截取。
		if(stringTime.length() == 13){
			this.time = Integer.valueOf(stringTime.substring(0,stringTime.length()-3));
		}else{
			this.time = obj.get("time").getAsInt();
		}
		if (obj.has("mime")) {
			this.mime = obj.get("mime").getAsString();
		}

		if (obj.has("content")) {
			this.content = obj.get("content").getAsString();
		}

		if (obj.has("userdata")) {
			this.userdata = obj.get("userdata").getAsString();
		}
		return true;
	}
	
	public static void sort(List<IMCommNormalMessage> msgs) {
		Collections.sort(msgs, new Comparator<IMCommNormalMessage>() {
			@Override
			public int compare(IMCommNormalMessage lhs, IMCommNormalMessage rhs) {
				long l = lhs.time - rhs.time;
				return (int)l;
			}
		});
	}
}
