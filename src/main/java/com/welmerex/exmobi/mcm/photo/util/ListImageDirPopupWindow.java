/*
 * Shows a popup list of image folders for the album picker. Each row shows the folder name, a
 * cover from the first image and the image count, and it is checked when it matches bucket. A null
 * item is drawn as the all-photos row, which takes its data from AlbumActivity.dataList. When a
 * row is clicked, the registered OnImageDirSelected gets null for row 0 or the matching mDatas
 * entry for any other row.
 */
package com.welmerex.exmobi.mcm.photo.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.ui.activity.mcm.AlbumActivity;
import com.welmerex.exmobi.mcm.photo.adapter.CommonAdapter;

import java.util.List;

/**
 * 实现点击相册选择弹出框的效果 
 * */
public class ListImageDirPopupWindow extends
		BasePopupWindowForListView<ImageBucket> {

	private ListView mListDir;
	public CommonAdapter adapter;
	public ListImageDirPopupWindow(int width, int height,
			List<ImageBucket> datas, View convertView) {
		super(convertView, width, height, true, datas);
	}

	@Override
	public void init() {

	}

	@Override
	public void initViews() {
		mListDir =  (ListView)findViewById(ResManager
						.getInstance()
						.getResourcesIdentifier("R.id.exmobi_mam_sdk_id_list_dir"));
		// Binds one row per entry of mDatas; a null entry is drawn as the all-photos row.
		adapter = new CommonAdapter<ImageBucket>(context, mDatas,
				ResManager
						.getInstance()
						.getResourcesIdentifier(
								"R.layout.exmobi_mam_sdk_list_dir_item")) {
			@Override
			public void convert(com.welmerex.exmobi.mcm.photo.adapter.ViewHolder helper, ImageBucket item) {
				
				if(item != null){
					helper.setText(
							ResManager
									.getInstance()
									.getResourcesIdentifier(
											"R.id.exmobi_mam_sdk_id_dir_item_name"),
							item.bucketName);
					// Only folders that have at least one image get a cover, taken from their
					// first image.
					if(item.imageList!=null && item.imageList.size()>0){
							helper.setImageByUrl(
									ResManager
											.getInstance()
											.getResourcesIdentifier(
													"R.id.exmobi_mam_sdk_id_dir_item_image"),
									item.imageList.get(0).imagePath);
					}
					// The count text is the list size followed by a unit string; a folder with 12
					// images shows "12" and then that string.
					helper.setText(
							ResManager
									.getInstance()
									.getResourcesIdentifier(
											"R.id.exmobi_mam_sdk_id_dir_item_count"),
							item.imageList.size() + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_photo_zhang")));
					// Uses ImageBucket.equals(ImageBucket), so the check goes to a folder with the
					// same name and the same first image path.
					if(item.equals(bucket)){
						helper.setCheck(ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.id.exmobi_mam_sdk_album_check"), true);
					}else{
						helper.setCheck(ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.id.exmobi_mam_sdk_album_check"), false);
					}
				}else{
					helper.setText(
							ResManager
									.getInstance()
									.getResourcesIdentifier(
											"R.id.exmobi_mam_sdk_id_dir_item_name"),
											ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_tv_photo_all"))
									);
					
					// The all-photos cover is the first entry of AlbumActivity.dataList when that
					// list is not empty.
					if(AlbumActivity.dataList!=null && AlbumActivity.dataList.size()>0){
						helper.setImageByUrl(
								ResManager
										.getInstance()
										.getResourcesIdentifier(
												"R.id.exmobi_mam_sdk_id_dir_item_image"),
								AlbumActivity.dataList.get(0).imagePath);
					}
					
					// This reads AlbumActivity.dataList.size() directly, so the list must be set
					// before the all-photos row is bound.
					helper.setText(
							ResManager
									.getInstance()
									.getResourcesIdentifier(
											"R.id.exmobi_mam_sdk_id_dir_item_count"),
											AlbumActivity.dataList.size() + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_photo_zhang"))
									);
					// A null bucket means all photos is the current choice, so this row is
					// checked.
					if(bucket == null){
						helper.setCheck(ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.id.exmobi_mam_sdk_album_check"), true);
					}else{
						helper.setCheck(ResManager
								.getInstance()
								.getResourcesIdentifier(
										"R.id.exmobi_mam_sdk_album_check"), false);
					}
				}
			}
		};
		mListDir.setAdapter(adapter);

	}

	/**
	 * Click callback; a null argument means all photos was chosen.
	 */
	public interface OnImageDirSelected {
		void selected(ImageBucket bucket);
	}

	private OnImageDirSelected mImageDirSelected;

	public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
		this.mImageDirSelected = mImageDirSelected;
	}

	@Override
	public void initEvents() {
		mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks do nothing until a listener has been set.
				if (mImageDirSelected != null){
					// Row 0 is all photos; row n maps to mDatas entry n-1, so row 3 reports
					// mDatas.get(2).
					if(position == 0){
						mImageDirSelected.selected(null);
					}else{
						mImageDirSelected.selected(mDatas.get(position-1));
					}
				}

			}
		});
	}

	@Override
	protected void beforeInitWeNeedSomeParams(Object... params) {

	}

}
