/*
 * Lists the document uploads held by the shared DocUploadManager, inflating a fresh row per task
 * with a file-type icon, name, folder, delete button and circular progress control. Rows are read
 * from the manager's uploading list on every getCount, getItem and getView call, so no local copy
 * is kept. An inner observer, registered in the constructor and removed by removeObservers,
 * refreshes the list on progress, finish and new-task events, with progress refreshes throttled to
 * one per 300 ms. stateTransition maps the numeric upload state to a paused, queued or uploading
 * look. Button taps call DocBiz to pause, resume or delete an upload before the activity is asked
 * to refresh.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadTaskObserver;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.DocUploadItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @ClassName: DocUploadingAdapter
 * @Description: 文件上传List Adapter
 */
public class DocUploadingAdapter extends BaseAdapter {

	private static final String TAG = DocUploadingAdapter.class
			.getSimpleName();
	/**
	 * Host activity. It is the Context for inflation and DocBiz calls, and the target of the
	 * refresh calls for uploading data and title.
	 */
	private FileTransActivity mContext;
	private LayoutInflater inflater;
	/**
	 * Kept so the exact registered instance can be removed in removeObservers.
	 */
	MyDataSetObserver observer;
	/**
	 * Millisecond time of the last throttled progress refresh. It is 0 at start, so the first
	 * progress event refreshes.
	 */
	private long lastTime = 0;

	/**
	 * 功能：构造函数
	 * @param context
	 *            FileTransActivity
	 */
	public DocUploadingAdapter(FileTransActivity context) {
		mContext = context;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		observer = new MyDataSetObserver();
		// Registered here, so each adapter needs a matching removeObservers call.
		DocUploadManager.getInstance().addObserver(this.observer);
	}

	/**
	 * The owning screen calls this when it is destroyed, so the manager stops calling back into it.
	 */
	public void removeObservers() {
		DocUploadManager.getInstance().removeObserver(observer);
	}

	@Override
	public int getCount() {
		// Read from the manager on every call, so the count tracks uploads as they are added or
		// removed.
		ArrayList<DocUploadItem> uploadingList = DocUploadManager.getInstance().getUpLoadingList_();
		return uploadingList.size();
	}

