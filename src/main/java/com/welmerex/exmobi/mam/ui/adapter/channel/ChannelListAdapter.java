/*
 * Adapts a list of channels to rows of two text lines built in code. rowText decides the text, and
 * getView creates or reuses a row and fills it, so subclasses change the text by overriding
 * rowText alone. The constructor fixes whether the second line shows the channel description or
 * the latest article. setData swaps the list but does not notify the view; callers must call
 * notifyDataSetChanged.
 */
package com.welmerex.exmobi.mam.ui.adapter.channel;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.exmobi.mam.sdk.net.obj.CMSChannelInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.ContentInfo;

import java.util.ArrayList;

/**
 * 频道行：频道名（有未读时带数目）、最新一篇的标题与发布时间
 */
public class ChannelListAdapter extends BaseAdapter {

	protected final Context context;
	protected ArrayList<CMSChannelInfo> list;
	/**
	 * Fixed at construction; when true the second line is always the description, never the latest
	 * article.
	 */
	private final boolean showDescription;

	public ChannelListAdapter(Context context, ArrayList<CMSChannelInfo> list, boolean showDescription) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getView never see null.
		this.list = list != null ? list : new ArrayList<CMSChannelInfo>();
		this.showDescription = showDescription;
	}

	public void setData(ArrayList<CMSChannelInfo> list) {
		this.list = list != null ? list : new ArrayList<CMSChannelInfo>();
	}

	public String getChannelCode(int position) {
		return list.get(position).channelCode;
	}

	public String getChannelName(int position) {
		return list.get(position).channelName;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CMSChannelInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 行文字：第一行频道名，第二行最新文章或频道说明 */
	protected String[] rowText(CMSChannelInfo info) {
		String name = info.channelName;
		String second;
		// Description mode is also used when the channel has no articles, so getLatestContent is
		// only reached when mContentInfos is non-empty.
		if (showDescription || info.mContentInfos == null || info.mContentInfos.isEmpty()) {
			second = info.description != null ? info.description : "";
		} else {
			ContentInfo latest = info.getLatestContent();
			// For title "通知" and time "09:30" the line reads "通知  09:30"; without a time only the
			// title shows.
			second = latest.mTitle + (latest.mPublishTime != null ? "  " + latest.mPublishTime : "");
			if (latest.num > 0) {
				// For a channel "新闻" whose latest article has num 3, the first line becomes "新闻
				// (3)"; 0 or less leaves the bare name.
				name = name + " (" + latest.num + ")";
			}
		}
		return new String[] { name, second };
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout row;
		// Recycled rows are reused only if they are LinearLayouts, since the code below reads
		// children 0 and 1 as the two TextViews.
		if (convertView instanceof LinearLayout) {
			row = (LinearLayout) convertView;
		} else {
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			// 12 dp converted to pixels, e.g. 24 px at density 2.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);
			TextView title = new TextView(context);
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			row.addView(title);
			TextView sub = new TextView(context);
			sub.setTextColor(Color.GRAY);
			sub.setSingleLine(true);
			row.addView(sub);
		}
		String[] text = rowText(list.get(position));
		((TextView) row.getChildAt(0)).setText(text[0]);
		((TextView) row.getChildAt(1)).setText(text[1]);
		return row;
	}
}
