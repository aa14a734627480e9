/*
 * Callback interface with one method that takes no arguments, for a single tap up.
 */
package com.welmerex.speedtong.im.ui.chatting.view;

public interface ListViewonSingleTapUpListenner {
	  abstract void onSingleTapUp();
	}
