/*
 * Holds only the listener that is told which group's members were synced.
 */
package com.welmerex.speedtong.im.ui.group;

/** Group member updates. */
public class GroupMemberService {
	public interface OnSynsGroupMemberListener {
		void onSynsGroupMember(String groupId);
	}
}
