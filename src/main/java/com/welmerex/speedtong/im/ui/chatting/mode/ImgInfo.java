package com.welmerex.speedtong.im.ui.chatting.mode;

/** The picture of an image message: its name in the image folder and the message's id. */
public class ImgInfo {
	private final String bigImgPath;
	private final boolean gif;
	private String msglocalid;

	public ImgInfo(String bigImgPath, boolean gif) {
		this.bigImgPath = bigImgPath;
		this.gif = gif;
	}

	public String getBigImgPath() { return bigImgPath; }
	public boolean isGif() { return gif; }
	public String getMsglocalid() { return msglocalid; }
	public void setMsglocalid(String msglocalid) { this.msglocalid = msglocalid; }
}
