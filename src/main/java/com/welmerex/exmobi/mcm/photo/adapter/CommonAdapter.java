package com.welmerex.exmobi.mcm.photo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welmerex.exmobi.mcm.photo.util.ImageBucket;

import java.util.List;

/**
 * Folder list adapter: row 0 is the "all images" row and is given a null item; row n shows
 * mDatas entry n-1. bucket is the folder shown now (null for all images).
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	protected ImageBucket bucket;

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
	}

	public void setAlbumChecked(ImageBucket bucket) {
		this.bucket = bucket;
	}

	@Override
	public int getCount() {
		return (mDatas == null ? 0 : mDatas.size()) + 1;
	}

	@Override
	public T getItem(int position) {
		return position == 0 ? null : mDatas.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
