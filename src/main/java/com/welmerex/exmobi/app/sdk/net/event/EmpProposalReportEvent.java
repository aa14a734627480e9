/*
 * Builds the JSON body of a proposal report from three public fields that the caller sets before
 * the body is built, plus Global's empVersion. contactinfo and message are always written, as
 * empty strings by default, while porposalid is added only when non-empty, so a report without a
 * proposal carries no id key.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EmpProposalReportEvent extends BaseRequest{
	/**
	 * Defaults to empty so that, if left unset, the non-empty check in getHttpReqBody leaves the
	 * id out.
	 */
	public String porposalid = "";
	public String contactinfo = "";
	public String message = "";
			
	public EmpProposalReportEvent() {
		super(102);
	}
	
	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject jo = new JSONObject();
		try {
			String version = Global.getInstance().empVersion;
			jo.put("version", version);
			jo.put("contactinfo", contactinfo);
			jo.put("message", message);
			if (StringUtils.isNotEmpty(porposalid)) {
				jo.put("porposalid", porposalid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		return headList;
	}
}
