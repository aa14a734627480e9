/*
 * Feeds one page of More items to a grid, showing each item's drawable and title. Layout and view
 * ids are looked up by resource name through ResManager. Inflated cells keep their child views in
 * a holder so that recycled cells skip the lookups.
 */
package com.welmerex.rtc.ui.widget.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.FHImComponent.stub.ResManager;

import java.util.List;

/**
 * 更多列表适配器
 *
 */
public class MoreGridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<More> mData;

	public MoreGridAdapter(Context context, List<More> data) {
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid draws no cells.
		return (null == mData) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list; getView then leaves the cell's old content in
		// place.
		return (null == mData || mData.size() == 0) ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, because items carry no stable key here.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VHolder vHolder;
		// A fresh cell is inflated and its views are found once and stored in the tag; a recycled
		// cell reuses its holder.
		if (null == convertView) {
			vHolder = new VHolder();

			convertView = mInflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.fhimplugin_im_msg_more_item"),
					null);
			vHolder.mIvThumbnail = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_msg_more_item_thumbnail"));
			vHolder.mTvTitle = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.fhimplugin_msg_more_item_title"));
			convertView.setTag(vHolder);
		} else{
			vHolder = (VHolder) convertView.getTag();
		}

		More more = (More) getItem(position);
		if(null != more){
			vHolder.mIvThumbnail.setImageResource(more.getId());
			vHolder.mTvTitle.setText(more.getTxt());
		}
		return convertView;
	}

	private class VHolder {
		private ImageView mIvThumbnail;
		private TextView mTvTitle;
	}
}
