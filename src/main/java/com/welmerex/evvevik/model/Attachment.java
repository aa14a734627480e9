/*
 * Holds metadata for one mail attachment: id, owning mail uid, file name, MIME type, size, content
 * URI, download file name and a preview flag. Access goes through plain getters and setters.
 */
package com.welmerex.evvevik.model;

import com.welmerex.evvevik.util.Utils;

public class Attachment{
	private String id;
	/**
	 * Raw size as a long; getMailSizeForShort formats it for display.
	 */
	private long filesize;
	private String filename;
	private String mailuid;
	private String mimetype;
	private String contentUri;
	private String downloadfilename;
	private boolean preview;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getFilesize() {
		return filesize;
	}
	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getMailuid() {
		return mailuid;
	}
	public void setMailuid(String mailuid) {
		this.mailuid = mailuid;
	}
	public String getMimetype() {
		return mimetype;
	}
	public void setMimetype(String mimetype) {
		this.mimetype = mimetype;
	}

	public String getContentUri() {
		return contentUri;
	}
	public void setContentUri(String contentUri) {
		this.contentUri = contentUri;
	}
	public String getDownloadfilename() {
		return downloadfilename;
	}
	public void setDownloadfilename(String downloadfilename) {
		this.downloadfilename = downloadfilename;
	}
	public boolean isPreview() {
		return preview;
	}
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	/**
	 * Delegates to Utils.formatFilelen on the stored filesize, so a size that was never set
	 * formats as zero.
	 */
	public String getMailSizeForShort()
	{
		return Utils.formatFilelen(filesize);
	}
}
