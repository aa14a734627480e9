/*
 * Builds the GETDOCDOWNLOADURLORPREVIEWURL request for one document. Call setDocumentid, then
 * setDownloadOp or setPreviewOp to choose operatortype "1" or "2", and optionally setType. The
 * body sends these with version "3.0", and GetDocDownloadUrlOrPreviewUrlRsp parses the reply.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取下载地址信息事件
 *
 */
public class GetDocDownloadUrlOrPreviewUrlEvent extends BaseRequest {
	private String documentid;
	/**
	 * Stays null until one of the op setters runs; org.json then drops the key from the body.
	 */
	private String operatortype; // "1"表示获取下载地址，"2"表示获取预览地址
	/**
	 * Sent in every body; it defaults to "1" unless setType changes it.
	 */
	private String type = "1";

	public GetDocDownloadUrlOrPreviewUrlEvent() {
		super(EVE_GETDOCDOWNLOADURLORPREVIEWURL);
	}

	public void setDownloadOp() {
		this.operatortype = "1";
	}

	public void setPreviewOp() {
		this.operatortype = "2";
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETDOCDOWNLOADURLORPREVIEWURL"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			json.put("documentid", this.documentid);
			json.put("operatortype", this.operatortype);
			json.put("type", this.type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
