/*
 * Lets the user pick videos from the device media store in a grid and returns the chosen file
 * paths to the caller. onCreate shows a progress bar and starts a thread that queries the media
 * store, builds thumbnails and appends them to the adapter. When the thread finishes, it posts
 * MSG_LOAD_DONE, and initHandler hides the progress bar and then either refreshes the grid or
 * shows the empty note. The adapter tracks checked items by path, and the OK button sends those
 * paths back under "data_callback" with RESULT_OK.
 */
package com.welmerex.exmobi.mcm.fileexplorer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;

import java.util.ArrayList;

public class VideoExplorerActivity extends BaseActivity {

	private GridView mobark_video_ex_gridview;
	private View mobark_video_ex_note;
	
	/**
	 * Message code the loader thread sends after refreshData returns; initHandler acts only on
	 * this value.
	 */
	private final static int MSG_LOAD_DONE = 0x05;
	/**
	 * Created in findAllButton, filled from the loader thread by refreshData, and read on the UI
	 * thread by initHandler and the OK button.
	 */
	private VideoThumalAdapter adapter ;
	private View btn_mobark_file_folder_ok;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_video")));
		// The progress bar stays up until initHandler receives MSG_LOAD_DONE.
		showProgressBar();
		
		// The media query and thumbnail decoding run on this thread so they do not block the
		// screen; the UI update is handed back through the handler message.
		Thread thread = new Thread(){
			@Override
			public void run() {
				refreshData();
				// Sent even when no videos were found, so the progress bar is still hidden and the
				// empty case reaches the note branch.
				getmHandler().sendEmptyMessage(MSG_LOAD_DONE);
			}
		};
		
