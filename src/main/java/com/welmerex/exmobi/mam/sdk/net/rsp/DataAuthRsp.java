/*
 * Handles the data-authorisation reply: when it is OK, the encrykey value from the body is stored
 * in GlobalSet and passed to the crypto SDK's interface through setPws.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.mobileark.crpto.api.CryptoSDKManager;

import org.apache.http.HttpResponse;
import org.json.JSONException;

public class DataAuthRsp extends BaseJsonResponseMsg {
	public DataAuthRsp() {
		setMsgno(ResponseMsg.Command_Emp_DataAuth);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		// The response carries the encryption key, so only the result code is logged
		L.d("DataAuthRsp", "resultcode: " + resultcode);
		if(isOK()) {
			try {
				// A missing key throws JSONException, which is printed, leaving both the stored
				// key and the crypto setting unchanged.
				String encrykey = (String) jso.get("encrykey");
				GlobalSet.encrykey = encrykey;
				CryptoSDKManager.getInstance().getCryptoInterface().setPws(encrykey);
			}catch(JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
