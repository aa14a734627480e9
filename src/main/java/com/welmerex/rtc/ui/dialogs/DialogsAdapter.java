/*
 * Fills the recent-dialogs list from a list of RecentDialog. For each row, getView sizes the
 * visible part to the list width and the hidden action part to the swipe list's right width. It
 * then scrolls the row back to closed and binds name, last message, time, unread badge and avatar.
 * Last, it sets the two click handlers. The listener may be set at any time; while it is null,
 * taps do nothing.
 */
package com.welmerex.rtc.ui.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.welmerex.common.components.swipedel.SwipeListView;
import com.welmerex.rtc.SystemConfig;
import com.welmerex.rtc.service.store.dataobj.RecentDialog;
import com.zenvinex.FHImComponent.stub.ResManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the recent dialogs: avatar, name, last message, time and unread count. A tap on the
 * row is a left click; a tap on the action area that the swipe shows is a right click.
 */
public class DialogsAdapter extends BaseAdapter {

	public interface ClickListener {
		void ChatAdapter_onLeftClick(String dlgKey, String name);

		void ChatAdapter_onRightClick(String dlgKey, String name);
	}

	private final Context mContext;
	private List<RecentDialog> mData = new ArrayList<RecentDialog>();
	private ClickListener mListener;
	/**
	 * Built once: the default icon serves while loading, on failure and for an empty address, and
	 * images are cached in memory and drawn round.
	 */
	private final DisplayImageOptions mOptions;

	public DialogsAdapter(Context context) {
		mContext = context;
		int icon = ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_icon_default");
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(icon).showImageOnFail(icon)
				.showImageForEmptyUri(icon).cacheInMemory(true).displayer(new CircleBitmapDisplayer()).build();
	}

	public void setData(List<RecentDialog> data) {
		// Keeps the given list itself and redraws. The list must not be null, since getCount reads
		// its size.
		mData = data;
		notifyDataSetChanged();
	}

	public void setListener(ClickListener listener) {
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the order of the current list.
		return position;
	}

	private View find(View row, String name) {
		// Views are found by name through ResManager on every call, with no holder.
		return row.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id." + name));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(mContext).inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.tt_item_chat"), parent, false);
		}
		// The row is as wide as the list plus the action area, which the swipe brings in.
		int rightWidth = parent instanceof SwipeListView ? ((SwipeListView) parent).getRightViewWidth() : 0;
		// Before the list has been laid out its width is 0, so the left part falls back to
		// MATCH_PARENT.
		find(row, "item_left").setLayoutParams(new LinearLayout.LayoutParams(parent.getWidth() > 0 ? parent.getWidth()
				: ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		find(row, "item_right").setLayoutParams(new LinearLayout.LayoutParams(rightWidth,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// A recycled row may have been left swiped open; scrolling to 0 shows it closed again.
		row.scrollTo(0, 0);
		final RecentDialog dialog = mData.get(position);
		((TextView) find(row, "shop_name")).setText(dialog.dlg_name);
		((TextView) find(row, "message_body")).setText(dialog.groupid != 0 && !TextUtils.isEmpty(dialog.last_talkername)
				? dialog.last_talkername + ": " + dialog.last_msgtext : dialog.last_msgtext);
		((TextView) find(row, "message_time")).setText(dialog.upd_time == 0 ? "" : new SimpleDateFormat("MM-dd HH:mm",
				Locale.getDefault()).format(new Date(dialog.upd_time * 1000L)));
		TextView unread = (TextView) find(row, "message_count_notify");
		unread.setVisibility(dialog.unreaded > 0 ? View.VISIBLE : View.GONE);
		// Counts above 99 show as 99+, so 150 shows 99+. The badge is hidden at 0 or below.
		unread.setText(dialog.unreaded > 99 ? "99+" : String.valueOf(dialog.unreaded));
		ImageView avatar = (ImageView) find(row, "contact_portrait");
		String iconUrl = SystemConfig.instance().getStrConfig(SystemConfig.SysCfgItems.ICONURL);
		// Only one-to-one dialogs (groupid 0) load a picture, and only when an icon address is
		// configured. Groups keep the default icon.
		if (dialog.groupid == 0 && !TextUtils.isEmpty(iconUrl)) {
			// The peer id is added as userId, after ? when the address has no query yet and after
			// & when it has one. For example, a base that already has a query gets &userId=42.
			iconUrl += (iconUrl.indexOf('?') >= 0 ? "&userId=" : "?userId=") + dialog.peerid;
			ImageLoader.getInstance().displayImage(iconUrl, avatar, mOptions);
		} else {
			avatar.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_icon_default"));
		}
		// Handlers are set on every bind and hold this row's dialog, so a recycled row reports its
		// current key and name.
		find(row, "item_left").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.ChatAdapter_onLeftClick(dialog.dlg_key, dialog.dlg_name);
				}
			}
		});
		// The right part can only be reached once the swipe has shown it.
		find(row, "item_right").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mListener != null) {
					mListener.ChatAdapter_onRightClick(dialog.dlg_key, dialog.dlg_name);
				}
			}
		});
		return row;
	}
}
