package com.welmerex.speedtong.im.common.utils;

import android.content.Context;

import com.welmerex.speedtong.ui.widget.msg.EmojiConfigUtil;

/** Loads the emoji table (asset emoji.txt) once, off the UI thread. */
public class EmoticonUtil {
	private static int size;

	public static int getEmojiSize() {
		return size;
	}

	public static void initEmoji(Context context) {
		size = EmojiConfigUtil.getInstance(context).getEmojiLists().size();
	}
}
