package com.welmerex.common.components.emotion;

import android.content.Context;

import com.welmerex.rtc.ui.widget.msg.EmojiConfigUtil;

/**
 * Turns the emoji tags of a message text, such as "[smile]", into their pictures.
 */
public class Emoparser {
	/** Picture size in dp. */
	private static final int EMOJI_SIZE_DP = 20;
	private static Emoparser instance;
	private final Context mContext;

	private Emoparser(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized Emoparser getInstance(Context context) {
		if (instance == null) {
			instance = new Emoparser(context);
		}
		return instance;
	}

	public CharSequence emoCharsequence(String text) {
		if (text == null) {
			return "";
		}
		return EmojiConfigUtil.getInstance(mContext).getEmojiString(text, EmojiConfigUtil.ALIGN_BOTTOM, EMOJI_SIZE_DP);
	}
}
