/*
 * Carries what the chat screen needs about its peer or group: whether it is a group, the display
 * name, IM account, group ID and the screen it was opened from. Mute, announcement and
 * online-state values are set after construction. Because it is Serializable, it can be placed in
 * Intent extras.
 */
package com.welmerex.speedtong.ui.widget.msg;

import java.io.Serializable;

/**
 * 
 * MessageChatActivity要显示的信息
 * 
 */
public class GoMessageChatActivityInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isGroup; // 是否是群
	private boolean isDisturb; // 是否是免打扰
	private boolean isGongGao; // 是否是公告

	/**
	 * Holds ImState_notKnow (0), ImState_online (1) or ImState_offline (2). The constructor leaves
	 * it at 0, which means unknown.
	 */
	private int isImState; // 0 未知状态  1在线  2 不在线
	public static int ImState_notKnow = 0;
    public static int ImState_online = 1;
    public static int ImState_offline = 2;
	 
	private String userOrGroupName; // 聊天对象的名字

	private String fromWhichActivity; // 从哪个Activity过来的

	private String imAccount; // 聊天对象的IM账户

	/**
	 * Stored as given, whether or not isGroup is true.
	 */
	private String groupID; // 如果是群 那么，这个群的ID是什么

	/**
	 * isDisturb and isGongGao start as false and can be changed only through their setters.
	 */
	public GoMessageChatActivityInfo(boolean isGroup,
			String fromWhichActivity, String imAccount, String userOrGroupName,
			String groupID) {
		this.isGroup = isGroup;
		this.fromWhichActivity = fromWhichActivity;
		this.imAccount = imAccount;
		this.userOrGroupName = userOrGroupName;
		this.groupID = groupID;
	}

	public boolean isDisturb() {
		return isDisturb;
	}

	public void setDisturb(boolean isDisturb) {
		this.isDisturb = isDisturb;
	}

	public boolean isGroup() {
		return isGroup;
	}

	public void setGroup(boolean isGroup) {
		this.isGroup = isGroup;
	}

	public String getUserOrGroupName() {
		return userOrGroupName;
	}

	public void setUserOrGroupName(String userOrGroupName) {
		this.userOrGroupName = userOrGroupName;
	}

	public String getFromWhichActivity() {
		return fromWhichActivity;
	}

	public void setFromWhichActivity(String fromWhichActivity) {
		this.fromWhichActivity = fromWhichActivity;
	}

	public String getImAccount() {
		return imAccount;
	}

	public void setImAccount(String imAccount) {
		this.imAccount = imAccount;
	}

	public String getGroupID() {
		return groupID;
	}

	public void setGroupID(String groupID) {
		this.groupID = groupID;
	}

	public boolean isGongGao() {
		return isGongGao;
	}

	public void setGongGao(boolean isGongGao) {
		this.isGongGao = isGongGao;
	}
	
	public int getIsImState() {
		return isImState;
	}

	public void setIsImState(int isState) {
		this.isImState = isState;
	}
}