		thread.start();
		
	}
	
	/**
	 * Appends every queried video to the adapter without notifying the grid; initHandler does the
	 * refresh once loading is done.
	 */
	private void refreshData(){
		ArrayList<VideoThumObj> vidoList = getVidoList();
		adapter.addData(vidoList);
	}
	
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_DONE:
		{
			hideProgressBar();
			
			// With zero videos the grid stays empty and the note view is made visible instead.
			if(adapter.getCount() > 0){
				adapter.notifyDataSetChanged();
			}else{
				mobark_video_ex_note.setVisibility(View.VISIBLE);
			}
			
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_videoexplorer"));
	}
	
	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		showRightTxt(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));

		mobark_video_ex_gridview = (GridView) findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_video_ex_gridview"));
		// The adapter has to exist before the loader thread reaches refreshData, which calls
		// addData on it.
		adapter = new VideoThumalAdapter(this);
		mobark_video_ex_gridview.setAdapter(adapter);
		
		btn_mobark_file_folder_ok = (View) findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_btn_mobark_file_folder_ok"));
		
		mobark_video_ex_note = (View) findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_video_ex_note"));
	}
	
	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// The right title button acts as cancel: it leaves through onBackPressed without setting a
		// result.
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoExplorerActivity.this.onBackPressed();

			}
		});
		
		btn_mobark_file_folder_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ArrayList<String> selectDatas = adapter.getSelectData();

				// An empty selection shows a toast and keeps the screen open instead of returning.
				if (selectDatas == null || selectDatas.size() == 0) {
					showToast(ResManager
							.getInstance()
							.getString(
									ResManager
											.getInstance()
											.getResourcesIdentifier(
													"R.string.exmobi_mam_sdk_doc_enterprise_select_doconly")));
					return;
				}
				// 通知一下
				Intent intent = new Intent();
				// The list holds the checked video paths in the order they were first checked,
				// with no duplicates.
				intent.putExtra("data_callback", selectDatas);
				setResult(RESULT_OK, intent);
				finish();

			}
		});
		
		
	}
	
	
	/**
	 * Reads the path and MIME type of every external video row and decodes a 60x60 mini thumbnail
	 * for each; if there are no rows, the list is empty.
	 */
	private ArrayList<VideoThumObj> getVidoList() {
		ArrayList<VideoThumObj> videoList = new ArrayList<VideoExplorerActivity.VideoThumObj>();
		
		String[] mediaColumns = {

				MediaStore.Video.Media.DATA,
				MediaStore.Video.Media.MIME_TYPE
				};
		Cursor cursor = this.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, null);
		
		// moveToFirst returns false when the query has no rows, so the loop is skipped.
		if (cursor.moveToFirst()) {
			do {
				
				VideoThumObj info = new VideoThumObj();
				
				info.videoPath = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

				info.mimeType = cursor.getString(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
				
				// The thumbnail can be null; getView then shows the default drawable.
				info.bitmap = ActivityUtil.getVideoThumbnail(info.videoPath, 60, 60, MediaStore.Video.Thumbnails.MINI_KIND);
				
				videoList.add(info);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return videoList;
	}
	
	/**
	 * One grid cell's data; getVidoList never fills videoId.
	 */
	private class VideoThumObj {
		public String videoId ;
		public String mimeType ;
		public String videoPath ;
		public Bitmap bitmap;
	}
	
	/**
	 * Selection is kept as paths in selectData rather than in the recycled views, so a cell's
	 * check state is rebuilt from the path on each bind.
	 */
	private class VideoThumalAdapter extends BaseAdapter{
		
		private class ViewHolder{
			public ImageView imageView;
			public TextView textView;
			public ToggleButton toggleButton;
			public CheckBox choosetoggle;
			
		}
		

		/**
		 * Only addData changes this list and it never clears it, so each call appends to what is
		 * already there.
		 */
		private ArrayList<VideoThumObj> dataList = new ArrayList<VideoExplorerActivity.VideoThumObj>();
		
		/**
		 * Paths of checked videos; the add and remove helpers keep each path at most once.
		 */
		private ArrayList<String> selectData = new ArrayList<String>();

		public ArrayList<String> getSelectData() {
			return selectData;
		}
		
		public void addData(ArrayList<VideoThumObj> _dataList){
			dataList.addAll(_dataList);
		}
		
		
		private Context mContext ;
		
		public VideoThumalAdapter(Context context){
			mContext = context;
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up once per new cell and cached in the tag; recycled cells
			// reuse the cached holder.
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext)
					.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_plugin_camera_select_imageview"),
							parent, false);
				viewHolder.imageView = (ImageView) convertView.findViewById(
						ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_image_view"));
				viewHolder.toggleButton = (ToggleButton) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_toggle_button"));
				viewHolder.choosetoggle = (CheckBox) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_choosedbt"));
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			final VideoThumObj item = dataList.get(position);
			
			Bitmap bitmap = item.bitmap;
			// A video without a decoded thumbnail shows the default small image.
			if(bitmap != null){
				viewHolder.imageView.setImageBitmap(bitmap);
			}else{
				viewHolder.imageView.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_img_small_default"));
			}
			
			// The check state and the listener are set on every bind, so a recycled checkbox shows
			// and changes only the item it currently shows.
			viewHolder.choosetoggle.setOnCheckedChangeListener(null);
			viewHolder.choosetoggle.setChecked(selectData.contains(item.videoPath));
			viewHolder.choosetoggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton toggleBtn, boolean isChecked) {
                    // Checking adds the item's path and unchecking removes it, so selectData
                    // mirrors the boxes the user has toggled.
                    if (isChecked) {
                    	addToSelectData(item.videoPath);
                    } else {
                    	removeFromSelectData(item.videoPath);
                    }
                }
            });
			
			
			return convertView;
		}
		
		
		private void addToSelectData(String file) {
			// Checking the same path twice still leaves a single entry.
			if (!selectData.contains(file)) {
				selectData.add(file);
			}
		}
		private void removeFromSelectData(String file) {
			// remove(Object) deletes by equality, so the path is found whichever position it
			// holds.
			if (selectData.contains(file)) {
				selectData.remove(file);
			}
		}
		
		
		
	}

}
