/*
 * Channel search results: always in description mode, with subscribed channels marked in the first
 * line.
 */
package com.welmerex.exmobi.mam.ui.adapter.channel;

import android.content.Context;

import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;

/**
 * 频道搜索结果：频道名与说明，已订阅的标“已订阅”
 */
public class ChannelSearchListAdapter extends ChannelListAdapter {

	private String userInput;

	public ChannelSearchListAdapter(Context context) {
		// Starts with an empty list and description mode; results come in through setData.
		super(context, null, true);
	}

	/** 记下用户输入的关键字 */
	public void setUserInput(String userInput) {
		this.userInput = userInput;
	}

	@Override
	protected String[] rowText(CMSChannelInfo info) {
		String[] text = super.rowText(info);
		// Only the exact string "1" counts as subscribed; null or other values leave the name
		// unmarked.
		if ("1".equals(info.isAttention)) {
			text[0] = text[0] + "  已订阅";
		}
		return text;
	}
}
