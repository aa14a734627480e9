/*
 * Submits a personal proposal. Callers set the public contactinfo, message and optional porposalid
 * fields before the body is built, and the headers add cmd PROPOSALREPORT. The version comes from
 * Global's emp version rather than the fixed "3.0" the app requests use.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交个人意见
 */
public class EmpProposalReportEvent extends BaseRequest
{
	/**
	 * Defaults to empty, so the id key is left out of the body unless a caller sets it.
	 */
	public String porposalid = "";
	public String contactinfo = "";
	public String message = "";
	
	public EmpProposalReportEvent()
	{
		super(102);
	}

	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();
		
		JSONObject req = new JSONObject();
		try {
			req.put("version", Global.getInstance().empVersion);
			req.put("contactinfo", contactinfo);
			req.put("message", message);
			if(StringUtils.isNotEmpty(porposalid))
			{
				req.put("porposalid", porposalid);
			}
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}
	
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "PROPOSALREPORT"));
		return headList;
	}
}
