package com.welmerex.rtc.service.store.dataobj;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as the store keeps it: members with their block status (0 receive and notify,
 * 1 receive only, 2 don't receive), and the server's last update time.
 */
public class GroupEntity implements Cloneable {
	public long groupId;
	public int creatorId;
	public String name;
	public List<Integer> memberIds = new ArrayList<Integer>();
	public List<Integer> memberBlockStatus = new ArrayList<Integer>();
	public int updatetime;

	@Override
	public GroupEntity clone() {
		GroupEntity copy = new GroupEntity();
		copy.groupId = groupId;
		copy.creatorId = creatorId;
		copy.name = name;
		copy.memberIds = new ArrayList<Integer>(memberIds);
		copy.memberBlockStatus = new ArrayList<Integer>(memberBlockStatus);
		copy.updatetime = updatetime;
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GroupEntity)) {
			return false;
		}
		GroupEntity g = (GroupEntity) o;
		return groupId == g.groupId && creatorId == g.creatorId && updatetime == g.updatetime
				&& (name == null ? g.name == null : name.equals(g.name)) && memberIds.equals(g.memberIds)
				&& memberBlockStatus.equals(g.memberBlockStatus);
	}

	@Override
	public int hashCode() {
		return (int) (groupId ^ (groupId >>> 32));
	}
}
