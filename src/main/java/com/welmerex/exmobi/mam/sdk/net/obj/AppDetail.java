/*
 * Carries the detail view of one application as private fields behind getters and setters, with no
 * logic of its own. It holds the version, description, rating, comments, screenshots, release
 * date, size, update log and download address. Unlike AppDataInfo, the rating here is a float and
 * the screenshots are a list rather than an array.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import java.util.ArrayList;

public class AppDetail {
	
	private String version;
	private String briefdescription;
	/**
	 * Rating as a float; it stays 0 until set.
	 */
	private float starnumber;
	private ArrayList<AppCommentInfo> commentinfos;
	private ArrayList<String> screenshoturls;
	private String releasedate;
	private String filesize;
	private String updatelog;
	private String comments;
	private String downloadurl;
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public String getBriefdescription() {
		return briefdescription;
	}

	public void setBriefdescription(String briefdescription) {
		this.briefdescription = briefdescription;
	}

	public float getStarnumber() {
		return starnumber;
	}

	public void setStarnumber(float starnumber) {
		this.starnumber = starnumber;
	}

	public ArrayList<AppCommentInfo> getCommentinfos() {
		return commentinfos;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show here; setScreenshoturls
	 * does the same.
	 */
	public void setCommentinfos(ArrayList<AppCommentInfo> commentinfos) {
		this.commentinfos = commentinfos;
	}

	public ArrayList<String> getScreenshoturls() {
		return screenshoturls;
	}

	public void setScreenshoturls(ArrayList<String> screenshoturls) {
		this.screenshoturls = screenshoturls;
	}

	public String getReleasedate() {
		return releasedate;
	}

	public void setReleasedate(String releasedate) {
		this.releasedate = releasedate;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getUpdatelog() {
		return updatelog;
	}

	public void setUpdatelog(String updatelog) {
		this.updatelog = updatelog;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	
}
