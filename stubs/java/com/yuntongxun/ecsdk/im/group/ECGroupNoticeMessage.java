package com.yuntongxun.ecsdk.im.group;

/** Stand-in for the closed SDK (see ECDevice): a group notice for this device's user. */
public class ECGroupNoticeMessage {

	public enum ECGroupMessageType { JOIN, INVITE, PROPOSE, REMOVE_MEMBER, DISMISS }

	private final ECGroupMessageType type;
	private final String groupId;
	private final String groupName;
	private final String admin;
	private final String member;
	private final String declared;
	private final long dateCreated;

	public ECGroupNoticeMessage(ECGroupMessageType type, String groupId, String groupName, String admin,
			String member, String declared, long dateCreated) {
		this.type = type;
		this.groupId = groupId;
		this.groupName = groupName;
		this.admin = admin;
		this.member = member;
		this.declared = declared;
		this.dateCreated = dateCreated;
	}

	public ECGroupMessageType getType() { return type; }
	public String getGroupId() { return groupId; }
	public String getGroupName() { return groupName; }
	public String getAdmin() { return admin; }
	public String getMember() { return member; }
	public String getDeclared() { return declared; }
	public long getDateCreated() { return dateCreated; }
}
