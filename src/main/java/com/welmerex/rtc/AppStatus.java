package com.welmerex.rtc;

/**
 * Which chat is in front, so its messages need no notification.
 */
public class AppStatus {
	public static AppStatus instance = new AppStatus();

	private boolean mChatActivityOnTop;
	private String mCurrentSessionKey;

	public boolean isChatActivityOnTop() {
		return mChatActivityOnTop;
	}

	public String getCurrentSessionKey() {
		return mCurrentSessionKey;
	}

	public void setChatActivityOnTop(boolean onTop, String sessionKey) {
		mChatActivityOnTop = onTop;
		mCurrentSessionKey = sessionKey;
	}
}
