/*
 * Holds a folder's fields as strings, usually filled from a server JSON object by
 * toParseFileFolder. The boolean helpers interpret codes: type against DocumentList.FILE_TYPE
 * values, folderrole "1" or "0", foldertype "0", folderid "-1" and isShare "1". Equality depends
 * on folderid alone. The request classes in this package read folderid from these objects to build
 * their folderids arrays.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人、部门和君信共享文件夹实体
 *
 */
public class FolderList implements Serializable {
	private String folderid;
	private String foldername;
	private String folderparentid;
	private String createtime;
	private String foldertype; // 0:部门文件夹
	private String folderrole; // 用户对文件夹的权限（0:不可修改； 1：可修改）
	/**
	 * Defaults to the ENTERPRISE code. The parser does not read type, so parsed folders keep this
	 * default until setType is called.
	 */
	private String type = DocumentList.FILE_TYPE.ENTERPRISE.getValue();
	private String isShare; // 0 表示不共享 1表示有共享

	public String getFolderid() {
		return folderid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSharePermit() {
		// Returns true only when type equals the PERSON code.
		return StringUtils.isNotEmpty(type) && type.equals(DocumentList.FILE_TYPE.PERSON.getValue()) ? true : false;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setFoldertype(String foldertype) {
		this.foldertype = foldertype;
	}

	public void setFolderrole(String folderrole) {
		this.folderrole = folderrole;
	}

	public boolean isManageFolder() {
		// The ternary binds last, so this reads (role is "1") OR (type is PERSON). For example,
		// folderrole "0" with type PERSON gives true.
		return (StringUtils.isNotEmpty(this.folderrole) && "1".equals(this.folderrole))
				|| type.equals(DocumentList.FILE_TYPE.PERSON.getValue()) ? true : false;
	}

	public boolean isQxgxPermit() {
		// Returns true only for folderrole exactly "0", the read-only role.
		return (StringUtils.isNotEmpty(this.folderrole) && "0"
				.equals(this.folderrole)) ? true : false;
	}

	public boolean isShareFolder() {
		return StringUtils.isNotEmpty(type) && type.equals(DocumentList.FILE_TYPE.SHARE.getValue()) ? true : false;
	}

	public boolean isDeptFolder() {
		return (StringUtils.isNotEmpty(this.foldertype) && "0"
				.equals(this.foldertype)) ? true : false;
	}

	/**
	 * "-1" marks the root, matching the default folderid of DocumentSearchEvent.
	 */
	public boolean isRootFolder() {
		return (StringUtils.isNotEmpty(this.folderid) && "-1"
				.equals(this.folderid)) ? true : false;
	}

	public String getFolderparentid() {
		return folderparentid;
	}

	public void setFolderparentid(String folderparentid) {
		this.folderparentid = folderparentid;
	}

	public boolean isShare() {
		return (StringUtils.isNotEmpty(isShare) && "1".equals(isShare)) ? true
				: false;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public void setShareYes() {
		this.isShare = "1";
	}

	public void setShareNo() {
		this.isShare = "0";
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof FolderList) {
			FolderList fl = (FolderList) o;
			if (fl.getFolderid() != null && fl.getFolderid().equals(this.folderid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each key is read in its own try, so a missing key, which makes getString throw, leaves only
	 * that field null while the rest still parse. Null input returns null; any other input returns
	 * an object.
	 */
	public static FolderList toParseFileFolder(JSONObject fileinfo) {
		if (fileinfo == null) {
			return null;
		}
		FolderList fl = new FolderList();
		try {
			String folderid = fileinfo.getString("folderid");
			fl.setFolderid(folderid);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			String folderparentid = fileinfo.getString("folderparentid");
			fl.setFolderparentid(folderparentid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String foldername = fileinfo.getString("foldername");
			fl.setFoldername(foldername);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String createtime = fileinfo.getString("createtime");
			fl.setCreatetime(createtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String foldertype = fileinfo.getString("foldertype");
			fl.setFoldertype(foldertype);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String folderrole = fileinfo.getString("folderrole");
			fl.setFolderrole(folderrole);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			String isshare = fileinfo.getString("isshare");
			fl.setIsShare(isshare);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return fl;

	}
}
