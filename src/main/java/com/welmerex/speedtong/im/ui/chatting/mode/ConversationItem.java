/*
 * Holds two public CharSequence fields that are read and written directly, without accessors.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

public class ConversationItem {

	public CharSequence mUsername;

	public CharSequence mTimeDescribe;
}
