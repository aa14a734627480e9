/*
 * Builds a VISIBLEUSERSEARCH request whose JSON body carries the version and the caller's keyword
 * under the "username" key.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class VisibleUserSearchEvent extends BaseRequest {
	public String keyword;

	public VisibleUserSearchEvent() {
		super(16387);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "VISIBLEUSERSEARCH"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();

		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			// If keyword is null, org.json drops the "username" key, so the body holds only the
			// version.
			json.put("username", keyword);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		body.append(json.toString());
		return body.toString();
	}

}
