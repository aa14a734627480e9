/*
 * Builds the DOCUMENTSSHARE request that shares documents and folders with a set of users. Callers
 * add user uuids taken from ShareUser objects and add items, and may switch the mode with
 * setAddType. The body then carries version, type and three arrays: useruuids, folderids taken
 * from FolderList items, and documentids taken from DocumentList items. Items of any other type
 * are skipped.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档或文件夹分享事件
 * 
 */
public class DocuementsShareEvent extends BaseRequest {
	private ArrayList<Object> datas = new ArrayList<Object>();
	/**
	 * Holds uuid strings copied when addUuids runs, not the ShareUser objects.
	 */
	private ArrayList<String> uuids = new ArrayList<String>();// 人员uuid的数组
	/**
	 * Starts as "0". setAddType switches it to "1", and no method in this class sets it back.
	 */
	private String type = "0"; // "0表示分享，1表示追加"

	public DocuementsShareEvent() {
		super(16388);
	}

	/**
	 * Each call appends, and duplicate uuids are not filtered; a null list adds nothing.
	 */
	public void addUuids(ArrayList<ShareUser> users) {
		if (users != null) {
			for (ShareUser shareUser : users) {
				uuids.add(shareUser.getUseruuid());
			}
		}
	}

	public void setAddType() {
		this.type = "1";
	}

	public void setDatas(ArrayList<Object> datas) {
		this.datas.addAll(datas);
	}

	/**
	 * A null item is stored, but it fails both instanceof checks and so never reaches the body.
	 */
	public void addData(Object obj) {
		this.datas.add(obj);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DOCUMENTSSHARE"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// For example, users u1 and u2 with one folder f and one document d give
		// {"version":"3.0","type":"0","useruuids":["u1","u2"],"folderids":["f"],"documentids":["d"]}.
		userArray(json);
		folderArray(json);
		fileArray(json);
		body.append(json.toString());
		return body.toString();
	}

	private void userArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (uuids != null) {
				for (String obj : uuids) {
					appArray.put(obj);
				}
			}
			json.put("useruuids", appArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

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
