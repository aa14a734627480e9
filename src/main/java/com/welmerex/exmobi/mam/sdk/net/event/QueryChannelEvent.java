/*
 * GET query for a channel. getHttpGetParam lists fixed v, format and method pairs, the channel
 * given to the constructor, and a username, while getUrl points at MOSSSL_URL plus "/api".
 * getGetHttpUrl in the parent joins the two, so the request becomes that address with these pairs
 * as its query string.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询频道请求
 * 
 */
public class QueryChannelEvent extends GetHttpRequest {

	private String channel;

	public QueryChannelEvent(String channel) {
		super(12296);

		this.channel = channel;
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		try {
			nvps.add(new BasicNameValuePair("v", "1.0"));
			nvps.add(new BasicNameValuePair("format", "json"));
			nvps.add(new BasicNameValuePair("method",
					"mapps.content.channel.query"));

			Global global = Global.getInstance();
			PersonInfo pi = global.getPersonInfo();

			// With no PersonInfo stored, account stays null and the settings userid is used
			// instead.
			String account = pi != null ? pi.getAccount() : null;

			nvps.add(new BasicNameValuePair("channel", this.channel));

			// The username is account@ecid, for example account "user1" with ecid "corp" gives
			// "user1@corp"; an empty account switches to userid@ecid.
			if (!StringUtils.isEmpty(account)) {
				nvps.add(new BasicNameValuePair("username", account + "@"
						+ Global.getInstance().getSettinfo().getEcid()));
			} else {

				nvps.add(new BasicNameValuePair("username", Global.getInstance()
						.getSettinfo().getUserid()
						+ "@"
						+ Global.getInstance().getSettinfo().getEcid()));
			}
		} catch (Exception e) {
			// Any exception is printed and the pairs added so far are still returned, so a partial
			// list can reach the URL.
			e.printStackTrace();
		}

		return nvps;
	}
	
	@Override
	public String getUrl() throws CusHttpException{
		return GlobalSet.MOSSSL_URL+"/api";
	}


}
