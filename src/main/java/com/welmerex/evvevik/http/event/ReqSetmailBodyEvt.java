/*
 * Describes a mail-body upload whose payload is a file on disk rather than XML. getEventXML always
 * yields an empty string, and getFileEntity wraps the file at the given path. The file name and
 * credentials are only stored and exposed through getters.
 */
package com.welmerex.evvevik.http.event;

import java.io.File;

import org.apache.http.entity.FileEntity;

public class ReqSetmailBodyEvt extends ReqMailEvent {
	private String account_ = "";
	private String password_ = "";
	private String mailaccount_ = "";
	private String filename_ = null;
	private String filepath_ = null;

	public String gversion = "V1.1";

	public ReqSetmailBodyEvt(String filename, String filepath, String account,
			String password, String mailaccount) {
		super(ReqMailEvent.SETMAILBODY_EVENT);
		filename_ = filename;
		filepath_ = filepath;
		account_ = account;
		password_ = password;
		mailaccount_ = mailaccount;
	}

	@Override
	public String getEventXML() {
		xmlContent = "";
		return xmlContent;
	}

	@Override
	public FileEntity getFileEntity() {
		FileEntity temp = null;
		File imfile = new File(filepath_);
		if (imfile != null && imfile.exists() && !imfile.isDirectory()) {
			temp = new FileEntity(imfile, "multipart/form-data");
		}
		return temp;
	}

	public String getFilename() {
		return filename_;
	}

	public String getFilepath() {
		return filepath_;
	}

	public String getAccount() {
		return account_;
	}

	public String getPassword() {
		return password_;
	}

	public String getMailaccount() {
		return mailaccount_;
	}

}
