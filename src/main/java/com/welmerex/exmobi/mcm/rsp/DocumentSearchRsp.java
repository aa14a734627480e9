/*
 * Parses a document search reply into a list of DocumentList entries. Call setType before init if
 * every parsed entry should be stamped with that type. init fills the list only when the reply is
 * OK and its documentlist value is not null. getDocList then returns the list.
 */
package com.welmerex.exmobi.mcm.rsp;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentSearchRsp extends BaseJsonResponseMsg {

	/**
	 * The list starts empty and is only ever added to, so a failed or empty reply gives an empty
	 * list rather than null.
	 */
	private ArrayList<DocumentList> docList = new ArrayList<DocumentList>();
	private String type;//文件类型
	public DocumentSearchRsp(){
		setMsgno(CMD_DocumentSearchlist);
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void init(HttpResponse httpresponse){
		super.init(httpresponse);
		if (isOK()) {
			try {
				if (!jso.isNull("documentlist")) {
					toParseFilelist();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	private void toParseFilelist() throws JSONException{
		JSONArray fileinfos = jso.getJSONArray("documentlist");
		JSONObject fileinfo;
		DocumentList doc;
		for (int j = 0; j < fileinfos.length(); j++) {
			fileinfo = fileinfos.getJSONObject(j);
			// An element that is not an object makes getJSONObject throw, which stops parsing;
			// entries added before it stay in the list.
			if (fileinfo != null) {//读取文件信息
				doc=DocumentList.parseFormJson(fileinfo);
				if (StringUtils.isNotEmpty(type)) {
					doc.setfType(type);
				}
				docList.add(doc);
			}
		}
	}
	
	public ArrayList<DocumentList> getDocList() {
		return docList;
	}
	
}
