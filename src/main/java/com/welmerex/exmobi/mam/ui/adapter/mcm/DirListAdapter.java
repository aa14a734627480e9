/*
 * Backs the folder-path drop-down with one row per FolderList. Rows come from a layout and ids
 * looked up by name through ResManager. setDatas copies the given list into the adapter's own
 * list, so later changes to the caller's list are not seen. It does not notify the view either;
 * callers must call notifyDataSetChanged afterwards.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mcm.event.FolderList;

import java.util.ArrayList;

/**
 * The folder path drop-down: one row per folder from the root to the current one.
 */
public class DirListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * Owned by the adapter; final so every call refers to the same list and only setDatas replaces
	 * its contents.
	 */
	private final ArrayList<FolderList> datas = new ArrayList<FolderList>();

	public DirListAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(ArrayList<FolderList> list) {
		datas.clear();
		// A null list leaves the adapter empty rather than failing.
		if (list != null) {
			datas.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public FolderList getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; attachToRoot false lets the list
			// attach the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_folderlist"), parent, false);
		}
		// Ids are resolved by name on every call, and the views are found again for recycled rows
		// too.
		TextView name = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
		ImageView logo = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
		name.setText(getItem(position).getFoldername());
		// Every row gets the same folder icon whatever the folder is.
		logo.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_info_file_folder"));
		return convertView;
	}
}
