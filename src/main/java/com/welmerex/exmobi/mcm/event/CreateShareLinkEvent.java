/*
 * Builds the JSON request that asks the server to create a share link for a mixed set of documents
 * and folders. Callers fill the item list through setDatas or addData and may set an expiry time
 * and a password. The networking layer then reads the header list, which appends the
 * CREATESHARELINK command to the base headers, and the body. The body holds version, expiretime,
 * passwd and two id arrays; items are sorted by runtime type and any other type is dropped.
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
 * 创建分享链接事件
 *
 */
public class CreateShareLinkEvent extends BaseRequest {
	/**
	 * Starts empty and is never replaced, so setDatas and addData both append to it.
	 */
	private ArrayList<Object> datas = new ArrayList<Object>();
	private String expiretime;
	private String passwd;



	public CreateShareLinkEvent() {
		super(16388);

	}

	/**
	 * Appends rather than replaces, so repeated calls accumulate items; a null list is ignored.
	 */
	public void setDatas(ArrayList<Object> datas) {
		if (datas != null) {this.datas.addAll(datas);}
	}


	public void addData(Object obj) {
		if (obj != null) {
			this.datas.add(obj);
		}
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		// The base call fills headList first, and its return value is not needed; the cmd header
		// is appended after those shared headers.
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "CREATESHARELINK"));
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
			// With org.json, putting a null value removes the key, so an unset expiretime or
			// passwd is left out of the body rather than sent as null.
			json.put("expiretime", this.expiretime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			json.put("passwd", this.passwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}


		// Each helper puts its array even when it is empty; for example, one DocumentList with id
		// d1 gives "folderids":[] and "documentids":["d1"].
		folderArray(json);
		fileArray(json);
		body.append(json.toString());
		return body.toString();
	}

	private void fileArray(JSONObject json) {
		try {
			JSONArray appArray = new JSONArray();
			if (datas != null) {
				for (Object obj : datas) {
					// Only DocumentList entries contribute here; FolderList entries are handled by
					// folderArray.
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
