/*
 * Binds one list of More entries into grid cells that show each entry's image and text. The cell
 * layout and view ids are resolved by name through ResManager. getView reuses recycled cells
 * through a VHolder kept in the view tag, so the views are looked up only once per cell.
 */
package com.welmerex.speedtong.ui.widget.msg;

import com.welmerex.rtc.ui.widget.msg.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.ImComponent.stub.ResManager;

import java.util.List;

public class MoreGridAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<More> mData;
	
	public MoreGridAdapter(Context context, List<More> data){
		mInflater = LayoutInflater.from(context);
		mData = data;
	}
	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		// A null or empty list yields null rather than throwing, but a position past the end of a
		// non-empty list still throws from List.get.
		return mData == null || mData.size() == 0 ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new VHolder();
			convertView = mInflater.inflate(
			ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_im_msg_more_item"), null);
			viewHolder.mIvThumbnail = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_more_item_thumbnail"));
			viewHolder.mTvTitle = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_msg_more_item_title"));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (VHolder) convertView.getTag();
		}
		
		More more = (More) getItem(position);
		// Binding is skipped when getItem returned null, which leaves a recycled cell showing its
		// previous contents.
		if(more != null){
			viewHolder.mIvThumbnail.setImageResource(more.getId());
			viewHolder.mTvTitle.setText(more.getTxt());
		}
		
		return convertView;
	}
	
	private class VHolder{
		private ImageView mIvThumbnail;
		private TextView mTvTitle;
	}

}
