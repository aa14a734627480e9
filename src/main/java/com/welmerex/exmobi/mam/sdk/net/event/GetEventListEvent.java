/*
 * Requests all to-do items for the user. The body sends version "3.0" and the timestamp kept in
 * RemindDb, falling back to "0" when that stamp is empty, under cmd GETEVENTLIST.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.im.remind.db.RemindDb;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (根据用户获取所有的待办)
 */
public class GetEventListEvent extends BaseRequest
{
	public String timestamp = "0";
	
	public GetEventListEvent()
	{
		super(12297);
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();

		JSONObject req = new JSONObject();
		try
		{
			req.put("version", "3.0");
			
			RemindDb baseDB = RemindDb.getInstance();
			String stamptime = baseDB.queryStampTime();
			// When the stored stamp is empty, the literal "0" is sent instead, so the timestamp
			// key is present in every body.
			if (!StringUtils.isEmpty(stamptime))
			{
				req.put("timestamp", stamptime);
			} else
			{
				req.put("timestamp", "0");
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}

	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "GETEVENTLIST"));
		return headList;
	}
}
