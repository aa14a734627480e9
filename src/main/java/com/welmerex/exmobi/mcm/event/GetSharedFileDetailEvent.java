/*
 * Builds a GETSHAREDFILEDETAIL request for one shared item. The body carries a version, the file
 * id and a filetype of "1" for a file or "2" for a folder, chosen by calling one of the two
 * setters before the body is built.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSharedFileDetailEvent extends BaseRequest {

	/**
	 * Null until one of the setters runs. Putting a null value into an org.json JSONObject removes
	 * the key, so the body then has no "filetype"; the same holds for an unset fileid.
	 */
	private String fileType ;
	private String fileid;

	public String getFileid() {
		return fileid;
	}
	
	public void setFileid(String fileid) {
		this.fileid = fileid;
	}
	
	public void setFileTypeIsFile() {
		fileType = "1";
	}
	
	public void setFileTypeIsFolder() {
		fileType = "2";
	}
	
	public GetSharedFileDetailEvent() {
		super(EVE_GETSHAREDFILEDETAIL);
	}
	
	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "GETSHAREDFILEDETAIL"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			json.put("fileid", fileid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("filetype", fileType);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		
		body.append(json.toString());
		return body.toString();
	}
	
}
