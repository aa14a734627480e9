/*
 * Builds a small JSON body that holds a fixed version and the timestamp last stored in RemindDb,
 * read fresh each time getHttpReqBody runs. Headers come unchanged from the superclass.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.im.remind.db.RemindDb;
import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEventListEvent extends BaseRequest {

	public String timestamp = "0";

	public GetEventListEvent() {
		super(12297);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {

		super.getHttpReqHead();
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();

		JSONObject jo = new JSONObject();
		try {
			jo.put("version", "1.0");
			RemindDb remDb=RemindDb.getInstance();
			String timestamp = remDb.queryStampTime();
			// Both null and empty stored values fall back to "0"; e.g. a stored "" is sent as
			// timestamp "0".
			if (!StringUtils.isEmpty(timestamp)) {
				jo.put("timestamp", timestamp);
			} else {
				jo.put("timestamp", "0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}

}
