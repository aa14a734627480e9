/*
 * Builds a data-authentication request. The body is a JSON object holding the fixed version "3.0",
 * the current user's account, the ecid from the global settings and the client app id. It also
 * carries either the global secret token or, when that token is empty, the stored password. The
 * header list adds cmd DATAAUTH to the base headers.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据鉴权请求
 */
public class DataAuthEvent extends BaseRequest{

	public DataAuthEvent() {
		super(16391);
	}
	
	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();
		
		JSONObject req = new JSONObject();
		try {
			req.put("version", "3.0");
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			req.put("username", personInfo.getAccount());
			req.put("ecid", Global.getInstance().getSettinfo().getEcid());
			// The secret token takes precedence, and the password is sent only when
			// GlobalSet.secrettoken is empty, so the two credentials are never sent together.
			if(StringUtils.isNotEmpty(GlobalSet.secrettoken))
			{
				req.put("secrettoken", GlobalSet.secrettoken);
			}
			else
			{
				req.put("password", personInfo.getPassword());
			}
			req.put("appid", AppConstant.getClientID(Global.getInstance().getContext()));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}
	
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "DATAAUTH"));
		return headList;
	}
}
