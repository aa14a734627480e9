/*
 * Groups the one-method callback interfaces taken by IMStoreService's group, online-status and
 * download requests; each reports an int result code rst together with the group id, the file
 * name, or the queried numbers and their statuses.
 */
package com.welmerex.rtc.service.store;

public class IMStoreCallback {
	
	public interface GroupCreateCallback {
		public void onGroupCreateResult(int rst, long gid);
	}
	
	public interface SetGroupNameCallback {
		public void onResult(int rst, long gid);
	}
	
	public interface GroupAddMemberCallback {
		public void onGroupAddMember(int rst, long gid);
	}
	
	public interface GroupRemoveMemberCallback {
		public void onGroupRemoveMember(int rst, long gid);
	}
	
	public interface DeleteGroupCallback {
		public void onResult(int rst, long gid);
	}
	
	public interface SetGroupBlockStatusCallback {
		public void onResult(int rst, long gid);
	}
	
	public interface GetOnlineStatusCallback {
		public void onResult(int rst, String errorCode, int[] imnos, int[] onlineStatus);
	}
	
	public interface DownloadCallback {
		public void onFinished(int rst, String filename);
	}
}
