/*
 * Shows the finished uploads held by DocUploadManager and lets the user delete one after
 * confirming in a dialog. The adapter keeps no list of its own: getCount and getItem read the
 * manager's uploaded list on every call, so a change there shows after notifyDataSetChanged. A
 * delete removes the record through McmDbUpUtil and drops it from the manager's list. It then asks
 * a hosting FileTransActivity to refresh and redraws this list.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mcm.DocUploadItem;
import com.welmerex.exmobi.mcm.McmDbUpUtil;

import java.util.ArrayList;

public class UpCompleteAdapter extends BaseAdapter {

	private static final String TAG = UpCompleteAdapter.class.getSimpleName();
	/**
	 * Kept as an Activity so the delete handler can check for FileTransActivity and call
	 * refreshData on it.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private long lastTime = 0;
	
	public UpCompleteAdapter(Activity context) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		
		ArrayList<DocUploadItem> uploadedList = DocUploadManager.getInstance().getUpLoadedList_();
		// A missing list counts as empty, so no rows are shown.
		return (uploadedList != null) ? uploadedList.size() : 0;
	}

	@Override
	public DocUploadItem getItem(int position) {
		
		ArrayList<DocUploadItem> uploadedList = DocUploadManager.getInstance().getUpLoadedList_();
		// position must be below getCount; a missing list gives null.
		return (uploadedList != null) ? uploadedList.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		// A new row view is inflated on every call and convertView is not used, so no view holder
		// or state reset is needed.
		View itemView = inflater.inflate(ResManager.getInstance()
			.getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_doccomplete"),null);
		ImageView mobark_doc_logo = (ImageView) itemView
			.findViewById(ResManager.getInstance()
			.getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_logo"));
		TextView mobark_doc_name = (TextView) itemView
			.findViewById(ResManager.getInstance()
			.getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_name"));
		TextView mobark_doc_path = (TextView) itemView
			.findViewById(ResManager.getInstance()
			.getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_path"));
		View mobark_docdel_btnlayout = itemView
			.findViewById(ResManager.getInstance()
			.getResourcesIdentifier("R.id.exmobi_mam_sdk_docdel_btnlayout"));
		View rl_doc_item = itemView
			.findViewById(ResManager.getInstance()
			.getResourcesIdentifier("R.id.exmobi_mam_sdk_doccomplete_list_item"));
		// Final so the delete listener below captures the item of this row's position.
		final DocUploadItem file = getItem(position);
		// The icon follows the file's extension: getFileExt takes it from the path, getEMPIcoName
		// maps it to an icon name, and FileUtils loads that name as a Drawable.
		String fileExt = Utils.getFileExt(file.getFilePath());
		String iconPath = Utils.getEMPIcoName(fileExt);
		Drawable drawable = FileUtils.getDrawable(iconPath, mContext);
		mobark_doc_logo.setImageDrawable(drawable);
		mobark_doc_name.setText(file.getFileName());
		// The second line shows the folder name from the item, not the full file path.
		mobark_doc_path.setText(file.getFolderName());
		mobark_docdel_btnlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(mContext);
				customBuilder.setTitle(mContext.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
				.setDesc(mContext.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_complete_del_confirm")) + file.getFileName() + "?")
										.setNegativeButton(mContext.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,int which) {
														// The record leaves the database and then the
														// manager's list; notifyDataSetChanged comes after
														// both, so getCount re-reads the shorter list.
														McmDbUpUtil.getInstance(mContext).deleteDocUpload(file, false);
														DocUploadManager.getInstance().removeLoaded(file);
														
														// Only a hosting FileTransActivity is told to
														// refresh; with any other host, only this adapter
														// redraws.
														if (mContext instanceof FileTransActivity) {
															FileTransActivity act = (FileTransActivity) mContext;
																act.refreshData();
														}
														notifyDataSetChanged();
														dialog.dismiss();
													}
												})
										.setPositiveButton(mContext.getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
												new DialogInterface.OnClickListener() {
													// This button only closes the dialog; nothing is
													// deleted.
													public void onClick(DialogInterface dialog,int which) {dialog.dismiss();}}).create().show();
			}
		});
		return itemView;
	}
}
