/*
 * Builds the DOCUMENTSEARCH request. Callers assign the public folderid, keyword and type fields
 * directly before the body is read. folderid defaults to "-1", the same value
 * FolderList.isRootFolder treats as the root.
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
 * 文档和文件夹查找事件
 * 
 */
public class DocumentSearchEvent extends BaseRequest {

	public String folderid = "-1";
	public String keyword;
	public String type;

	public DocumentSearchEvent() {
		super(EVE_DOCUMENTSEARCH);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DOCUMENTSEARCH"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			json.put("folderid", this.folderid);
			// A null keyword is dropped from the body by org.json rather than sent as null.
			json.put("keyword", this.keyword);

			// type is included only when non-empty; otherwise the key is absent.
			if (StringUtils.isNotEmpty(this.type)) {
				json.put("type", this.type);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}
}
