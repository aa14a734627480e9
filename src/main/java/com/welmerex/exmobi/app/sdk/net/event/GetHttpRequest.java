/*
 * Base for GET requests: subclasses override getHttpGetParam, and getGetHttpUrl joins those
 * parameters onto getUrl as a query string.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.exception.CusHttpException;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class GetHttpRequest extends BaseRequest {

	public GetHttpRequest(int eType) {
		super(eType);
	}

	public List<NameValuePair> getHttpGetParam() {
		return null;
	}

	public String getGetHttpUrl() throws CusHttpException {
		List<NameValuePair> param = this.getHttpGetParam();
		// Null, the default here, yields the bare URL; an empty list still adds a trailing
		// question mark.
		if (param == null) {
			return this.getUrl();
		}
		else {
			StringBuilder sb = new StringBuilder();
			sb.append(this.getUrl()).append("?");
			// Parameters are form-encoded in UTF-8 and joined with &; e.g. v=3.0 and username "a
			// b@1" give ?v=3.0&username=a+b%401.
			sb.append(URLEncodedUtils.format(param, "UTF-8"));
			return sb.toString();
		}
	}

}
