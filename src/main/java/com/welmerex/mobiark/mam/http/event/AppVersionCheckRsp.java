package com.welmerex.mobiark.mam.http.event;

import com.welmerex.mobileark.common.http.BaseResponse;

import org.json.JSONObject;

/** The server's answer to a version check (msgno 1061). */
public class AppVersionCheckRsp extends BaseResponse {

	private String updateFlag;
	private String downloadUrl;
	private String fileSize;
	private String updateScription;

	public AppVersionCheckRsp() {
		msgno = 1061;
	}

	@Override
	protected void initFields(JSONObject json) {
		updateFlag = json.optString("updateflag");
		downloadUrl = json.optString("downloadurl");
		fileSize = json.optString("filesize");
		updateScription = json.optString("updatescription");
	}

	public String getUpdateFlag() {
		return updateFlag;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getUpdateScription() {
		return updateScription;
	}
}
