/*
 * Builds the DOCUMENTSOPERATOR request for delete, move, copy, new folder, rename and upload. The
 * caller sets the operation, the items, an optional destination folder and a new name. The body
 * sends the operation's ordinal as a string, the folder and document id arrays, newname only for
 * rename or new folder, destfolderid only when it is non-empty, and type.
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

/**
 * 文档操作事件
 *
 */
public class DocumentsOperatorEvent extends BaseRequest {
	/**
	 * The ordinal is what is sent, so OP_DEL is "0" through OP_UPLOAD "5"; reordering or inserting
	 * constants changes the values sent to the server.
	 */
	public enum OP {
		OP_DEL,
		OP_MOVE,
		OP_COPY,
		OP_NEWFOLDER,
		OP_RENAME,
		OP_UPLOAD
	}

	private OP op = null;
	/**
	 * Stored by reference in setDatas, so changes to the caller's list before the body is built
	 * are included; null yields empty id arrays.
	 */
	private ArrayList<Object> datas;
	private String destFolderId;
	private String newName;

	/**
	 * Sent as-is in every body; it defaults to "1" unless setType changes it.
	 */
	private String type = "1";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DocumentsOperatorEvent() {
		super(EVE_DOCUMENTSOPERATOR);
	}

	public void setOp(OP op) {
		this.op = op;
	}

	public void setNewName(String newName) {
		this.newName = newName;
	}

	public void setDatas(ArrayList<Object> datas) {
		this.datas = datas;
	}

	public void setDestFolderId(String destFolderId) {
		this.destFolderId = destFolderId;
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "DOCUMENTSOPERATOR"));
		return headList;
	}

	@Override
	public String getHttpReqBody() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("version", "3.0");
			// 操作类型为枚举序号
			json.put("operatortype", op.ordinal() + "");
			folderArray(json);
			fileArray(json);
			// A new name is sent only for these two operations, even if one was set for another.
			if (op == OP.OP_RENAME || op == OP.OP_NEWFOLDER) {
				newName(json);
			}
			destFolderId(json);
			json.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		return body.toString();
	}

	private void destFolderId(JSONObject json) {
		// An empty or null destination leaves destfolderid out entirely.
		if (StringUtils.isNotEmpty(this.destFolderId)) {
			try {
				json.put("destfolderid", this.destFolderId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void newName(JSONObject json) {
		// An empty or null name leaves newname out, even for rename.
		if (StringUtils.isNotEmpty(this.newName)) {
			try {
				json.put("newname", this.newName);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
