/*
 * Serializable holder for the details a chat screen is opened with: whether the peer is a group,
 * where the user came from, the IM account, the display name and the group ID. It also carries two
 * flags and a presence state, which start off and unknown and change only through their setters.
 */
package com.welmerex.rtc.ui.widget.msg;

import java.io.Serializable;

public class GoMessageChatActivityInfo implements Serializable {
 
	/**
	 * A fixed serialVersionUID lets serialized instances still be read back after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;
 
	/**
	 * The constructor sets only these five values; isDisturb, isGongGao and isImState keep their
	 * field defaults.
	 */
	public GoMessageChatActivityInfo(boolean isGroup, String fromWhichActivity, String imAccount, String userOrGroupName, String groupID) {
		super();
		this.isGroup = isGroup;
		this.fromWhichActivity = fromWhichActivity;
		this.imAccount = imAccount;
		this.userOrGroupName = userOrGroupName;
		this.groupID = groupID;
	}
	
	private boolean isDisturb = false;
	private boolean isGroup; //是否是群组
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

	private String userOrGroupName; //群组或用户名称
	private String fromWhichActivity; //从哪个功能进入
	private String imAccount; //imAccount
	private String groupID;	//唯一ID(为了支持相同性质名字)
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
	
	private boolean isGongGao = false; //是否是公告
	
	public boolean isGongGao() {
		return isGongGao;
	}

	public void setGongGao(boolean isGongGao) {
		this.isGongGao = isGongGao;
	}
	
	//私聊时的用户状态
	private int isImState = 0;
	/**
	 * isImState starts at 0, which matches ImState_notKnow. setIsImState accepts any int without
	 * checking it against these values.
	 */
	public static int ImState_online = 1;//1: 在线
	public static int ImState_offline = 2;//2: 离线
	public static int ImState_notKnow = 0;//0:不知道
	public int getIsImState() {
		return isImState;
	}
	public void setIsImState(int isImState) {
		this.isImState = isImState;
	}
}
