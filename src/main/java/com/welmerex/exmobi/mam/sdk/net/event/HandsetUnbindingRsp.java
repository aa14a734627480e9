/*
 * Response for the unbinding command: the constructor tags it with Command_Emp_HandsetUnbinding,
 * init runs the base parsing and then logs strResult, and isOK reports success for result code
 * "0".
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class HandsetUnbindingRsp extends BaseJsonResponseMsg {

	public HandsetUnbindingRsp() {
		super();

		setMsgno(ResponseMsg.Command_Emp_HandsetUnbinding);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("HandsetUnbindingRsp",strResult);
	}
	
	
	public JSONObject getRespJson() {
		return jso;
	}
	
	@Override
	public boolean isOK() {
		// Calling equals on the literal means a null resultcode yields false instead of an
		// exception.
		if ("0".equals(resultcode)) {
			return true;
		} else {
			return false;
		}
	}
	
	

}
