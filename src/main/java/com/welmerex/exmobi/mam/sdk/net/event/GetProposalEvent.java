/*
 * Request for one proposal: the header carries cmd GETPROPOSAL, and the body is a JSON object with
 * the global empVersion, the id given to the constructor, and the paging values pageIndex and
 * pageSize.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import com.welmerex.exmobi.mam.sdk.model.Global;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取建议请求
 *
 */
public class GetProposalEvent extends BaseRequest {
	
	/**
	 * Paging fields are public and read only when the body is built, so set them before
	 * getHttpReqBody; the defaults ask for page 1 with 15 entries.
	 */
	public int pageIndex = 1;
	public int pageSize = 15;
	private String proposalid;
	
	public GetProposalEvent(String proposalid){
		super(129);
		this.proposalid=proposalid;
		
	}

	@Override
	public ArrayList<Header> getHttpReqHead(){
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETPROPOSAL"));
		
		return headList;
	}
	
	@Override
	public String getHttpReqBody() {
		StringBuffer sb = new StringBuffer();
		
		JSONObject jso = new JSONObject();
		try {
			jso.put("version", Global.getInstance().empVersion);
			jso.put("porposalid", proposalid);
			jso.put("index", pageIndex);
			jso.put("size", pageSize);
		} catch (JSONException e) {
			// A JSONException is only printed, so the body then holds just the keys put before the
			// failure.
			e.printStackTrace();
		}
		
		sb.append(jso.toString());
		return sb.toString();
	}

}
