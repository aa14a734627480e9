package com.welmerex.speedtong.im.ui.chatting;

import java.io.Serializable;

/** One picture to show on its own: its message's id and its path. */
public class ImageMsgInfoEntry implements Serializable {
	public final String msgId;
	public final String picPath;

	public ImageMsgInfoEntry(String msgId, String picPath) {
		this.msgId = msgId;
		this.picPath = picPath;
	}
}
