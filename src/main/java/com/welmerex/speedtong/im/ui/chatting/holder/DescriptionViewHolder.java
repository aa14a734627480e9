/*
 * Adds the content views of a chat row to BaseHolder's shared ones. It runs the base lookup first,
 * then finds text, picture and call views by name. A view missing from a given row's layout is
 * left null.
 */
package com.welmerex.speedtong.im.ui.chatting.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** A chat row's content views: text, picture, and the call icon of call records. */
public class DescriptionViewHolder extends BaseHolder {
	private TextView descTv;
	private ImageView contentIv;
	private ImageView callIv;
	private View callLayout;

	public DescriptionViewHolder(int type) {
		super(type);
	}

	@Override
	public BaseHolder initBaseHolder(View view, boolean send) {
		// Fills the time, avatar and send-state views first, so one call sets up the whole holder.
		super.initBaseHolder(view, send);
		descTv = (TextView) view.findViewById(id("implugin_chatting_content_tv"));
		contentIv = (ImageView) view.findViewById(id("implugin_chatting_content_iv"));
		callIv = (ImageView) view.findViewById(id("implugin_chatting_call_iv"));
		callLayout = view.findViewById(id("implugin_chatting_call_ly"));
		return this;
	}

	/**
	 * Each getter may return null on rows whose layout lacks that view, for example the call views
	 * on plain messages.
	 */
	public TextView getDescTextView() { return descTv; }
	public ImageView getContentImageView() { return contentIv; }
	public ImageView getCallImageView() { return callIv; }
	public View getCallLayout() { return callLayout; }
}
