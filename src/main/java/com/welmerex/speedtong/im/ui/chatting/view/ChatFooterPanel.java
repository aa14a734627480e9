package com.welmerex.speedtong.im.ui.chatting.view;

import android.content.Context;
import android.widget.LinearLayout;

/** The panel under the chat input (emoji and more); the chat widget in widget.msg draws its own. */
public abstract class ChatFooterPanel extends LinearLayout {
	public ChatFooterPanel(Context context) {
		super(context);
	}
}
