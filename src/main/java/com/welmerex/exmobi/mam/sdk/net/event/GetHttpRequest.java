/*
 * Builds GET request URLs: subclasses override getHttpGetParam to supply query pairs, and
 * getGetHttpUrl form-encodes them as UTF-8 and appends them to getUrl after a question mark.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Get方式的请求参数,参数为Http的拼接值
 */
public class GetHttpRequest extends BaseRequest {
	
	public GetHttpRequest(int eType) {
		super(eType);
	}

	/**
	 * Get方式的参数内容
	 */
	public List<NameValuePair> getHttpGetParam(){
		// Returning null here makes getGetHttpUrl give back the bare URL with no query string.
		return null;
	}
	
	/**
	 * 获取拼接后的Url
	 */
	public String getGetHttpUrl() throws CusHttpException{
		List<NameValuePair> nvps = getHttpGetParam();
		if(nvps != null){
			// For example, the pairs v=1.0 and format=json become v=1.0&format=json.
			String paramsStr = URLEncodedUtils.format(nvps, "UTF-8");
			return getUrl() + "?" + paramsStr;
		}
		return getUrl();
	}

}
