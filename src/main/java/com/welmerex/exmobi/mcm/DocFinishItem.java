/*
 * A finished-list row built from a completed DocDownloadItem, with type "1" marking it as a
 * download.
 */
package com.welmerex.exmobi.mcm;

import com.welmerex.exmobi.mam.annotation.sqlite.Table;

/**
 * A row of the finished list. type "1" is a finished download.
 */
@Table(name = McmDbManager.MCM_TABLE_FINISH)
public class DocFinishItem {

	private String type;
	private String documentid;
	private String documentname;
	private String folderName;
	// 文件扩展名,用于图标
	private String fType;
	private String completetime;

	/**
	 * Leaves every field null.
	 */
	public DocFinishItem() {
	}

	/**
	 * Copies the item's completion time, so the item must have it set first, as
	 * DocDownloadCallback.onSuccess does.
	 */
	public DocFinishItem(DocDownloadItem item) {
		this.type = "1";
		this.documentid = item.getDocumentid();
		this.documentname = item.getDocumentname();
		this.folderName = item.getFolderName();
		this.fType = item.getType();
		this.completetime = item.getCompletetime();
	}

	public String getType() {
		return type;
	}

	public String getDocumentid() {
		return documentid;
	}

	public String getDocumentname() {
		return documentname;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getfType() {
		return fType;
	}
}
