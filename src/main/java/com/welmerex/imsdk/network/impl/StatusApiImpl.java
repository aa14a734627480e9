/*
 * Queries online status for a list of users and sends typing status, each by waiting on an API
 * request and then running the callback through runOnUI.
 */
package com.welmerex.imsdk.network.impl;

import com.welmerex.imsdk.network.IMCommCallbacks;
import com.welmerex.imsdk.network.IMCommService;
import com.google.gson.JsonArray;

public class StatusApiImpl {

	public void getOnlineStatus(int[] ids, final IMCommCallbacks.GetOnlineStatusCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",ids:[");
		// Same joining as for message ids: ids {1, 2} give ids:[1,2].
		if(ids.length > 0){
			reqBody.append(ids[0]);
		}
		for(int i=1; i<ids.length; i++){
			reqBody.append(',').append(ids[i]);
		}
		reqBody.append("]}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/status/GetOnlineStatus", reqBody.toString());
		// One slot per requested id, left 0 when the result is not 200, the status key is absent
		// or too few values come back; e.g. 3 ids and 2 values leave status[2] at 0, and extra
		// values are ignored.
		final int[] status = new int[ids.length];
		if(rsp.result == 200){
			if(rsp.rspJson.has("status")){
				JsonArray array = rsp.rspJson.get("status").getAsJsonArray();
				for(int i=0; i<array.size() && i<status.length; i++){
					status[i] = array.get(i).getAsInt();
				}
			}
		}
		if(callback!=null){
			IMCommService.instance.runOnUI(new Runnable(){
				@Override
				public void run() {
					callback.onResult(rsp.result, rsp.msg, status);
				}
			});
		}
	}
	
	public void sendInputStatus(int receiver, boolean isInputing, final IMCommCallbacks.InputStatusCallback callback) {
		StringBuilder reqBody = new StringBuilder(256);
		reqBody.append("{userId:").append(IMCommService.instance.getUserId());
		reqBody.append(",sec:").append(IMCommService.instance.getUserSec());
		reqBody.append(",receiver:").append(receiver);
		// The boolean travels as 1 while typing and 0 otherwise.
		reqBody.append(",status:").append(isInputing? 1 : 0);
		reqBody.append("}");
		
		final ApiResponse rsp = IMCommService.instance.iothread_sendApiRequest("/status/InputStatus", reqBody.toString());
		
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
