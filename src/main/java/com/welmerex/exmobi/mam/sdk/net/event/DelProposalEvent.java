/*
 * Sends a delete-proposal command. The constructor stores the proposal id, the body carries it
 * with Global's emp version, and the headers add cmd DELPROPOSAL to the base set.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除个人意见
 */
public class DelProposalEvent  extends BaseRequest
{
	private String proposalid;
	
	public DelProposalEvent(String proposalid)
	{
		super(129);
		this.proposalid = proposalid;
	}

	
	public ArrayList<Header> getHttpReqHead()
	{
		super.getHttpReqHead();
		this.headList.add(new BasicHeader("cmd", "DELPROPOSAL"));
		return headList;
	}

	
	public String getHttpReqBody()
	{
		StringBuffer reqBody = new StringBuffer();
		
		JSONObject req = new JSONObject();
		try {
			req.put("version", Global.getInstance().empVersion);
			// Uses the same key spelling, "porposalid", that EmpProposalReportEvent uses when it
			// sends the id.
			req.put("porposalid", proposalid);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		reqBody.append(req.toString());
		return reqBody.toString();
	}
}
