/*
 * Calls the server's group endpoints and hands each result to a callback. Every method builds a
 * request body from the current user id and secret plus its own fields, then sends it with
 * IMCommService.iothread_sendApiRequest. Result fields are read from the returned rspJson only
 * when result is 200 and rspJson is present; otherwise defaults are kept. The callback, when not
 * null, is run through IMCommService.runOnUI with the status, the message and any parsed values.
 * Keys in the body are written without quotes, while string values are quoted by the shared Gson
 * instance.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;

public class GroupApiImpl {
    private static Gson gson = new GsonBuilder().disableHtmlEscaping().disableInnerClassSerialization().create();

    /**
     * members are written into the body as the output of IMUtil.serializeIntArray between square
     * brackets. The new group's id is passed to the callback.
     */
    public void createGroup(String initname, int[] members, final IMCommCallbacks.CreateGroupCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        // Gson writes a null name as the bare token null.
        sb.append(",name:").append(gson.toJson(initname));
        sb.append(",members:[").append(IMUtil.serializeIntArray(members)).append("]");
        sb.append("}");
        // rsp is final so that the runnable posted to the UI can read it.
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/CreateGroup", sb.toString());
        long groupId = 0;
        // groupId is read only when the request succeeded and a body came back. Otherwise 0 is
        // reported.
        if (rsp.result == 200 && rsp.rspJson != null) {
            groupId = rsp.rspJson.get("groupId").getAsLong();
        }
        final long rGroupId = groupId;
        // With a null callback, the request is still sent and its result is dropped.
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg, rGroupId);
                }
            });
        }
    }

    /**
     * Only the status and message come back; the response body is not read.
     */
    public void deleteGroup(long groupId, final IMCommCallbacks.DeleteGroupCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/DeleteGroup", sb.toString());
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg);
                }
            });
        }
    }

    public void setGroupName(long groupId, String groupname, final IMCommCallbacks.SetGroupNameCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append(",name:").append(gson.toJson(groupname));
        // prop is always sent as an empty string, whatever value the group currently holds.
        sb.append(",prop:\"\"");
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/SetGroupName", sb.toString());
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg);
                }
            });
        }
    }

    /**
     * userIds are serialized the same way as createGroup's members, and only the status and
     * message are returned.
     */
    public void addGroupMember(long groupId, int[] userIds, final IMCommCallbacks.AddGroupMemberCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append(",members:[").append(IMUtil.serializeIntArray(userIds)).append("]");
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/AddGroupMember", sb.toString());
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg);
                }
            });
        }
    }

    /**
     * Builds the same body as addGroupMember but sends it to the remove endpoint.
     */
    public void removeGroupMember(long groupId, int[] userIds, final IMCommCallbacks.RemoveGroupMemberCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append(",members:[").append(IMUtil.serializeIntArray(userIds)).append("]");
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/RemoveGroupMember", sb.toString());
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg);
                }
            });
        }
    }

    public void setGroupBlockStatus(long groupId, int block_status, final IMCommCallbacks.SetGroupBlockStatusCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        // block_status is written as a plain number, with no range check here.
        sb.append(",block_status:").append(block_status);
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/SetGroupBlockStatus", sb.toString());
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg);
                }
            });
        }
    }

    public void getGroupInfo(long groupId, final IMCommCallbacks.GetGroupInfoCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/GetGroupInfo", sb.toString());
        // info is created before the result is known, so the callback always gets a non-null
        // object. On failure its fields stay as GroupInfo's constructor left them, and groupId is
        // filled in only on success.
        final IMCommCallbacks.GroupInfo info = new IMCommCallbacks.GroupInfo();
        if (rsp.result == 200 && rsp.rspJson != null) {
            info.groupId = groupId;
            info.name = rsp.rspJson.get("name").getAsString();
            // members and block_status are converted from JSON arrays by IMUtil.getIntArray.
            JsonArray membersArray = rsp.rspJson.get("members").getAsJsonArray();
            info.members = IMUtil.getIntArray(membersArray);
            JsonArray blockStatusArray = rsp.rspJson.get("block_status").getAsJsonArray();
            if (blockStatusArray != null) {
                info.block_status = IMUtil.getIntArray(blockStatusArray);
            }
            // creator and lastupdate are both read as int.
            info.creator = rsp.rspJson.get("creator").getAsInt();
            info.lastupdate = rsp.rspJson.get("lastupdate").getAsInt();
        }
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg, info);
                }
            });
        }
    }

    public void groupExists(long groupId, final IMCommCallbacks.GroupExistsCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append(",groupId:").append(groupId);
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/GroupExists", sb.toString());
        boolean exists = false;
        if (rsp.result == 200 && rsp.rspJson != null) {
            // exists is true only for the value 1. A value of 0 or any other number, or a failed
            // request, gives false.
            if (rsp.rspJson.get("exists").getAsInt() == 1) {
                exists = true;
            } else {
                exists = false;
            }
        }
        final boolean rExists = exists;
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg, rExists);
                }
            });
        }
    }

    public void getGroups(final IMCommCallbacks.GetGroupsCallback callback) {
        StringBuilder sb = new StringBuilder(256);
        sb.append("{userId:").append(IMCommService.instance.getUserId());
        sb.append(",sec:").append(IMCommService.instance.getUserSec());
        sb.append("}");
        final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/group/GetGroups", sb.toString());
        // Empty arrays are the defaults, so after a failure the callback gets empty arrays rather
        // than null.
        long[] groups = new long[0];
        long[] lastupdates = new long[0];
        if (rsp.result == 200 && rsp.rspJson != null) {
            // groups and lastupdates are read from two separate fields, and each is converted by
            // IMUtil.getLongArray.
            JsonArray groupsArray = rsp.rspJson.get("groups").getAsJsonArray();
            groups = IMUtil.getLongArray(groupsArray);
            JsonArray lastupdatesArray = rsp.rspJson.get("lastupdates").getAsJsonArray();
            lastupdates = IMUtil.getLongArray(lastupdatesArray);
        }
        final long[] rGroups = groups;
        final long[] rLastupdates = lastupdates;
        if (callback != null) {
            IMCommService.instance.runOnUI(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(rsp.result, rsp.msg, rGroups, rLastupdates);
                }
            });
        }
    }
}
