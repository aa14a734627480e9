/*
 * Backs one grid page of emoji cells from a list of Emoji items; a null list gives an empty grid.
 * Cells are image views that are reused and rebound, and the drawable is reset on every bind.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zenvinex.FHImComponent.stub.ResManager;

import java.util.List;

/**
 * One page of the emoji panel: each emoji's drawable in a square cell.
 */
public class EmojiGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<Emoji> mData;

	public EmojiGridAdapter(Context context, List<Emoji> data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The recycled view is cast straight to ImageView, so this adapter relies on getting back
		// only the cells it created.
		ImageView image = (ImageView) convertView;
		if (image == null) {
			image = new ImageView(mContext);
			// A new cell is 36 dp tall and spans the column width; ResManager converts the dp to
			// pixels.
			int size = ResManager.dip2px(mContext, 36);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		int id = mData.get(position).getId();
		// An id of 0 means no drawable, so the cell is cleared instead of keeping the image of the
		// item it showed last.
		if (id != 0) {
			image.setImageResource(id);
		} else {
			image.setImageDrawable(null);
		}
		return image;
	}
}
