/*
 * Holds one queued or running document upload as a row of the upload table named by the @Table
 * annotation, and is Serializable so the whole item can be serialized. Identity rests only on
 * folder id, folder type and file path: equals and hashCode use just those three, so two items for
 * the same file in the same folder count as one task whatever their progress, state or times.
 */
package com.welmerex.exmobi.mcm;

import com.welmerex.exmobi.mam.annotation.sqlite.Table;

import java.io.Serializable;

@Table(name = McmDbManager.MCM_TABLE_UPLOAD)
public class DocUploadItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private Long uuid;
	private String folderid;
	private String folderType;
	private String filePath;
	private String fileName;
	private String folderName;

	/**
	 * Size is kept as text, not as a number.
	 */
	private String fileSize;
	private String createtime;
	private String completetime;
	private String ownAccount;
	private String ecid;
	private String categoryName;
	private String md5;
	// 上传的进度
	private Long progressCount = 0L;
	// 定义一个可移动的当前进度
	private int currentProgress = 0;
	// 上传状态:2=上传中,3=暂停,4=失败
	private Integer uploadState = 0;
	
	/**
	 * The default text puts the percent sign before the digits; setPercentage replaces it whole.
	 */
	private String percentage = "%0";

	public Long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(Long progressCount) {
		this.progressCount = progressCount;
	}

	public int getCurrentProgress() {
		return currentProgress;
	}

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public void setCurrentProgress(Integer currentProgress) {
		this.currentProgress = currentProgress;
	}

	public Integer getUploadState() {
		return uploadState;
	}

	public void setUploadState(Integer uploadState) {
		this.uploadState = uploadState;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	@Override
	public String toString() {
		return "DocUploadItem [folderid=" + folderid + ", folderType="
				+ folderType + ", filePath=" + filePath + "]";
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public Long getUuid() {
		return uuid;
	}

	public void setUuid(Long uuid) {
		this.uuid = uuid;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setLoadingCategoryName() {

		// Same "loading" text that the upload callback changes to "loaded" in the database once a
		// file finishes.
		this.categoryName = "loading";
	}

	public void setLoadedCategoryName() {

		this.categoryName = "loaded";
	}

	public String getOwnAccount() {
		return ownAccount;
	}

	public void setOwnAccount(String ownAccount) {
		this.ownAccount = ownAccount;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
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

	public String getFolderid() {
		return folderid;
	}

	public void setFolderid(String folderid) {
		this.folderid = folderid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getEcid() {
		return ecid;
	}

	public void setEcid(String ecid) {
		this.ecid = ecid;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFolderType() {
		return folderType;
	}

	public void setFolderType(String folderType) {
		this.folderType = folderType;
	}

	@Override
	public boolean equals(Object o) {
				// Any object that is not a DocUploadItem, null included, gives false; otherwise
				// the other item's getters are called, so its folder id, folder type and file path
				// must be non-null.
				if (o instanceof DocUploadItem){
					DocUploadItem docUpItem = (DocUploadItem) o ;
						if ( docUpItem.getFolderid().equals(this.folderid) && docUpItem.getFolderType().equals(this.folderType)&& docUpItem.getFilePath().equals(this.filePath))
							return true;
				}
				return false;
	};
	@Override
	public int hashCode() {
				// Null fields hash as 0 and the three hashes are combined with 31, e.g. hashes a,
				// b, c give (31*a + b)*31 + c = 961a + 31b + c.
				int result = folderid == null ? 0 : folderid.hashCode();
				result = 31 * result + (folderType == null ? 0 : folderType.hashCode());
				result = 31 * result + (filePath == null ? 0 : filePath.hashCode());
				return result;
	};
}
