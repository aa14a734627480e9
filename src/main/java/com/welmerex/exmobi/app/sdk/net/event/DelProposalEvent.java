/*
 * Carries one proposal id, given at construction, and serializes it with Global's empVersion into
 * a small JSON body; headers come unchanged from the superclass.
 */
package com.welmerex.exmobi.app.sdk.net.event;

import com.welmerex.exmobi.app.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DelProposalEvent extends BaseRequest{
	private String proposalid;
	public DelProposalEvent(String id) {
		super(129);
		this.proposalid = id;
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
			jo.put("version", Global.getInstance().empVersion);
			// The key is written as porposalid, the same spelling the report request uses; a null
			// id leaves the key out of the body.
			jo.put("porposalid", proposalid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sb.append(jo.toString());
		return sb.toString();
	}
}
