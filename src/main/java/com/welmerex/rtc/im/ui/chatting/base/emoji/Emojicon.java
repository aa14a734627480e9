package com.welmerex.rtc.im.ui.chatting.base.emoji;

/**
 * One unicode emoji as the text that shows it.
 */
public class Emojicon {
	private final String emoji;

	private Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		return new Emojicon(new String(Character.toChars(codePoint)));
	}

	public static Emojicon fromChar(char ch) {
		return new Emojicon(Character.toString(ch));
	}

	public String getEmoji() {
		return emoji;
	}
}
