/*
 * Builds the request that asks the server for the entries of one folder. getHttpReqHead appends a
 * cmd header of GETDOCUMENTLIST to the base headers, and getHttpReqBody turns the fields into a
 * JSON body. Callers set folderid, type, the sort order and, when needed, a share id and password
 * before the body is built; optional fields left empty are not sent.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取单个文件夹内的文件和文件夹列表
 * 
 */
public class GetDocumentListEvent extends BaseRequest {

	private String passwd;
	private String shareid;
	/**
	 * Defaults to "-1" and is always sent, even when the caller never sets it.
	 */
	public String folderid = "-1";
	public String type;
	/**
	 * When empty, no "order" key is sent; the three setters choose "2" for name, "0" for size or
	 * "1" for time.
	 */
	private String order = "";

	public void setNameOrder() {
		order = "2";
	}

	public void setSizeOrder() {
		order = "0";
	}

	public void setTimeOrder() {
		order = "1";
	}

	public GetDocumentListEvent() {
		super(EVE_GETDOCUMENTLIST);
	}

	public String getShareid() {
		return shareid;
	}

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The base call has to run first so that headList already holds the base headers before
		// cmd is added.
		super.getHttpReqHead();

		headList.add(new BasicHeader("cmd", "GETDOCUMENTLIST"));

		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();

		try {
			json.put("version", "3.0");
			json.put("folderid", folderid);

			// Example: with only setTimeOrder called, the body is
			// {"version":"3.0","folderid":"-1","order":"1"}, key order aside.
			if (StringUtils.isNotEmpty(order)) {
				json.put("order", order);
			}
			
			if (StringUtils.isNotEmpty(type)) {
				json.put("type", type);
			}
			if (StringUtils.isNotEmpty(shareid)) {
				json.put("shareid", shareid);
			}
			if (StringUtils.isNotEmpty(passwd)) {
				json.put("passwd", passwd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		body.append(json.toString());
		return body.toString();
	}

}
