package com.welmerex.rtc.ui.chat.item.holder;

import android.view.View;
import android.widget.ImageView;

/**
 * The views of a chat row that the adapter binds after rendering: avatar and failed-send mark.
 */
public class BaseHolder {
	private ImageView portrait;
	private View messageFailed;

	public void setPortrait(ImageView portrait) {
		this.portrait = portrait;
	}

	public void setMessageFailed(View messageFailed) {
		this.messageFailed = messageFailed;
	}

	public ImageView getChattingAvatar() {
		return portrait;
	}

	public View getMessageFailed() {
		return messageFailed;
	}
}
