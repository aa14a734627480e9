/*
 * Builds query parameters for a GET to the /api path under GlobalSet.MOSSSL_URL, naming the method
 * mapps.content.channel.get with fixed v and format values. The username is the person's account,
 * or the settings' userid when the account is empty, joined to the ecid with @. Settings tags are
 * added only when non-empty, and GetHttpRequest.getGetHttpUrl encodes the list onto the URL.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.exception.CusHttpException;
import com.welmerex.exmobi.app.sdk.model.Global;
import com.welmerex.exmobi.app.sdk.model.GlobalSet;
import com.welmerex.exmobi.app.sdk.model.OaSetInfo;
import com.welmerex.exmobi.app.sdk.model.PersonInfo;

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
			Global golbal = Global.getInstance();
			PersonInfo pi = golbal.getPersonInfo();
			String account = pi.getAccount();
			OaSetInfo settinginfo = Global.getInstance().getSettinfo();
			if(!StringUtils.isEmpty(account)){
				// Example: account u1 and ecid 100 give the username u1@100.
				params.add(new BasicNameValuePair("username", account + "@" + settinginfo.getEcid()));
			}else {				
				params.add(new BasicNameValuePair("username", settinginfo.getUserid() + "@" + settinginfo.getEcid()));
			}
			if (settinginfo != null) {
				if (!StringUtils.isEmpty(settinginfo.getTags())) {
					params.add(new BasicNameValuePair("tags", settinginfo.getTags()));
				}
			}
		} catch (Exception e) {
			// Any exception stops the list where it happened, and the parameters added so far are
			// still returned; e.g. if the person info lookup throws, the list holds only v, format
			// and method.
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl() throws CusHttpException {
		return GlobalSet.MOSSSL_URL+"/api";
	}
}
