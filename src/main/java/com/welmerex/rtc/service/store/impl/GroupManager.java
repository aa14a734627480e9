/*
 * Caches groups in memory by group id, mirrors them to t_group and syncs both with the server.
 * startSyncFromServer fetches the server's group ids and update times. compareGroupsAndSync then
 * deletes local groups the server no longer lists and requests details for groups that are new or
 * whose update time differs. Those replies arrive asynchronously and are saved and notified only
 * when they differ from the cached entry. getGroupInfo hands out the cached object itself, while
 * getGroups returns clones.
 */
package com.welmerex.rtc.service.store.impl;

import android.util.Log;

import com.welmerex.common.components.db.TableRow;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.impl.IMUtil;
import com.welmerex.rtc.service.store.dataobj.GroupEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupManager {
	private static final String TAG = "GroupManager";
	/**
	 * Insertion-ordered; loadGroups fills it newest update first.
	 */
	LinkedHashMap<Long, GroupEntity> mGroups;
	IMStoreServiceImpl mImpl;

	GroupManager(IMStoreServiceImpl mIMStore) {
		mGroups = new LinkedHashMap<Long, GroupEntity>(1024);

		this.mImpl = mIMStore;
	}

	public void loadGroups() {
		List<TableRow> rows = mImpl.mImDb.queryMultiRows("SELECT groupid,creatorid,groupname,member_ids,member_status,upd_time FROM t_group ORDER BY upd_time DESC",
				new Object[0]);
		mGroups.clear();
		for (TableRow row : rows) {
			GroupEntity group = new GroupEntity();
			group.groupId = row.getLong("groupid");
			group.creatorId = row.getInt("creatorid");
			group.name = row.getString("groupname");
			String text = row.getString("member_ids");
			group.memberIds = IMUtil.parseIntArray(text);
			group.memberBlockStatus = IMUtil.parseIntArray((row.getString("member_status")));
			group.updatetime = row.getInt("upd_time");
			mGroups.put(group.groupId, group);
		}
	}

	public List<GroupEntity> getGroups() {
		List<GroupEntity> groups = new ArrayList<GroupEntity>();
		for (GroupEntity grp : mGroups.values()) {
			// Clones, so callers can change the returned entries without touching the cache.
			groups.add(grp.clone());
		}
		return groups;
	}

	public GroupEntity getGroupInfo(long groupId) {
		// Returns the cached instance or null. Changes to it, such as setGroupName makes, alter
		// the cache but not t_group until saveGroup runs.
		return mGroups.get(groupId);
	}

	public String getGroupName(long groupId) {
		GroupEntity info = mGroups.get(groupId);
		return (info == null ? null : info.name);
	}

	/**
	 * Replaces the cache entry, then replaces the row by deleting and reinserting it; last_msgtext
	 * is always written as an empty string.
	 */
	void saveGroup(GroupEntity group) {
		mGroups.put(group.groupId, group);

		String ids = IMUtil.serializeIntList(group.memberIds);
		String status = IMUtil.serializeIntList(group.memberBlockStatus);

		mImpl.mImDb.update("DELETE FROM t_group WHERE groupid=?",
				new Object[]{group.groupId});
		mImpl.mImDb.update("INSERT INTO t_group(groupid,creatorid,groupname,member_ids,member_status,last_msgtext,upd_time)"
						+ "VALUES(?,?,?,?,?,?,?);", new Object[]{group.groupId,
						group.creatorId, group.name, ids, status, "",
						group.updatetime});
	}

	void getGroupInfoFromServerAndSave(final long groupId) {
		Log.d(TAG, "getGroupInfoFromServerAndSave " + groupId);

		mImpl.mCommService.getGroupInfo(groupId, new IMCommCallbacks.GetGroupInfoCallback() {
			public void onResult(int retcode, String errmsg,
					IMCommCallbacks.GroupInfo gi) {
				// Only 200 and GROUP_NOT_EXISTS are handled; any other code leaves local data
				// unchanged.
				if (retcode == 200) {
					getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(gi);
				} else if (retcode == IMErrCode.GROUP_NOT_EXISTS) {
					// 群组不存在
					removeGroup(groupId);
				}
			}
		});
	}

	// 删除本地群组
	void removeGroup(long groupId) {
		mImpl.mImDb.update("DELETE FROM t_group WHERE groupid=?",
				new Object[]{groupId});
		mGroups.remove(groupId);

		mImpl.mNotifier.notifyGroupChanged(groupId);
	}

	// 修改群名称
	public void setGroupName(long grpId, String grpName) {
		GroupEntity grp = getGroupInfo(grpId);
		if (grp != null) {
			// Only the in-memory entry changes here.
			grp.name = grpName;
		}
	}

	public void getGroupInfoFromServerAndSave_onGetGroupInfoFromServer(
			IMCommCallbacks.GroupInfo gi) {
		GroupEntity group = new GroupEntity();
		group.groupId = gi.groupId;
		group.creatorId = gi.creator;
		group.name = gi.name;
		group.memberIds = IMUtil.array2list(gi.members);
		group.memberBlockStatus = IMUtil.array2list(gi.block_status);
		group.updatetime = gi.lastupdate;

		GroupEntity curGroup = getGroupInfo(group.groupId);
		// equals against the cached entry (null for an unknown group) decides whether to save and
		// notify, so an unchanged reply causes no write.
		if (!group.equals(curGroup)) {
			saveGroup(group);
			mImpl.mNotifier.notifyGroupChanged(gi.groupId);
		}
	}

	void startSyncFromServer() {
		mImpl.mCommService.getGroups(new IMCommCallbacks.GetGroupsCallback() {
			public void onResult(int retcode, String errmsg,
					long[] groups, long[] lastupdates) {
				if (retcode == 200) {
					compareGroupsAndSync(groups, lastupdates);
				}
			}
		});
	}

	private void compareGroupsAndSync(long[] groups, long[] lastupdates) {
		// 从群组列表更新，删除服务器已经不存在的群组
		HashMap<Long, Long> serverGroups = new HashMap<Long, Long>(128);
		for (long gid : groups) {
			serverGroups.put(gid, gid);
		}
		List<Long> needDeleteGroups = new ArrayList<Long>();
		for (GroupEntity gi : mGroups.values()) {
			if (!serverGroups.containsKey(gi.groupId)) {
				needDeleteGroups.add(Long.valueOf(gi.groupId));
			}
		}
		// Deletions run in one transaction, and each removed group is also notified.
		if (needDeleteGroups.size() > 0) {
			mImpl.mImDb.beginTransaction();
			for (long gid : needDeleteGroups) {
				mImpl.mImDb.update(
						"DELETE FROM t_group WHERE groupid=?", new Object[]{gid});
				mGroups.remove(gid);
				
				mImpl.mNotifier.notifyGroupChanged(gid);
			}
			mImpl.mImDb.endTransaction();
		}
		needDeleteGroups.clear();

		// Details are requested only when both arrays have the same length. Example: server ids
		// [10,11] with times [5,9], cached group 10 at time 5 and no group 11, so only 11 is
		// fetched.
		if (groups.length == lastupdates.length) {
			for (int i = 0; i < groups.length; i++) {
				long gid = groups[i];
				GroupEntity gi = mGroups.get(gid);
				if (gi == null){
					getGroupInfoFromServerAndSave(gid);
					continue;
				}
				if (lastupdates[i] != gi.updatetime) {
					getGroupInfoFromServerAndSave(gid);
					continue;
				}
			}
		}
	}

	void setGroupBlockStatus(long gid, int blockStatus) {
		GroupEntity group = mGroups.get(gid);
		if (group != null) {
			// A status list that no longer lines up with the members is replaced by zeros of the
			// member count. For example, members [5,7,9] with status [1] become [0,0,0] before the
			// current user's entry is set.
			if (group.memberBlockStatus.size() != group.memberIds.size()) {
				group.memberBlockStatus = IMUtil.array2list(new int[group.memberIds
						.size()]);
			}
			int count = Math.min(group.memberBlockStatus.size(),
					group.memberIds.size());
			for (int i = 0; i < count; i++) {
				// Every position holding the current user's number is updated.
				if (group.memberIds.get(i) == mImpl.mImNo) {
					group.memberBlockStatus.set(i, blockStatus);
				}
			}
			saveGroup(group);
		}
	}

	/**
	 * Returns the status at the current user's position, or 0 when the group is unknown or the
	 * user is not among the first count members.
	 */
	int getGroupBlockStatus(long gid) {
		GroupEntity group = mGroups.get(gid);
		if (group != null) {
			int count = Math.min(group.memberBlockStatus.size(),
					group.memberIds.size());
			for (int i = 0; i < count; i++) {
				if (group.memberIds.get(i) == mImpl.mImNo) {
					return group.memberBlockStatus.get(i);
				}
			}
		}
		return 0;
	}
}
