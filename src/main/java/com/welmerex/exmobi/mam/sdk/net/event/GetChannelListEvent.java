/*
 * Fetches the subscription channel list with an HTTP GET rather than a JSON body. getHttpGetParam
 * builds query pairs with v, format and method fixed, a username of the form account@ecid, and
 * tags when the settings have any. getUrl points at the /api path under GlobalSet.MOSSSL_URL.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取订阅号列表
 */
public class GetChannelListEvent extends GetHttpRequest {

	public GetChannelListEvent() {
		super(12294);
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		try {
			params.add(new BasicNameValuePair("v", "3.0"));
			params.add(new BasicNameValuePair("format", "json"));
			params.add(new BasicNameValuePair("method", "mapps.content.channel.get"));
			
			Global global = Global.getInstance();
			PersonInfo personInfo = global.getPersonInfo();
			String userName = personInfo != null ? personInfo.getAccount() : null;

			OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
			// When no person or account is stored, the settings' userid is used instead; for
			// example, account "u1" with ecid "e1" gives "u1@e1".
			if (!StringUtils.isEmpty(userName)) {
				params.add(new BasicNameValuePair("username", userName + "@"
						+ oaSetInfo.getEcid()));
			}else{
				params.add(new BasicNameValuePair("username", oaSetInfo.getUserid() + "@"
						+ oaSetInfo.getEcid()));
			}
			
			if (oaSetInfo!=null && !StringUtils.isEmpty(oaSetInfo.getTags())) {
				params.add(new BasicNameValuePair("tags", oaSetInfo.getTags()));
			}
			

		} catch (Exception e) {
			// Any failure is only printed, and the returned list then holds just the pairs added
			// before it, such as the three fixed ones.
			e.printStackTrace();
		}

		return params;
	}

	@Override
	public String getUrl() throws CusHttpException {
		return GlobalSet.MOSSSL_URL + "/api";
	}

}
