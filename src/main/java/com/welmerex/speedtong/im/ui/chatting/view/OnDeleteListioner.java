/*
 * Callback interface asking whether a position may be deleted, plus a no-argument onBack.
 */
package com.welmerex.speedtong.im.ui.chatting.view;

public interface OnDeleteListioner {
	public boolean isCandelete(int position);
	public void onBack();
}
