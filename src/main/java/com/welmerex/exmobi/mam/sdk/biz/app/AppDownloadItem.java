/*
 * Serializable bean for one app download, mapped to the mobark_appdownload table. The download
 * callback writes progress, size, state and uuid into it and stores it by appid_. apptype codes
 * "1", "2" and "4" select the Exmobi, Android and HTML5 paths. Two items count as equal when both
 * appid_ and apptype match.
 */
package com.welmerex.exmobi.mam.sdk.biz.app;

import com.welmerex.exmobi.mam.annotation.sqlite.Table;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;

import java.io.Serializable;

@Table(name = "mobark_appdownload")
public class AppDownloadItem implements Serializable {
	private static final long serialVersionUID = 8091238077736144186L;
	private String type_;
	private String appid_;
	private String name_;
	private String version_;
	private int appSize_;
	private String appSizeDescription_;
	private String defaultSrc_;
	private String downloadurl;
	private String apprule;
	/**
	 * Defaults to "1", so an item whose type is never set takes the Exmobi install path.
	 */
	private String apptype = "1";
	private String apppackage;
	private long progressCount = 0;
	private long currentProgress = 0;
	private int downloadState = 0;
	private String fileSize;
	/**
	 * Starts as "%0", while progress updates write the number first, such as "25%".
	 */
	private String percentage = "%0";
	/**
	 * Handle to the running transfer; onFailure calls stopDownload on it when present.
	 */
	private DownloadFile downloadFile;
	/**
	 * Start time in milliseconds; the setter takes a boxed Long, so passing null throws
	 * NullPointerException on unboxing.
	 */
	private long uuid;
	private String filePath;
	/**
	 * isInstall() is true only for 1, while the install check in the callback accepts any nonzero
	 * value.
	 */
	private int isInstall = 0;
	/**
	 * Holds an AppDataInfo.INSTALL_STATE ordinal and is compared with ordinals, so reordering that
	 * enum changes what stored values mean.
	 */
	private int install_state = 0;
	/**
	 * Defaults to a full update; a gettype response header of "1" switches it to ADD.
	 */
	private int update_State = AppDataInfo.UPDATE_STATE.ALL.ordinal();

	/**
	 * Only the argument's appid_ and apptype are checked for emptiness; if either is empty the
	 * result is false, even for the same object.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof AppDownloadItem) {
			AppDownloadItem ad = (AppDownloadItem) o;
			if (StringUtils.isNotEmpty(ad.appid_) && StringUtils.isNotEmpty(ad.apptype)) {
				if (ad.appid_.equals(appid_)
						&& ad.apptype.equals(apptype)) {
					result = true;
				}
			}
		}

		return result;
	}

	public String getType_() {
		return type_;
	}

	public void setType_(String type_) {
		this.type_ = type_;
	}

	public String getAppid_() {
		return appid_;
	}

	public void setAppid_(String appid_) {
		this.appid_ = appid_;
	}

	public String getName_() {
		return name_;
	}

	public void setName_(String name_) {
		this.name_ = name_;
	}

	public String getVersion_() {
		return version_;
	}

	public void setVersion_(String version_) {
		this.version_ = version_;
	}

	public int getAppSize_() {
		return appSize_;
	}

	public void setAppSize_(int appSize_) {
		this.appSize_ = appSize_;
	}

	public String getAppSizeDescription_() {
		return appSizeDescription_;
	}

	public void setAppSizeDescription_(String appSizeDescription_) {
		this.appSizeDescription_ = appSizeDescription_;
	}

	public String getDefaultSrc_() {
		return defaultSrc_;
	}

	public void setDefaultSrc_(String defaultSrc_) {
		this.defaultSrc_ = defaultSrc_;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public String getApprule() {
		return apprule;
	}

	public void setApprule(String apprule) {
		this.apprule = apprule;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getApppackage() {
		return apppackage;
	}

	public void setApppackage(String apppackage) {
		this.apppackage = apppackage;
	}

	public long getProgressCount() {
		return progressCount;
	}

	public void setProgressCount(long progressCount) {
		this.progressCount = progressCount;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public void setCurrentProgress(long currentProgress) {
		this.currentProgress = currentProgress;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public DownloadFile getDownloadFile() {
		return downloadFile;
	}

	public void setDownloadFile(DownloadFile downloadFile) {
		this.downloadFile = downloadFile;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public long getUuid() {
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

	public int getIsInstall() {
		return isInstall;
	}

	public void setIsInstall(int isInstall) {
		this.isInstall = isInstall;
	}

	public boolean isInstall() {
		return this.isInstall == 1;

	}

	public int getInstall_state() {
		return install_state;
	}

	public void setInstall_state(int install_state) {
		this.install_state = install_state;
	}

	public int getUpdate_State() {
		return update_State;
	}

	public void setUpdate_State(int update_State) {
		this.update_State = update_State;
	}

	/**
	 * True when install_state equals the UPDATE ordinal.
	 */
	public boolean isExmobiUpdate() {
		return install_state == AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
	}
	
	public boolean isExmobi(){
		return apptype != null && "1".equals(apptype);
	}
	
	public boolean isAndroid(){
		return apptype != null && "2".equals(apptype);
	}

	public boolean isHtml5(){
		return apptype != null && "4".equals(apptype);
	}

	/**
	 * Third-party marking uses type_ "1", which setThirdDownload sets.
	 */
	public boolean isThirdDownload(){
		return StringUtils.isNotEmpty(type_) && "1".equals(type_);
	}

	public void setThirdDownload(){
		type_ = "1";
	}
	
	
}
