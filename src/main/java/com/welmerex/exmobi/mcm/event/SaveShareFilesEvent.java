/*
 * Builds a SAVESHAREFILES request for a selection of shared items. The mixed list from setDatas is
 * split into "folderids" from FolderList entries and "documentids" from DocumentList entries. A
 * destination folder is added only when it is set, and the share id and password are sent along.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveShareFilesEvent extends BaseRequest {

	private ArrayList<Object> datas;
	private String destFolderId;
	private String shareid;
	private String passwd;
	public enum OP {
		OP_DEL,
		OP_MOVE,
		OP_COPY,
		OP_NEWFOLDER,
		OP_RENAME,
		OP_UPLOAD
	};

	

	public void setShareid(String shareid) {
		this.shareid = shareid;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	public void setDatas(ArrayList<Object> datas) {
		this.datas = datas;
	}

	public void setDestFolderId(String destFolderId) {
		this.destFolderId = destFolderId;
	}

	public SaveShareFilesEvent() {
		super(EVE_SAVESHAREFILES);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "SAVESHAREFILES"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		// Every put shares this one try, so if one throws, the keys after it are left out of the
		// body.
		try {
			json.put("version", "3.0");
			folderArray(json);
			fileArray(json);
			destFolderId(json);
			// A null shareid or passwd makes org.json drop the key instead of sending a null
			// value.
			json.put("shareid", shareid);
			json.put("passwd", passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}

	private void destFolderId(JSONObject json) {
		// A null or empty destFolderId leaves "destfolderid" out of the body.
		if (StringUtils.isNotEmpty(destFolderId)) {
			try {
				json.put("destfolderid", destFolderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With datas null, documentids is sent as an empty array. Items that are not DocumentList
	 * objects are skipped here and picked up by folderArray if they are folders.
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
