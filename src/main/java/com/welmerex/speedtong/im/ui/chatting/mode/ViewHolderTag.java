package com.welmerex.speedtong.im.ui.chatting.mode;

import com.yuntongxun.ecsdk.ECMessage;

/** Tag of a tappable part of a chat row: the message, what was tapped and the row. */
public class ViewHolderTag {
	public static final int TAG_IMAGE = 1;
	public static final int TAG_VOICE = 2;
	public static final int TAG_FILE = 3;
	public static final int TAG_RESEND = 4;
	public static final int TAG_CALL = 6;

	public ECMessage detail;
	public int type;
	public int position;

	public static ViewHolderTag createTag(ECMessage detail, int type, int position) {
		ViewHolderTag tag = new ViewHolderTag();
		tag.detail = detail;
		tag.type = type;
		tag.position = position;
		return tag;
	}
}
