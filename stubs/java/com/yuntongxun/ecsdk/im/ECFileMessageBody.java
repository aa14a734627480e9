package com.yuntongxun.ecsdk.im;

import com.yuntongxun.ecsdk.ECMessageBody;

/** Stand-in for the closed SDK: a file message's content: a local file, which is sent through the server's media store. */
public class ECFileMessageBody extends ECMessageBody {
	private String fileName;
	private String fileExt;
	private String localUrl;
	private long length;

	public void setFileName(String fileName) { this.fileName = fileName; }
	public String getFileName() { return fileName; }
	public void setFileExt(String fileExt) { this.fileExt = fileExt; }
	public String getFileExt() { return fileExt; }
	public void setLocalUrl(String localUrl) { this.localUrl = localUrl; }
	public String getLocalUrl() { return localUrl; }
	public void setLength(long length) { this.length = length; }
	public long getLength() { return length; }
}
