/*
 * Response for logout: tagged with Command_Emp_Logout, init runs the base parsing then logs
 * strResult, and isOK is true only for result code "0".
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class LogoutRsp extends BaseJsonResponseMsg {

	public LogoutRsp() {
		super();
		setMsgno(ResponseMsg.Command_Emp_Logout);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("LogoutRsp",strResult);
	}
	
	public JSONObject getRespJson() {
		return jso;
	}
	
	@Override
	public boolean isOK() {
		// A null resultcode gives false here because equals is called on the literal.
		if ("0".equals(resultcode)) {
			return true;
		} else {
			return false;
		}
	}
	

}
