package com.welmerex.rtc.ui.chat.item;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The time bar between chat rows: the time of the message below it.
 */
public class TimeRenderView {

	/** A list entry that stands for a time bar; its time is in seconds. */
	public static class TimeBarMsg extends IMCommNormalMessage {
	}

	public static View createTimeBubbleRender(MessageAdapter adapter, IMCommNormalMessage msg, int position,
			View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : null;
		if (view == null) {
			view = new TextView(FHImChatComponentRelativeLayout.act);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(Color.GRAY);
			view.setTextSize(12);
			view.setPadding(0, 8, 0, 8);
		}
		view.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(msg.time * 1000L)));
		return view;
	}
}
