/*
 * Builds the JSON body of a credential request from global login state: the stored account, the
 * ecid from settings, the app's client id, and either the secret token or the password, never
 * both. getHttpReqBody reads these at call time, so Global's person info and settings must be
 * filled in before the body is built.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.model.AppConstant;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.PersonInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DataAuthEvent extends BaseRequest {
	public DataAuthEvent() {
		super(16391);
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.0");
			PersonInfo pInfo = Global.getInstance().getPersonInfo();
			jo.put("username", pInfo.getAccount());
			jo.put("ecid", Global.getInstance().getSettinfo().getEcid());
			// 有secrettoken时用它代替密码
			if (StringUtils.isNotEmpty(GlobalSet.secrettoken)) {
				jo.put("secrettoken", GlobalSet.secrettoken);
			} else {
				jo.put("password", pInfo.getPassword());
			}
			jo.put("appid", AppConstant.getClientID(Global.getInstance()
					.getContext()));
		} catch (JSONException e) {
			// On a JSONException the keys put so far are kept and the partial object is still
			// returned; only JSONException is caught, so other runtime exceptions reach the
			// caller.
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The superclass return value is discarded; the inherited headList is returned, holding
		// whatever the superclass call left in it.
		super.getHttpReqHead();
		return headList;
	}
}