	@Override
	public DocUploadItem getItem(int position) {
		ArrayList<DocUploadItem> uploadingList = DocUploadManager.getInstance().getUpLoadingList_();
		DocUploadItem item = null;
		// A null or empty list yields null. Otherwise position must be below the list's size, or
		// get throws IndexOutOfBoundsException.
		if (uploadingList != null) {
			if (!uploadingList.isEmpty()) {
				item = uploadingList.get(position);
			}
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {

		// convertView is ignored and a new row is inflated each time, so every refresh rebuilds
		// the row and its listeners.
		View convertViews = inflater.inflate(ResManager.getInstance()
				.getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_docuploading"), null);

		ImageView fileTypeLogo = (ImageView) convertViews.findViewById(ResManager
				.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filetype_logo"));
		TextView fileNameText = (TextView) convertViews.findViewById(ResManager
				.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_filename_txt"));
		TextView docPathText = (TextView) convertViews.findViewById(ResManager
				.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_doc_path"));
		// 状态处理
		View btnLayout = convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnlayout"));
		RoundImageView btnBorder = (RoundImageView) convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnborder"));
		ImageView btnImage = (ImageView) convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btn"));
		TextView stateText = (TextView) convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_app_state"));
		HoloCircularProgressBar progressBar = (HoloCircularProgressBar) convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_app_progress"));

		View deleteBtnLayout = convertViews.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_docdel_btnlayout"));

		// A null item (no list, or an empty one) leaves the inflated row unbound and without click
		// actions.
		final DocUploadItem doc = getItem(position);
		if (doc != null) {
			// The type is taken from the file path's extension via Utils.getFileExt rather than
			// from a stored type, and is then mapped to an icon name.
			String fileType = Utils.getFileExt(doc.getFilePath());
			String iconPath = Utils.getEMPIcoName(fileType);
			Drawable d = FileUtils.getDrawable(iconPath, mContext);
			fileTypeLogo.setImageDrawable(d);
			fileNameText.setText(doc.getFileName());

			// An empty or missing folder name leaves the path text as the layout set it.
			if (StringUtils.isNotEmpty(doc.getFolderName())) {
				docPathText.setText(doc.getFolderName());
			}
			// 删除
			deleteBtnLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The negative button is labelled OK and performs the delete; the positive one
					// is labelled Cancel and only dismisses. The message is the confirm text plus
					// a question mark, without the file name.
					CustomInputDialog.Builder builder = new CustomInputDialog.Builder(
							mContext);
					CustomInputDialog dialog = builder
							.setTitle(ResManager
									.getInstance()
									.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
							.setDesc(ResManager
									.getInstance()
									.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_complete_del_confirm")) + "?")
							.setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											// The upload is paused before it is deleted. Then the
											// activity's data and title are refreshed before this
											// list is notified and the dialog is closed.
											DocBiz.pauseDocUpload(mContext, doc, true);
											DocBiz.delDocUpload(mContext, doc);
											mContext.reflashUploadingData();
											mContext.refreshUploadingTitle();
											notifyDataSetChanged();
											dialog.dismiss();											
										}
									})
							.setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}

			});
			// Binds the state text, icon, ring progress and button action from the upload state.
			stateTransition(btnLayout, progressBar, btnBorder, stateText,
					btnImage, doc);
		}

		return convertViews;
	}

	/**
	 * 功能：状态转换
	 * @param btnLayout
	 *            View
	 * @param progressBar
	 *            HoloCircularProgressBar
	 * @param btnBorder
	 *            RoundImageView
	 * @param stateText
	 *            TextView
	 * @param btnImage
	 *            ImageView
	 * @param docItem
	 *            DocUploadItem
	 */
	private void stateTransition(View btnLayout,HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage, DocUploadItem docItem) {
		// Upload states 4 and 3 display as paused, 6 as queued and 2 as uploading. Other states
		// keep the inflated widgets and bind no button action.
		if (docItem.getUploadState() == 4
				|| docItem.getUploadState() == 3) { // 已暂停
			doSuspendBiz(btnLayout, progressBar, btnBorder, stateText,btnImage, docItem);
			
		} else if (docItem.getUploadState() == 6) { // 排队中
			doQueenBiz(btnLayout, progressBar, btnBorder, stateText, btnImage,
					docItem);
		} else if (docItem.getUploadState() == 2) { // 上传中
			doLoadingBiz(btnLayout, progressBar, btnBorder, stateText, btnImage,
					docItem);
		}
	}

	
	/**
	 * 功能：排队中的处理
	 * @param btnLayout
	 *            View
	 * @param progressBar
	 *            HoloCircularProgressBar
	 * @param btnBorder
	 *            RoundImageView
	 * @param stateText
	 *            TextView
	 * @param btnImage
	 *            ImageView
	 * @param item
	 *            DocUploadItem
	 */
	private void doQueenBiz(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage,
			final DocUploadItem item) {
		// 等待
		stateText.setText(ResManager
				.getInstance()
				.getString(
						ResManager
								.getInstance()
								.getResourcesIdentifier( "R.string.exmobi_mam_sdk_doc_wait")));
		btnImage.setImageResource(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		// 进度条
		if (item.getCurrentProgress() > 0) {
			
			// Current progress is treated as a percentage, so dividing by 100 gives the ring's
			// fraction: 37 becomes 0.37, which Utils.round then receives with scale 2 and
			// BigDecimal.ROUND_DOWN.
			float porgress = (float) (item.getCurrentProgress()) / 100;
			porgress = Utils.round(porgress, 2, BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
		} else {
			// With no progress yet, the queued ring shows a fixed 0.2.
			progressBar.setProgress(0.2f);
		}
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the uploading and delete paths, a queued upload is paused with false as
				// the last argument.
				DocBiz.pauseDocUpload(mContext, item, false);
			}
		});
	}

	/**
	 * 功能：上传中的处理
	 * @param btnLayout
	 *            View
	 * @param progressBar
	 *            HoloCircularProgressBar
	 * @param btnBorder
	 *            RoundImageView
	 * @param stateText
	 *            TextView
	 * @param btnImage
	 *            ImageView
	 * @param item
	 *            DocUploadItem
	 */
	private void doLoadingBiz(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage,
			final DocUploadItem item) {
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		// 进度条
		if (item.getCurrentProgress() > 0) {
			// Same percent-to-fraction step as in the queued state; for example, 58 gives 0.58.
			float porgress = (float) (item.getCurrentProgress()) / 100;
			porgress = Utils.round(porgress, 2, BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
			// The text shows the raw number with a percent sign, for example 58%. The text and the
			// stop icon are set only once progress is above 0.
			stateText.setText(item.getCurrentProgress() + "%");
			btnImage.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
		} else {
			// At 0 progress the ring is empty, and the state text and icon keep their inflated
			// values.
			progressBar.setProgress(0);
		}
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping an active upload pauses it with true as the last argument.
				DocBiz.pauseDocUpload(mContext, item, true);
			}
		});
	}

	/**
	 * 功能：暂停处理
	 * @param btnLayout
	 *            View
	 * @param progressBar
	 *            HoloCircularProgressBar
	 * @param btnBorder
	 *            RoundImageView
	 * @param stateText
	 *            TextView
	 * @param btnImage
	 *            ImageView
	 * @param docItem
	 *            DocUploadItem
	 */
	private void doSuspendBiz(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage,
			final DocUploadItem docItem) {

		// 继续
		stateText.setText(ResManager
				.getInstance()
				.getString(
						ResManager
								.getInstance()
								.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_continue")));
		btnImage.setImageResource(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_start"));
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		// 进度条
		if (docItem.getCurrentProgress() > 0) {
			// Percent-to-fraction as in the other states. A paused upload with no progress shows
			// the 0.2 placeholder instead.
			float porgress = (float) (docItem.getCurrentProgress()) / 100;
			porgress = Utils.round(porgress, 2, BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
		} else {
			progressBar.setProgress(0.2f);
		}
		
		
		
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A paused row's button resumes the upload rather than pausing it.
				DocBiz.doContinueUpload(mContext, docItem);
			}
		});
	}

	/**
	 * @ClassName: MyDataSetObserver
	 * @Description: 监听上传百分比改变
	 */
	private class MyDataSetObserver implements DocUploadTaskObserver {

		@Override
		public void onUpdateProgress(DocUploadItem docItem) {
			long now = System.currentTimeMillis();
			// Progress refreshes run only when more than 300 ms have passed since the last one.
			// For example, events at t, t+200 and t+400 refresh only at t and t+400.
			if (now - lastTime > 300) {
				notifyDataSetChanged();
				lastTime = now;
			}
		}

		@Override
		public void onFinishTask(DocUploadItem docItem) {
			// Finish events bypass the throttle and leave lastTime unchanged. The activity also
			// reloads its uploading data and title.
			notifyDataSetChanged();
			mContext.reflashUploadingData();
			mContext.refreshUploadingTitle();
		}

		@Override
		public void onNewTask() {
			// New tasks also refresh the activity's uploading data and title, which the download
			// adapter's onNewTask does not do.
			notifyDataSetChanged();
			mContext.reflashUploadingData();
			mContext.refreshUploadingTitle();
		}
	}

}
