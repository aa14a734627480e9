/*
 * Groups the callback interfaces through which asynchronous message, group and status requests
 * report back, plus the GroupInfo record that one of them delivers. Every callback receives an int
 * result code and a description string first. Callbacks for queries then add their payload: a
 * message id, a message list, a group id, group info, an existence flag, group id arrays or a
 * status array. IMCommService takes these callbacks in its request methods and hands them
 * unchanged to its helper objects inside tasks posted to its background thread.
 */
package com.welmerex.imsdk.network;

import java.util.List;

public class IMCommCallbacks {

    public interface SendMsgCallback {
        void onResult(int resultCode, String description, long msgid);
    }

    public interface GetOfflineMsgsCallback {
        void onResult(int resultCode, String description, List<IMCommNormalMessage> msg_list);
    }

    public interface SetMsgReadedCallback {
        void onResult(int resultCode, String description);
    }

    public interface CreateGroupCallback {
        // group_id为建群后群组ID
        void onResult(int resultCode, String description, long group_id);
    }

    public interface DeleteGroupCallback {
        void onResult(int resultCode, String description);
    }

    public interface SetGroupNameCallback {
        void onResult(int resultCode, String description);
    }

    public interface AddGroupMemberCallback {
        void onResult(int resultCode, String description);
    }

    public interface RemoveGroupMemberCallback {
        void onResult(int resultCode, String description);
    }

    public interface SetGroupBlockStatusCallback {
        void onResult(int resultCode, String description);
    }

    /**
     * Plain data holder with public fields and no logic; members and block_status are separate int
     * arrays.
     */
    public static class GroupInfo {
        public long groupId;
        public String name;
        public int creator;
        public int lastupdate;
        public int[] members;
        public int[] block_status;
    }

    public interface GetGroupInfoCallback {
        void onResult(int resultCode, String description, GroupInfo group_info);
    }

    public interface GroupExistsCallback {
        void onResult(int resultCode, String description, boolean exists);
    }

    public interface GetGroupsCallback {
        void onResult(int resultCode, String description, long[] all_groups, long[] normal_groups);
    }

    // 注意：statuses的索引跟userIds是一一对应的
    public interface GetOnlineStatusCallback {
        void onResult(int resultCode, String description, int[] statuses);
    }

    public interface InputStatusCallback {
        void onResult(int resultCode, String description);
    }
}
