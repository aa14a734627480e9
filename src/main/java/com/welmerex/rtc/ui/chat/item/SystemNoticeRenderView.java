/*
 * Renders a system notice row as a single centred text line showing the message content.
 * createNoticeRender reuses a recycled row or inflates a new one, then sets the text.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.ui.chat.MessageAdapter;

public class SystemNoticeRenderView extends LinearLayout {
	private TextView time_title;

	public SystemNoticeRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static SystemNoticeRenderView inflater(Context context,
			ViewGroup viewGroup) {
		// The layout root must be a SystemNoticeRenderView or the cast fails.
		int resId = ResManager.getInstance()
				.getResourcesIdentifier("R.layout.tt_message_systemnotice");
		SystemNoticeRenderView timeRenderView = (SystemNoticeRenderView) LayoutInflater
				.from(context).inflate(resId, viewGroup, false);
		return timeRenderView;
	}

	public static View createNoticeRender(MessageAdapter adapter, IMCommNormalMessage msg,
			int position, View convertView,ViewGroup viewGroup) {
		SystemNoticeRenderView timeRenderView;
		// Only a missing convertView needs a context for inflation; a recycled one is cast
		// directly and must have come from this layout.
		if (convertView == null) {
			Context context  = adapter.getContext().getContext();
			context = FHImChatComponentRelativeLayout.act;
			timeRenderView = inflater(context, viewGroup);
		} else {
			timeRenderView = (SystemNoticeRenderView) convertView;
		}
		timeRenderView.setContent(msg.content);
		return timeRenderView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Bound once per inflation, so setContent can only be called after onFinishInflate.
		time_title = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.time_title"));
	}

	public void setContent(String content) {
		time_title.setText(content);
	}

}
