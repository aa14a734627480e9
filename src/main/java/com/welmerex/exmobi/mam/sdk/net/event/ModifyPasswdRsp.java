/*
 * Response for a password change: tagged with Command_Emp_ModifyPassword, init parses through the
 * base then logs strResult, and isOK is true only for result code "0".
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import android.util.Log;

import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;

import org.apache.http.HttpResponse;

public class ModifyPasswdRsp extends BaseJsonResponseMsg {
	public ModifyPasswdRsp() {
		super();
		setMsgno(ResponseMsg.Command_Emp_ModifyPassword);
	}
	
	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		Log.d("ModifyPasswdRsp", strResult);
	}
	
	@Override
	public boolean isOK() {
		if ("0".equals(resultcode)) {
			return true;
		} else {
			return false;
		}
	}
}
