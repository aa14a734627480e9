/*
 * Favicon upload request built with 12328: headers add cmd MODIFYFAVICON, and getFileEntity wraps
 * the file at the public iconpath as an application/octet-stream body.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.apache.http.message.BasicHeader;

public class ModifyFaviconEvent extends BaseRequest {
	public int command_;
	public String iconpath;

	public ModifyFaviconEvent() {
		super(12328);
	}

	/**
	 * 获得文件发送的实体
	 */
	public FileEntity getFileEntity() {
		FileEntity fileEn = null;
		// iconpath must be set first, since new File throws NullPointerException on a null path.
		File upfile = new File(this.iconpath);
		// Returns null when the file is missing or is a directory, so callers must handle a null
		// entity.
		if (upfile != null && upfile.exists() && !upfile.isDirectory()) {
			fileEn = new FileEntity(upfile, "application/octet-stream");
		}
		return fileEn;
	}

	public ArrayList<Header> getHttpReqHead() {
		super.getHttpReqHead();
		headList.add(new BasicHeader("cmd", "MODIFYFAVICON"));
		return headList;
	}
}
