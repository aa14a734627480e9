/*
 * Shows one row per conversation from ConversationSqlManager's cursor. It requeries whenever
 * CCPListAdapter passes on a change, then tells the host list to refresh its unread counts.
 * getView fills a recycled or inflated row, with views resolved by name through ResManager. It
 * wires a delete button that asks the host to delete the row's conversation.
 */
package com.welmerex.speedtong.im.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.speedtong.im.SdkIMEngine;
import com.welmerex.speedtong.im.common.utils.DateUtil;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.ui.chatting.mode.Conversation;
import com.welmerex.speedtong.im.ui.chatting.view.OnDeleteListioner;
import com.welmerex.speedtong.im.ui.contact.ContactLogic;
import com.zenvinex.ImComponent.stub.ResManager;

/** The conversation list: name, last text, time and unread count, newest first. */
public class ConversationAdapter extends CCPListAdapter<Conversation> {

	private final OnListAdapterCallBackListener mCallBack;
	private OnDeleteListioner mDeleteListener;

	public ConversationAdapter(Context context, OnListAdapterCallBackListener callBack) {
		// An empty Conversation is passed as the template item; getItem ignores it and builds a
		// new one for each row.
		super(context, new Conversation());
		mCallBack = callBack;
	}

	public void setOnDeleteListioner(OnDeleteListioner l) {
		mDeleteListener = l;
	}

	@Override
	protected void initCursor() {
		// Called from the base constructor while mCallBack is still null, so the first query does
		// not fire OnUpdateMsgUnreadCounts.
		notifyChange();
	}

	@Override
	protected Conversation getItem(Conversation t, Cursor cursor) {
		Conversation c = new Conversation();
		c.setCursor(cursor);
		return c;
	}

	@Override
	protected void notifyChange() {
		// setCursor closes the previous cursor, so items read from it must not be kept across a
		// requery.
		setCursor(ConversationSqlManager.getConversationCursor());
		notifyDataSetChanged();
		if (mCallBack != null) {
			mCallBack.OnUpdateMsgUnreadCounts();
		}
	}

	/** Requeries the list and tells the host the new unread count. */
	public void notifyIMDataChange() {
		notifyChange();
		SdkIMEngine.notifyUnReadNumChange();
	}

	public void release() {
		closeCursor();
	}

	/**
	 * Resolves a resource name such as R.layout.x or R.id.x to its id at runtime.
	 */
	private static int id(String name) {
		return ResManager.getInstance().getResourcesIdentifier(name);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = View.inflate(mContext, id("R.layout.implugin_conversation_item"), null);
		}
		// Each call gives a new Conversation read from the row at this position.
		final Conversation c = (Conversation) getItem(position);
		((TextView) view.findViewById(id("R.id.implugin_conv_name"))).setText(c.getUsername());
		((TextView) view.findViewById(id("R.id.implugin_conv_content"))).setText(c.getContent());
		((TextView) view.findViewById(id("R.id.implugin_conv_time"))).setText(DateUtil.getDateString(c.getDateTime(), 2));
		TextView unread = (TextView) view.findViewById(id("R.id.implugin_conv_unread"));
		unread.setText(String.valueOf(c.getUnreadCount()));
		// The count label is hidden when there are no unread messages.
		unread.setVisibility(c.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
		ContactLogic.showAvatar(c.getSessionId(), (ImageView) view.findViewById(id("R.id.implugin_conv_avatar")));
		View delete = view.findViewById(id("R.id.implugin_conv_delete_btn"));
		// The delete button starts hidden for every bound row, including recycled ones.
		delete.setVisibility(View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletion needs a host callback. If a delete listener is set, it must also allow
				// this position; with no listener, any row can be deleted.
				if (mCallBack != null && (mDeleteListener == null || mDeleteListener.isCandelete(position))) {
					mCallBack.onDeleteItem(c);
				}
			}
		});
		return view;
	}
}
