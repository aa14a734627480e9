/*
 * Carries the metadata for a document upload entirely in HTTP headers. The caller sets fileid,
 * length, index, fileName, type and the folder fields; getHttpReqHead then adds them as headers,
 * together with the device identifier and a Base64-encoded JSON param header built by getParam.
 * foldertype decides what param contains. A share folder sends an empty folderid plus fixed app
 * fields, and any other non-empty foldertype sends the stored folderid. The context, file path and
 * DocUploadItem are held for callers and are not read when the headers are built.
 */
package com.welmerex.exmobi.mcm.event;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.util.Base64Util;
import com.welmerex.exmobi.mcm.DocUploadItem;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class DocUploadEvent extends BaseRequest {
	/**
	 * These default to empty strings, so an unset field goes out as an empty header value.
	 */
	public String fileid = "";
	public long length;
	public String index = "";
	public String fileName = "";
	public String type = "";
	private String filePath;
	private String foldername;
	private String foldertype;
	private String folderid;
	private Context mContext;
	private DocUploadItem mItem;

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public DocUploadItem getDocUploadItem() {
		return mItem;
	}

	public void setDocUploadItem(DocUploadItem item) {
		this.mItem = item;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public DocUploadEvent() {
		super(36867);
	}

	@Override
	public ArrayList<Header> getHttpReqHead() {
		headList.add(new BasicHeader("Connection", "close"));
		headList.add(new BasicHeader("fileid", fileid));
		// Concatenation gives the decimal text of length; for example, 2048 becomes "2048".
		headList.add(new BasicHeader("length", length + ""));
		headList.add(new BasicHeader("index", index));
		// The name is Base64 encoded from its bytes in the platform default charset.
		headList.add(new BasicHeader("fileName", new String(Base64Util
				.encode(fileName.getBytes()))));
		headList.add(new BasicHeader("type", type));
		headList.add(new BasicHeader("Content-Type",
				"application/octet-stream"));
		// The device identifier comes from the global context, not from mContext.
		headList.add(new BasicHeader("esn", AppConstant.getImei(Global
				.getInstance().getContext())));
		headList.add(new BasicHeader("param", getParam()));
		return headList;
	}

	private String getParam() {
		StringBuffer body = new StringBuffer();
		JSONObject json = new JSONObject();
		try {
			json.put("type", "document");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject paramJson = new JSONObject();
		// When foldertype is null or empty, neither folderid nor the app fields are added.
		// foldertype itself is then put as null and org.json drops the key.
		if (StringUtils.isNotEmpty(foldertype)) {
			// The comparison is against the SHARE code of DocumentList.FILE_TYPE.
			if (DocumentList.FILE_TYPE.SHARE.getValue().equals(foldertype)) {
				// 共享文件夹
				try {
					paramJson.put("folderid", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					paramJson.put("appid", "im");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					paramJson.put("appname", "\u5373\u65f6\u901a\u8baf");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					paramJson.put("folderid", folderid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		try {
			// ecid is read from the global settings object on each call.
			paramJson.put("ecid", Global.getInstance().getSettinfo()
					.getEcid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			PersonInfo personInfo = Global.getInstance().getPersonInfo();
			// The inner try lets loginid still be added if putting the password fails.
			try {
				paramJson.put("password", personInfo.getPassword());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			paramJson.put("loginid", personInfo.getAccount());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			paramJson.put("foldertype", foldertype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The token is read from a static field on GlobalSet, so it reflects whatever value
			// that field holds when the headers are built.
			paramJson.put("token", GlobalSet.secrettoken);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			// The result is nested as {"type":"document","param":{...}}, with all account and
			// folder fields inside param.
			json.put("param", paramJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		body.append(json.toString());
		// The header carries Base64 of the whole JSON text, not raw JSON, so the receiver must
		// decode it before parsing.
		byte[] encode = Base64Util.encode(body.toString().getBytes());
		return new String(encode);
	}

	public String getFileid() {
		return fileid;
	}

	public void setFileid(String fileid) {
		this.fileid = fileid;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFoldertype() {
		return foldertype;
	}

	public String getFolderid() {
		return folderid;
	}

}
