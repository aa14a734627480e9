/*
 * Contract for one chat row type: it supplies a view, possibly reusing a passed-in one, binds a
 * message and its list position into a holder, and reports an integer view type.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

import android.view.LayoutInflater;
import android.view.View;

import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;
import com.welmerex.speedtong.im.ui.chatting.holder.BaseHolder;
import com.yuntongxun.ecsdk.ECMessage;

public interface IChattingRow {
	
	public View buildChatView(LayoutInflater inflater, View convertView);
	
	public void buildChattingBaseData(ImChatComponentRelativeLayout context, BaseHolder baseHolder, ECMessage detail, int position);

	public int getChatViewType();

}
