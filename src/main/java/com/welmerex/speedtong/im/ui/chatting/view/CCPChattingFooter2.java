package com.welmerex.speedtong.im.ui.chatting.view;

/** The chat footer's events (text, voice recording, emoji, edit mode) that the chat screen handles. */
public class CCPChattingFooter2 {

	public interface OnChattingFooterLinstener {
		void OnVoiceRcdInitReuqest();

		void OnVoiceRcdStartRequest();

		void OnVoiceRcdCancelRequest();

		void OnVoiceRcdStopRequest();

		void OnSendTextMessageRequest(CharSequence text);

		void OnUpdateTextOutBoxRequest(CharSequence text);

		void OnSendCustomEmojiRequest(int emojiid, String text);

		void OnEmojiDelRequest();

		void OnInEditMode();

		void onPause();

		void onResume();

		void release();
	}
}
