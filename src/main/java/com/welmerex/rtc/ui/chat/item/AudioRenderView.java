/*
 * Builds and binds the chat row of a voice message. createAudioMsgRender inflates a mine or other
 * layout the first time, then reuses the recycled row. It writes the clip length and the unread
 * dot, and sets a tap that fetches the voice through the store and plays it. Finally it lets
 * render set the send-state marks. onFinishInflate runs at inflate time, after the base class has
 * found its avatar and failed mark.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreCallback;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.VoiceContent;
import com.welmerex.rtc.ui.audio.AudioPlayManager;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;

/**
 * Chat row of a voice message: its length; a tap fetches the voice when needed and plays it.
 */
public class AudioRenderView extends BaseMsgRenderView {
	private TextView mLength;
	private View mUnread;

	public AudioRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static View createAudioMsgRender(final MessageAdapter adapter, final IMCommNormalMessage msg, int position,
			View convertView, ViewGroup parent, boolean isMine) {
		AudioRenderView view;
		if (convertView == null) {
			// The layout is looked up by name. A recycled convertView is cast as it is, so it must
			// come from a voice row.
			int resId = ResManager.getInstance().getResourcesIdentifier(
					isMine ? "R.layout.tt_mine_audio_message_item" : "R.layout.tt_other_audio_message_item");
			view = (AudioRenderView) LayoutInflater.from(FHImChatComponentRelativeLayout.act).inflate(resId, parent, false);
			view.isMine = isMine;
			view.setParentView(parent);
			BaseHolder holder = new BaseHolder();
			holder.setPortrait(view.portrait);
			holder.setMessageFailed(view.messageFailed);
			// The holder hands the adapter the avatar and failed mark that onFinishInflate already
			// found.
			view.setTag(holder);
		} else {
			view = (AudioRenderView) convertView;
		}
		final VoiceContent voice = ContentParser.getVoice(msg);
		// Shows the length in seconds followed by a quote mark, so 5 shows as 5 and a quote. A
		// message without voice content shows 0.
		view.mLength.setText((voice == null ? 0 : voice.voicelen) + "\"");
		if (view.mUnread != null) {
			// Only unread voice messages from others show the dot, and the layout may lack the dot
			// view.
			view.mUnread.setVisibility(!isMine && !msg.readed ? View.VISIBLE : View.GONE);
		}
		// Set on every bind so that a recycled row acts on the message it shows now.
		view.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				if (voice == null) {
					return;
				}
				IMStoreService.instance.downloadMedia(voice.hash, voice.filesize, voice.voiceslices,
						new IMStoreCallback.DownloadCallback() {
							public void onFinished(int rst, String filename) {
								// Any result other than 200 only shows a short failure toast; the
								// voice is not played or marked read.
								if (rst != 200) {
									Toast.makeText(v.getContext(), "下载语音失败", Toast.LENGTH_SHORT).show();
									return;
								}
								AudioPlayManager.instance().play(IMStoreService.instance.getMediaStorePath(voice.hash));
								// Marking the message read and refreshing the list hides its
								// unread dot.
								adapter.setAudioMessageIsRead(msg);
								adapter.notifyDataSetChanged();
							}
						});
			}
		});
		view.render(msg, FHImChatComponentRelativeLayout.act);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		// super comes first so the base fields are set before this row's own views are looked up.
		super.onFinishInflate();
		mLength = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.audio_duration"));
		mUnread = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.audio_unread_notify"));
	}
}
