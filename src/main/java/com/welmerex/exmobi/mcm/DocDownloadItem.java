/*
 * One document download as stored in the download table and passed to DocDownloadCallback and the
 * download manager. Progress is kept in bytes, with progressCount as the total and currentProgress
 * as the amount done, and percentage as ready-made text. The category name is only ever set to one
 * of two fixed values, for loading or loaded. The boxed number fields may come back null from the
 * table, so their getters turn null into 0.
 */
package com.welmerex.exmobi.mcm;

import com.welmerex.exmobi.mam.annotation.sqlite.Table;

import java.io.Serializable;

/**
 * One document download, mapped to a row of the download table. Every declared field is a
 * column (BaseDBUtil). States: 2 downloading, 3 paused, 5 failed, 6 finished, 7 created, 8
 * queued.
 */
@Table(name = McmDbManager.MCM_TABLE)
public class DocDownloadItem implements Serializable {

	/**
	 * Key of the row: the callbacks update and delete with "documentid=?".
	 */
	private String documentid;
	private String documentname;
	private String downloadUrl;
	private String createtime;
	private String completetime;
	private String categoryName;
	private String folderName;
	private String fileSize;
	/**
	 * Starts at 0, which is none of the listed states, until a state is set.
	 */
	private Integer downloadState = 0;
	private String filePath;
	private String type;
	/**
	 * A value of 1 makes DocDownloadCallback open the file once it is stored. Any other value does
	 * not.
	 */
	private Integer isOpen = 0;
	private String ownAccount;
	// 总大小(字节)
	private Long progressCount = 0L;
	// 已下载(字节)
	private Long currentProgress = 0L;
	/**
	 * Text such as "25%", written by DocDownloadCallback from the two byte counts.
	 */
	private String percentage = "0%";
	// 正在运行的下载器，不入库也不序列化
	private transient BaseDownloadManager downloadFile;

	public String getDocumentid() {
		return documentid;
	}

	public void setDocumentid(String documentid) {
		this.documentid = documentid;
	}

	public String getDocumentname() {
		return documentname;
	}

	public void setDocumentname(String documentname) {
		this.documentname = documentname;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getCompletetime() {
		return completetime;
	}

	public void setCompletetime(String completetime) {
		this.completetime = completetime;
	}

	public String getCategoryName() {
		return categoryName;
	}

	/**
	 * Marks the item as in the loading category. setLoadedCategoryName is applied on success.
	 */
	public void setLoadingCategoryName() {
		this.categoryName = McmDbUtil.TYPE_LOADING;
	}

	public void setLoadedCategoryName() {
		this.categoryName = McmDbUtil.TYPE_LOADED;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public Integer getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(Integer downloadState) {
		this.downloadState = downloadState;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Null-safe, so a row stored without this column reads as 0, meaning "do not open".
	 */
	public int getIsOpen() {
		return isOpen == null ? 0 : isOpen;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public String getOwnAccount() {
		return ownAccount;
	}

	public void setOwnAccount(String ownAccount) {
		this.ownAccount = ownAccount;
	}

	public long getProgressCount() {
		return progressCount == null ? 0 : progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public long getCurrentProgress() {
		return currentProgress == null ? 0 : currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	/**
	 * The total size in bytes once the server has told it, else 0.
	 */
	public int getSizeInByte() {
		// Narrows the long byte total to int; for example 3145728 gives 3145728.
		return (int) getProgressCount();
	}

	public BaseDownloadManager getDownloadFile() {
		return downloadFile;
	}

	/**
	 * Holds the running downloader for this item. DocDownloadCallback clears it when the download
	 * succeeds.
	 */
	public void setDownloadFile(BaseDownloadManager downloadFile) {
		this.downloadFile = downloadFile;
	}
}
