/*
 * Builds and fills the chat row for text, image, voice and file messages, with one instance per
 * direction. mSend picks the sent or received layout, the view type, and whether the send state is
 * shown. buildChatView inflates a layout only when no recycled view is given, and stores its
 * holder as the view's tag. buildChattingData then resets the shared views and fills them by
 * message type. It tags tappable parts with ViewHolderTag so the adapter's single listener can
 * tell them apart.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

import android.graphics.BitmapFactory;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.speedtong.im.ui.chatting.holder.BaseHolder;
import com.welmerex.speedtong.im.ui.chatting.holder.DescriptionViewHolder;
import com.welmerex.speedtong.im.ui.chatting.view.ChattingItemContainer;
import com.welmerex.speedtong.ui.widget.msg.EmojiConfigUtil;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;
import com.zenvinex.ImComponent.stub.ResManager;

/**
 * Chat row of a text, image, voice or file message, received or sent. Image, voice and file are
 * tapped through the adapter's shared listener.
 */
public class MessageRow extends BaseChattingRow {

	/**
	 * True for rows of messages this user sent; chooses the "_to" layout and the MESSAGE_ROW_TO
	 * view type.
	 */
	private final boolean mSend;

	public MessageRow(int rowType, boolean send) {
		super(rowType);
		mSend = send;
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater, ResManager.getInstance().getResourcesIdentifier(
					mSend ? "R.layout.implugin_chatting_item_to" : "R.layout.implugin_chatting_item_from"));
			// The holder is made once per inflated view. A recycled convertView keeps the holder
			// it got here, which buildChattingData casts back to DescriptionViewHolder.
			convertView.setTag(new DescriptionViewHolder(mRowType).initBaseHolder(convertView, mSend));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(ImChatComponentRelativeLayout context, BaseHolder baseHolder, ECMessage detail, int position) {
		DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;
		View.OnClickListener click = context.getChattingAdapter().getOnClickListener();
		// A recycled view may come from an earlier image, voice or file row. So the listener and
		// both visibilities are reset before the type branch sets them again.
		holder.getDescTextView().setOnClickListener(null);
		holder.getDescTextView().setVisibility(View.VISIBLE);
		holder.getContentImageView().setVisibility(View.GONE);
		switch (detail.getType()) {
		case TXT:
			String text = ((ECTextMessageBody) detail.getBody()).getMessage();
			holder.getDescTextView().setText(EmojiConfigUtil.getInstance(context.getContext()).getEmojiString(text,
					EmojiConfigUtil.ALIGN_BOTTOM, (int) holder.getDescTextView().getTextSize()));
			break;
		case IMAGE:
			holder.getDescTextView().setVisibility(View.GONE);
			holder.getContentImageView().setVisibility(View.VISIBLE);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, which is one sixteenth of the pixels,
			// to keep the thumbnail small.
			o.inSampleSize = 4;
			holder.getContentImageView().setImageBitmap(
					BitmapFactory.decodeFile(((ECFileMessageBody) detail.getBody()).getLocalUrl(), o));
			holder.getContentImageView().setTag(ViewHolderTag.createTag(detail, ViewHolderTag.TAG_IMAGE, position));
			holder.getContentImageView().setOnClickListener(click);
			break;
		case VOICE:
			holder.getDescTextView().setText("[语音] " + ((ECVoiceMessageBody) detail.getBody()).getDuration() + "\"");
			holder.getDescTextView().setTag(ViewHolderTag.createTag(detail, ViewHolderTag.TAG_VOICE, position));
			holder.getDescTextView().setOnClickListener(click);
			break;
		// Every type other than text, image and voice is read as a file body, so such messages
		// must carry an ECFileMessageBody for this cast.
		default:
			holder.getDescTextView().setText("[文件] " + ((ECFileMessageBody) detail.getBody()).getFileName());
			holder.getDescTextView().setTag(ViewHolderTag.createTag(detail, ViewHolderTag.TAG_FILE, position));
			holder.getDescTextView().setOnClickListener(click);
			break;
		}
		if (mSend) {
			getMsgStateResId(position, holder, detail, click);
		}
	}

	@Override
	public int getChatViewType() {
		return mSend ? ChattingRowType.MESSAGE_ROW_TO.ordinal() : ChattingRowType.MESSAGE_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu, View targetView, ECMessage detail) {
		return false;
	}
}
