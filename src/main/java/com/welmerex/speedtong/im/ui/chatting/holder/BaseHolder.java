/*
 * Holds the views shared by chat rows, found by resource name through ResManager. initBaseHolder
 * must run on a row's view before any getter returns a view.
 */
package com.welmerex.speedtong.im.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenvinex.ImComponent.stub.ResManager;

/** The views every chat row has: time, avatar and, on sent rows, the send state. */
public class BaseHolder {
	protected final int mType;
	private TextView timeTv;
	private ImageView avatar;
	private View failed;
	private ProgressBar progress;

	public BaseHolder(int type) {
		mType = type;
	}

	/**
	 * Names are given without the R.id. prefix, which is added here.
	 */
	protected static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier("R.id." + name);
	}

	public BaseHolder initBaseHolder(View view, boolean send) {
		timeTv = (TextView) view.findViewById(id("implugin_chatting_time_tv"));
		avatar = (ImageView) view.findViewById(id("implugin_chatting_avatar_iv"));
		// Received rows never look up the failed icon or progress bar, so those getters return
		// null for them.
		if (send) {
			failed = view.findViewById(id("implugin_chatting_state_iv"));
			progress = (ProgressBar) view.findViewById(id("implugin_chatting_progress"));
		}
		return this;
	}

	/**
	 * Each getter returns null until initBaseHolder runs, and also when the layout lacks that
	 * view.
	 */
	public TextView getTimeTextView() { return timeTv; }
	public ImageView getChattingAvatar() { return avatar; }
	public View getMessageFailed() { return failed; }
	public ProgressBar getProgress() { return progress; }
}
