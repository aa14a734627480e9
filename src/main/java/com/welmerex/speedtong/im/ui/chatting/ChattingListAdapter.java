/*
 * Holds the open chat's messages in memory and draws each one with one of four row builders. It
 * picks the builder by whether the message is a call and whether it was sent or received. Rows
 * attach a shared click listener; the listener reads the ViewHolderTag on the clicked view and
 * then resends a message, opens the image gallery, plays voice or previews a file. Only one voice
 * MediaPlayer exists at a time. onPause and onDestory release it, and those calls must come from
 * the host's lifecycle.
 */
package com.welmerex.speedtong.im.ui.chatting;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.storage.ImgInfoSqlManager;
import com.welmerex.speedtong.im.ui.chatting.holder.BaseHolder;
import com.welmerex.speedtong.im.ui.chatting.mode.CallRxRow;
import com.welmerex.speedtong.im.ui.chatting.mode.CallTxRow;
import com.welmerex.speedtong.im.ui.chatting.mode.ChattingRowType;
import com.welmerex.speedtong.im.ui.chatting.mode.IChattingRow;
import com.welmerex.speedtong.im.ui.chatting.mode.MessageRow;
import com.welmerex.speedtong.im.ui.chatting.mode.ViewHolderTag;
import com.welmerex.speedtong.im.ui.chatting.view.ViewImageInfo;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;

import java.util.ArrayList;
import java.util.List;

/** The messages of the open chat, oldest first, each drawn by the row of its kind. */
public class ChattingListAdapter extends BaseAdapter {

	private final ImChatComponentRelativeLayout mContext;
	/**
	 * Message order is the display order: older pages are inserted at the front, and new or pushed
	 * messages at the back.
	 */
	private final ArrayList<ECMessage> mData = new ArrayList<ECMessage>();
	/**
	 * Indexed by ChattingRowType ordinal, so a view type number is also the slot of the row that
	 * draws it.
	 */
	private final IChattingRow[] mRows;
	private MediaPlayer mPlayer;

	private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Views without a ViewHolderTag are ignored.
			if (!(v.getTag() instanceof ViewHolderTag)) {
				return;
			}
			ViewHolderTag tag = (ViewHolderTag) v.getTag();
			ECMessage msg = tag.detail;
			switch (tag.type) {
			case ViewHolderTag.TAG_RESEND:
				mContext.doResendMsgRetryTips(msg, tag.position);
				break;
			case ViewHolderTag.TAG_IMAGE:
				showImages(msg);
				break;
			case ViewHolderTag.TAG_VOICE:
				// Voice and file tags assume the message body is an ECFileMessageBody and use its
				// local file path.
				playVoice(((ECFileMessageBody) msg.getBody()).getLocalUrl());
				break;
			case ViewHolderTag.TAG_FILE:
				CCPAppManager.doViewFilePrevieIntent(mContext.getContext(), ((ECFileMessageBody) msg.getBody()).getLocalUrl());
				break;
			default:
				break;
			}
		}
	};

	public ChattingListAdapter(ImChatComponentRelativeLayout context) {
		mContext = context;
		mRows = new IChattingRow[ChattingRowType.values().length];
		mRows[ChattingRowType.MESSAGE_ROW_RECEIVED.ordinal()] = new MessageRow(ChattingRowType.MESSAGE_ROW_RECEIVED.ordinal(), false);
		mRows[ChattingRowType.MESSAGE_ROW_TO.ordinal()] = new MessageRow(ChattingRowType.MESSAGE_ROW_TO.ordinal(), true);
		mRows[ChattingRowType.CALL_ROW_RECEIVED.ordinal()] = new CallRxRow(ChattingRowType.CALL_ROW_RECEIVED.ordinal());
		mRows[ChattingRowType.CALL_ROW_TO.ordinal()] = new CallTxRow(ChattingRowType.CALL_ROW_TO.ordinal());
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must, as it must after clearData.
	 */
	public void setData(List<ECMessage> list) {
		mData.clear();
		if (list != null) {
			mData.addAll(list);
		}
	}

	/** Adds a new message at the end. */
	public void insertData(ECMessage msg) {
		mData.add(msg);
		notifyDataSetChanged();
	}

	/** Adds older messages in front. */
	public void insertDataArrays(List<ECMessage> msgs) {
		if (msgs != null && !msgs.isEmpty()) {
			mData.addAll(0, msgs);
			notifyDataSetChanged();
		}
	}

	/** Adds pushed messages at the end. */
	public void insertDataArraysAfter(List<ECMessage> msgs) {
		if (msgs != null && !msgs.isEmpty()) {
			mData.addAll(msgs);
			notifyDataSetChanged();
		}
	}

	public void removeMsg(ECMessage msg) {
		for (int i = 0; i < mData.size(); i++) {
			// Matches by message id and removes only the first match; the list is redrawn even if
			// nothing matched.
			if (mData.get(i).getMsgId().equals(msg.getMsgId())) {
				mData.remove(i);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void clearData() {
		mData.clear();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ECMessage getItem(int position) {
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mRows.length;
	}

	@Override
	public int getItemViewType(int position) {
		// Calls: sent gives CALL_ROW_TO, received gives CALL_ROW_RECEIVED. Every other type is a
		// message row split the same way.
		ECMessage msg = mData.get(position);
		boolean send = msg.getDirection() == ECMessage.Direction.SEND;
		if (msg.getType() == ECMessage.Type.CALL) {
			return send ? ChattingRowType.CALL_ROW_TO.ordinal() : ChattingRowType.CALL_ROW_RECEIVED.ordinal();
		}
		return send ? ChattingRowType.MESSAGE_ROW_TO.ordinal() : ChattingRowType.MESSAGE_ROW_RECEIVED.ordinal();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IChattingRow row = mRows[getItemViewType(position)];
		// The row reuses convertView when it can. The holder it stores as the view tag is then
		// filled with this message.
		View view = row.buildChatView(LayoutInflater.from(mContext.getContext()), convertView);
		row.buildChattingBaseData(mContext, (BaseHolder) view.getTag(), mData.get(position), position);
		return view;
	}

	private void showImages(ECMessage msg) {
		// Turns the session into its local thread id, then lists that thread's image message ids
		// and their stored pictures.
		long thread = ConversationSqlManager.querySessionIdForBySessionId(msg.getSessionId());
		ArrayList<ViewImageInfo> images = (ArrayList<ViewImageInfo>) ImgInfoSqlManager.getInstance()
				.getViewImageInfos(IMessageSqlManager.getImageMessageIdSession(thread));
		int index = 0;
		// The gallery opens at the last entry whose id matches the tapped message, or at 0 if none
		// match.
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i).getMsgLocalId().equals(msg.getMsgId())) {
				index = i;
			}
		}
		CCPAppManager.startChattingImageViewAction(mContext.getContext(), index, images);
	}

	private void playVoice(String path) {
		// Releases any voice already playing, so a new tap replaces it instead of overlapping.
		onPause();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(path);
			// prepare is synchronous and blocks the calling thread until the file is ready. Any
			// failure is only printed, and the player stays assigned until the next onPause
			// releases it.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onResume() {
	}

	/** Stops a playing voice message. */
	public void onPause() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	public void onDestory() {
		onPause();
	}
}
