/*
 * Builds a GET request that sets whether a user follows a channel, sent to GlobalSet.MOSSSL_URL
 * plus /api. getHttpGetParam emits fixed v, format and method parameters, then channelCode and
 * attention from the setters. It then adds a username made from the logged-in account, or the
 * stored user id if that is empty, joined by @ to the stored ecid.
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

public class ChannelAttentionEvent extends GetHttpRequest {

	public ChannelAttentionEvent() {
		super(BaseRequestConstant.EVE_CHANNEL_ATTENTION);
	}
	
	private String username;
	
	private String channelCode;
	
	private String attention;


	@Override
	public List<NameValuePair> getHttpGetParam() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		try {
			// These three are fixed: every call asks for method mapps.contact.channel.attention at
			// version 1.0 with a JSON response.
			list.add(new BasicNameValuePair("v", "1.0"));
			list.add(new BasicNameValuePair("format", "json"));
			list.add(new BasicNameValuePair("method", "mapps.contact.channel.attention"));

			Global global = Global.getInstance();
			PersonInfo personInfo = global.getPersonInfo();
			// Checking for a missing PersonInfo keeps this line from throwing; account is then
			// null.
			String account = personInfo != null ? personInfo.getAccount() : null;
			
			// Both come straight from the setters, so an unset field goes out as a null value.
			list.add(new BasicNameValuePair("channelCode", channelCode));
			list.add(new BasicNameValuePair("attention", attention));
			
			// 优先使用账号，为空时使用用户ID
			if(!StringUtils.isEmpty(account)){
				// For account acct1 and ecid ec9 the parameter is username=acct1@ec9.
				list.add(new BasicNameValuePair(BaseRequestConstant.PROPERTY_USERNAME, account+"@"+Global.getInstance().getSettinfo().getEcid()));
			}else{
				list.add(new BasicNameValuePair(BaseRequestConstant.PROPERTY_USERNAME, Global.getInstance().getSettinfo().getUserid()+"@"+Global.getInstance().getSettinfo().getEcid()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public String getUrl() throws CusHttpException {
	    // The base is read on every call; a base ending in a slash would produce //api.
	    return GlobalSet.MOSSSL_URL+"/api";
	}


	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

}
