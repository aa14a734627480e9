package com.welmerex.speedtong.im.ui.chatting.mode;

/** The kinds of chat rows; the ordinal is the list's view type. */
public enum ChattingRowType {
	MESSAGE_ROW_RECEIVED, MESSAGE_ROW_TO, CALL_ROW_RECEIVED, CALL_ROW_TO
}
