/*
 * Wraps the message API calls: each method builds a JSON-style body starting with the user's id
 * and sec, waits for IMCommService.iothread_sendApiRequest to return an ApiResponse, parses what
 * it needs, and passes result, message and data to the callback through runOnUI. A null callback
 * simply drops the result.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MsgApiImpl {

	public void sendMsg(IMCommNormalMessage msg, final IMCommCallbacks.SendMsgCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		// Keys are written without quotes and values are appended as they are.
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(',');
		// The message appends its own fields after the comma, inside the same object.
		msg.toString(reqBody);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SendMsg", reqBody.toString());
		
		// The local msgid is kept unless the server answers 200, in which case the server's msgid
		// replaces it.
		long _msgid = msg.msgid;
		if(rsp.result == 200){
			_msgid = rsp.rspJson.get("msgid").getAsLong();
		}
		final long msgid = _msgid;
		if(callback!=null){
			IMCommService.instance.runOnUI(new Runnable(){
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, msgid);
				}
			});
		}
	}
	
	public void getOfflineMsgs(long max_msgid, final IMCommCallbacks.GetOfflineMsgsCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",max_msgid:").append(max_msgid);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/GetOfflineMsgs", reqBody.toString());
		final List<IMCommNormalMessage> msgs = new ArrayList<IMCommNormalMessage>();
		if(rsp.result == 200){
			JsonArray msgArray = rsp.rspJson.get("offline_msgs").getAsJsonArray();
			JsonArray readedArray = rsp.rspJson.get("readed").getAsJsonArray();
			// Messages and read flags pair by index; if the arrays differ in length nothing is
			// parsed, e.g. 3 messages with 2 flags give result 200 and an empty list.
			if(msgArray.size() == readedArray.size()){
				for (int i = 0; i < msgArray.size(); i++) {
					JsonObject o = (JsonObject) msgArray.get(i);
					IMCommNormalMessage msg = new IMCommNormalMessage();
					msg.fromJson(o);
					msg.readed = readedArray.get(i).getAsBoolean();
					msgs.add(msg);
				}
			}
		}
		if(callback!=null){
			IMCommService.instance.runOnUI(new Runnable(){
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, msgs);
				}
			});
		}
	}
	
	public void setMsgReaded(long[] ids, final IMCommCallbacks.SetMsgReadedCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",msgids:[");
		// Writes the first id bare and prefixes the rest with commas: ids {5, 9} give
		// msgids:[5,9], and an empty array gives msgids:[].
		if(ids.length > 0){
			reqBody.append(ids[0]);
		}
		for(int i=1; i<ids.length; i++){
			reqBody.append(',').append(ids[i]);
		}
		reqBody.append("]}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/msg/SetMsgReaded", reqBody.toString());
		
		if(callback!=null){
			IMCommService.instance.runOnUI(new Runnable(){
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg);
				}
			});
		}
	}
	
}
