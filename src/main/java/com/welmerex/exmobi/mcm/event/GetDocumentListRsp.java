/*
 * Parses the reply to the folder listing into one mixed list. After the base class reads the
 * response, a result code of "0" triggers parsing of "folderlist" into FolderList entries and then
 * "documentlist" into DocumentList entries. Both are appended to fList, with folders first. A type
 * set through setType is stamped onto every parsed entry, so setType has to be called before init
 * to have any effect.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文件夹内文件和文件夹列表，http协议返回
 * 
 */
public class GetDocumentListRsp extends BaseJsonResponseMsg {
	
	private String type;

	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * Holds FolderList and DocumentList objects together, so callers tell them apart with
	 * instanceof.
	 */
	private ArrayList<Object> fList = new ArrayList<Object>();
	
	public GetDocumentListRsp() {
		super();
		setMsgno(CMD_GetDocumentlist);
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		if (isOK()) {
			try {
				// Each array is parsed in its own try, so a malformed folder list does not stop
				// the document list from being read. Entries parsed before a failure stay in
				// fList.
				if (!jso.isNull("folderlist")) {
					toParseFileFolder();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			try {
				if (!jso.isNull("documentlist")) {
					toParseFilelist();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void toParseFileFolder() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("folderlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				FolderList fl = FolderList.toParseFileFolder(fileinfo);
				if (StringUtils.isNotEmpty(type)) {
					fl.setType(type);
				}
				fList.add(fl);
			}
		}
		
	}
	
	private void toParseFilelist() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("documentlist");
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				DocumentList doc = DocumentList.parseFormJson(fileinfo);
				if (StringUtils.isNotEmpty(type)) {
					doc.setfType(type);
				}
				fList.add(doc);
			}
		}
	}
	
	@Override
	public boolean isOK() {
		return "0".equals(resultcode);
	}

	public ArrayList<Object> getfList() {
		return fList;
	}
	
	/**
	 * A result code of "2" is reported as an invalid share link; isOK is false then, so init
	 * parses nothing and fList stays empty.
	 */
	public boolean isShareUrlInvalid() {
		return "2".equals(resultcode);
		
	}
}
