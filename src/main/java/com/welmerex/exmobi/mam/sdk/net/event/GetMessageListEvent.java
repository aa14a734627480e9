/*
 * Request event built with 12321, whose headers add cmd GETMESSAGELIST and whose body is the JSON
 * object with version "3.0".
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListEvent extends BaseRequest {

	public GetMessageListEvent() {
		super(12321);

	}

	public ArrayList<Header> getHttpReqHead() {
		// The base call runs first, then the cmd header is appended to the inherited headList,
		// which is returned.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETMESSAGELIST"));

		return headList;
	}

	public String getHttpReqBody() {

		StringBuffer sb = new StringBuffer();

		JSONObject jso = new JSONObject();
		try {
			jso.put("version", "3.0");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jso.toString());
		return sb.toString();
	}
}
