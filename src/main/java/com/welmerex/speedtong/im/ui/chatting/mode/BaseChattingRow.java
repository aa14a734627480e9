/*
 * Base for chat list rows. buildChattingBaseData fills the parts every row may have, which are the
 * time label and the sender's avatar with its tap handler. It then passes the same arguments to
 * the subclass's buildChattingData for the row's own content. Subclasses also supply the context
 * menu, and can call getMsgStateResId to show a sent message's progress or failure. Each part is
 * set only when the holder has that view, so layouts without a time or an avatar still work.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

import android.view.ContextMenu;
import android.view.View;

import com.welmerex.speedtong.im.common.utils.DateUtil;
import com.welmerex.speedtong.im.ui.chatting.holder.BaseHolder;
import com.welmerex.speedtong.im.ui.contact.ContactLogic;
import com.yuntongxun.ecsdk.ECMessage;
import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;

/** A chat row: the parts all rows share (time, avatar, send state), then the row's own content. */
public abstract class BaseChattingRow implements IChattingRow {

	/**
	 * The view type given at construction; MessageRow passes it on to the holder it creates.
	 */
	protected final int mRowType;

	public BaseChattingRow(int rowType) {
		mRowType = rowType;
	}

	@Override
	public void buildChattingBaseData(final ImChatComponentRelativeLayout context, BaseHolder holder, ECMessage detail, int position) {
		if (holder.getTimeTextView() != null) {
			holder.getTimeTextView().setText(DateUtil.getDateString(detail.getMsgTime(), 2));
		}
		if (holder.getChattingAvatar() != null) {
			// onClickIcon receives !mine, so it is true for the avatar of a received message and
			// false for the user's own.
			final boolean mine = detail.getDirection() == ECMessage.Direction.SEND;
			final String who = detail.getForm();
			ContactLogic.showAvatar(who, holder.getChattingAvatar());
			holder.getChattingAvatar().setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					context.onClickIcon(who, !mine);
				}
			});
		}
		buildChattingData(context, holder, detail, position);
	}

	/** Shows a sent message's state: a spinner while sending, the resend icon after a failure. */
	protected void getMsgStateResId(int position, BaseHolder holder, ECMessage msg, View.OnClickListener click) {
		ECMessage.MessageStatus s = msg.getMsgStatus();
		if (holder.getProgress() != null) {
			holder.getProgress().setVisibility(s == ECMessage.MessageStatus.SENDING ? View.VISIBLE : View.GONE);
		}
		if (holder.getMessageFailed() != null) {
			holder.getMessageFailed().setVisibility(s == ECMessage.MessageStatus.FAILED ? View.VISIBLE : View.GONE);
			// The tag carries the message and the row position, so the shared listener knows which
			// message to resend. It is set even while the icon is hidden.
			holder.getMessageFailed().setTag(ViewHolderTag.createTag(msg, ViewHolderTag.TAG_RESEND, position));
			holder.getMessageFailed().setOnClickListener(click);
		}
	}

	public abstract void buildChattingData(ImChatComponentRelativeLayout context, BaseHolder baseHolder, ECMessage detail, int position);

	public abstract boolean onCreateRowContextMenu(ContextMenu contextMenu, View targetView, ECMessage detail);
}
