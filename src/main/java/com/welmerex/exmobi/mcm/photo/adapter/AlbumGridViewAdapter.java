/*
 * Binds a list of ImageItem to grid cells, each showing the image file and a check box that is
 * ticked when the item is in the selected list. The adapter never changes the selection itself: a
 * tap on the box goes to OnItemClickListener, which must update the selected list. Data and
 * selection can be swapped through the setters and take effect on the next bind.
 */
package com.welmerex.exmobi.mcm.photo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mcm.photo.util.ImageItem;

import java.util.ArrayList;

/**
 * The album grid: one image with its select box per cell. A tap on the box selects or
 * unselects the image; a tap elsewhere in the cell goes to the grid's item listener.
 */
public class AlbumGridViewAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		/**
		 * isChecked is the box's state after the tap has toggled it. The same box is passed as
		 * both the first and the last argument.
		 */
		void onItemClick(CheckBox view, int position, boolean isChecked, CheckBox chooseBt);
	}

	private final Context mContext;
	private ArrayList<ImageItem> dataList;
	/**
	 * Matched with contains, and ImageItem has no equals of its own, so this list must hold the
	 * same objects as dataList.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private String txtDisplay;
	private OnItemClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		this.mContext = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setTxtDisplay(String txtDisplay) {
		this.txtDisplay = txtDisplay;
	}

	public void setSeletedData(ArrayList<ImageItem> selectedDataList) {
		this.selectedDataList = selectedDataList;
	}

	public void setData(ArrayList<ImageItem> dataList, ArrayList<ImageItem> selectedDataList) {
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	@Override
	public int getCount() {
		// Null data shows an empty grid. getItem has no such guard.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_plugin_camera_select_imageview"),
					parent, false);
		}
		// Views are found again on every bind.
		ImageView imageView = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_image_view"));
		final CheckBox chooseBt = (CheckBox) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_choosedbt"));
		ImageItem item = dataList.get(position);
		ViewHolder.displayFile(item.getImagePath(), imageView);
		// A null selected list shows every box unticked.
		boolean selected = selectedDataList != null && selectedDataList.contains(item);
		chooseBt.setChecked(selected);
		// The listener is set on each bind, since a recycled cell would otherwise report the
		// position it showed before.
		chooseBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(chooseBt, position, chooseBt.isChecked(), chooseBt);
				}
			}
		});
		return convertView;
	}
}
