/*
 * Fetches subscription channel content through an HTTP GET to the /api path under
 * GlobalSet.MOSSSL_URL. getHttpGetParam builds the query: fixed v, format and method, a username
 * of the form account@ecid, a timestamp, and tags from the settings when present. It adds
 * channelCode, type and limit only when their setters were given non-null values. Callers set
 * these optional fields before the request is sent, and the list of pairs is rebuilt on each call.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.im.channel.db.ChannelDB;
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
 * 获取订阅号内容
 */
public class GetContentEvent extends GetHttpRequest {

	private String channelCode;
	private String type;
	private String limit;
	private String timestamp;

	public GetContentEvent() {
		super(12295);
	}

	@Override
	public List<NameValuePair> getHttpGetParam() {
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The channel database is fetched up front but is read only when no timestamp has been
		// set.
		ChannelDB baseDB = ChannelDB.getInstance();

		try {
			params.add(new BasicNameValuePair("v", "3.0"));
			params.add(new BasicNameValuePair("format",
					"json"));
			params.add(new BasicNameValuePair("method",
					"mapps.content.get"));

			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			String userName = personInfo != null ? personInfo.getAccount() : null;
			// Falls back to the settings' userid when there is no person or the account is empty,
			// keeping the name@ecid form.
			if(!StringUtils.isEmpty(userName)){
				params.add(new BasicNameValuePair("username", userName + "@"
						+ Global.getInstance().getSettinfo().getEcid()));
			}else{
				params.add(new BasicNameValuePair("username", Global.getInstance().getSettinfo().getUserid() + "@"
						+ Global.getInstance().getSettinfo().getEcid()));
			}
			 
			// A caller-set timestamp wins; otherwise the stamp stored in ChannelDB is sent, so a
			// timestamp pair is always added.
			if (this.timestamp != null)
				params.add(new BasicNameValuePair("timestamp", this.timestamp));
			else
				params.add(new BasicNameValuePair("timestamp", baseDB.queryStampTime()));
			// Null means not set, and each of these three pairs is then simply left out of the
			// query.
			if (this.getChannelCode() != null)
				params.add(new BasicNameValuePair("channelCode",
						this.getChannelCode()));
			if (this.getType() != null)
				params.add(new BasicNameValuePair("type", this.getType()));
			if (this.getLimit() != null)
				params.add(new BasicNameValuePair("limit", this.getLimit()));
			
			OaSetInfo oaSetInfo = Global.getInstance().getSettinfo();
			if (oaSetInfo!=null && !StringUtils.isEmpty(oaSetInfo.getTags())) {
				params.add(new BasicNameValuePair("tags", oaSetInfo.getTags()));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	@Override
	public String getUrl() throws CusHttpException {

		return GlobalSet.MOSSSL_URL + "/api";
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
