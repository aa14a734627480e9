/*
 * Builds a GETFOLDERLIST request from a selection the caller supplies. setDatas takes a mixed
 * list, and getHttpReqBody splits it by runtime class: FolderList ids go under "folderids" and
 * DocumentList ids under "documentids". The body also carries a version and a type that defaults
 * to "1". Objects of any other class in the list are ignored.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据文件列表ID、文件列表ID列表获取文件文件列表
 * 
 */
public class GetFolderListEvent extends BaseRequest {

	/**
	 * May be null, in which case both id arrays are sent empty rather than left out.
	 */
	private ArrayList<Object> datas;

	public GetFolderListEvent() {
		super(EVE_GETFOLDERLIST);
	}

	private String type = "1";
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}

	public void setDatas(ArrayList<Object> datas) {
		this.datas = datas;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "GETFOLDERLIST"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		// Each put has its own try, so a failure on one key does not stop the rest of the body
		// from being built.
		try {
			json.put("version", "3.0");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		folderArray(json);

		fileArray(json);

		body.append(json.toString());
		return body.toString();
	}

	/**
	 * Example: datas holding DocumentList objects with ids "a" and "b" plus one FolderList yields
	 * "documentids":["a","b"]; the folder appears only under folderids.
	 */
	private void fileArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				for (Object obj : datas) {
					if (obj instanceof DocumentList) {
						DocumentList doc = (DocumentList) obj;
						appArray.put(doc.getDocumentid());
					}
				}
			}
			json.put("documentids", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void folderArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				for (Object obj : datas) {
					if (obj instanceof FolderList) {
						FolderList folder = (FolderList) obj;
						appArray.put(folder.getFolderid());
					}
				}
			}
			json.put("folderids", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
