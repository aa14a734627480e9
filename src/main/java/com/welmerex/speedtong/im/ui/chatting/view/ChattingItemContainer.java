package com.welmerex.speedtong.im.ui.chatting.view;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/** The frame of one chat row, holding the row's layout. */
public class ChattingItemContainer extends LinearLayout {
	public ChattingItemContainer(LayoutInflater inflater, int layoutId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(layoutId, this, true);
	}
}
