/*
 * Shows the document downloads held by the shared DocDownloadManager as a list, with one freshly
 * inflated row per task showing its type icon, name, folder, a delete button and a circular
 * progress control. Row data is read from the manager's task list on every getCount and getView
 * call, so the adapter keeps no copy of its own. The nested observer is registered in the
 * constructor and must be removed through removeObservers. It refreshes the list on progress,
 * finish and new-task events, and it throttles the progress refreshes. stateTransition picks each
 * row's look and button action from the task's numeric download state, and each action goes
 * through DocBiz before the activity is told to refresh.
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
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocTaskObserver;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.mcm.FileTransActivity;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.DocDownloadItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * @ClassName: DocDownloadingAdapter
 * @Description: 下载中的adapter
 */
public class DocDownloadingAdapter extends BaseAdapter {
	private static final String TAG = DocDownloadingAdapter.class
			.getSimpleName();
	/**
	 * Host activity. It is the Context for inflation and DocBiz calls, and it is called back to
	 * refresh its title and list data after deletes and finished tasks.
	 */
	private FileTransActivity mContext;
	private LayoutInflater inflater;
	/**
	 * The listener is kept in a field so the same instance can be unregistered in removeObservers.
	 */
	MyDataSetObserver observer;
	/**
	 * Time in milliseconds of the last throttled progress refresh. It starts at 0, so the first
	 * progress event always refreshes.
	 */
	private long lastTime = 0;

	/**
	 * 功能：构造函数
	 * @param context
	 *            FileTransActivity
	 */
	public DocDownloadingAdapter(FileTransActivity context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		observer = new MyDataSetObserver();
		// Registration happens at construction, so every adapter created must later be paired with
		// a removeObservers call.
		DocDownloadManager.getInstance().addObserver(observer);
	}

	/**
	 * The owning screen calls this when it is destroyed, so the manager stops calling back into it.
	 */
	public void removeObservers() {
		DocDownloadManager.getInstance().removeObserver(observer);
	}

	@Override
	public int getCount() {

		// The manager is asked for its current list on each call, so the count follows tasks being
		// added or removed without a local copy.
		ArrayList<DocDownloadItem> downLoadInfos = DocDownloadManager.getInstance().getCurrentDownloadTasks(mContext);
		return downLoadInfos.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns null for every position; getView reads each row straight from the manager's list
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A new row is inflated on every call and convertView is not reused, so each refresh
		// rebuilds every visible row together with fresh listeners.
		View convertViews = inflater.inflate(ResManager.getInstance()
				.getResourcesIdentifier(
						"R.layout.exmobi_mam_sdk_item_docdownloading"), null);

		ImageView fileTypeLogo = (ImageView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_filetype_logo"));
		TextView fileNameText = (TextView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_filename_txt"));
		TextView docPathText = (TextView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_doc_path"));
		View btnLayout = convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_app_btnlayout"));

		RoundImageView btnBorder = (RoundImageView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_app_btnborder"));
		ImageView btnImage = (ImageView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_app_btn"));
		TextView stateText = (TextView) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_app_state"));
		HoloCircularProgressBar progressBar = (HoloCircularProgressBar) convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_app_progress"));
		View deleteBtnLayout = convertViews
				.findViewById(ResManager.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_docdel_btnlayout"));

		// The list is fetched again here rather than cached, so the row is bound to whatever the
		// manager holds at this moment. position must be within the list's size.
		ArrayList<DocDownloadItem> downLoadInfos = DocDownloadManager.getInstance().getCurrentDownloadTasks(mContext);

		if (downLoadInfos != null) {
			// Declared final so the click listeners below can capture this task.
			final DocDownloadItem doc = downLoadInfos.get(position);
			String fileType = doc.getType();
			// The icon is looked up from the task's type string through Utils.getEMPIcoName and
			// then loaded by FileUtils.getDrawable.
			String iconPath = Utils.getEMPIcoName(fileType);
			Drawable d = FileUtils.getDrawable(iconPath, mContext);
			fileTypeLogo.setImageDrawable(d);
			fileNameText.setText(doc.getDocumentname());
			docPathText.setText(doc.getFolderName());

			// 删除
			deleteBtnLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog's negative button carries the OK label and performs the delete,
					// while the positive button carries Cancel and only dismisses. The message is
					// the confirm text followed by the document name and a question mark.
					CustomInputDialog.Builder builder = new CustomInputDialog.Builder(
							mContext);
					CustomInputDialog dialog = builder
							.setTitle(
									ResManager
											.getInstance()
											.getString(
													ResManager
															.getInstance()
															.getResourcesIdentifier(
																	"R.string.exmobi_mam_sdk_doc_delete")))
							.setDesc(
									ResManager
											.getInstance()
											.getString(
													ResManager
															.getInstance()
															.getResourcesIdentifier(
																	"R.string.exmobi_mam_sdk_doc_complete_del_confirm"))
											+ doc.getDocumentname() + "?")
							.setNegativeButton(
									ResManager
											.getInstance()
											.getString(
													ResManager
															.getInstance()
															.getResourcesIdentifier(
																	"R.string.exmobi_mam_sdk_item_ok")),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The download is paused before its file is deleted.
											// Then the adapter and the activity's title and list
											// data are refreshed, and only after that is the
											// dialog closed.
											DocBiz.pauseDocDownload(doc,
													mContext, true);
											DocBiz.deleteDocFile(mContext, doc);
											notifyDataSetChanged();
											mContext.refreshDownloadingTitle();
											mContext.refreshLoadingData();
											dialog.dismiss();
										}
									})
							.setPositiveButton(
									ResManager
											.getInstance()
											.getString(
													ResManager
															.getInstance()
															.getResourcesIdentifier(
																	"R.string.exmobi_mam_sdk_item_cancel")),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			});

			// Sets the state text, button icon, ring progress and button action from the task's
			// download state.
			stateTransition(btnLayout, progressBar, btnBorder, stateText,
					btnImage, doc);
		}

		return convertViews;
	}

	/**
	 * 功能：状态转换
	 * @param btnLayout
	 * @param progressBar
	 * @param btnBorder
	 * @param stateText
	 * @param btnImage
	 * @param docItem
	 */
	private void stateTransition(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage, DocDownloadItem docItem) {

		// States 5 and 3 are shown as paused, 8 as queued and 2 as downloading. Any other state
		// leaves the state widgets as the layout inflated them and binds no button action.
		if (docItem.getDownloadState() == 5 || docItem.getDownloadState() == 3){ //已暂停
			doSuspendBiz(btnLayout, progressBar, btnBorder, stateText, btnImage, docItem);
		}else if (docItem.getDownloadState() == 8){  //排队中
			doQueenBiz(btnLayout, progressBar, btnBorder, stateText, btnImage, docItem);
		}else if (docItem.getDownloadState() == 2){  //下载中
			doLoadingBiz(btnLayout, progressBar, btnBorder, stateText, btnImage, docItem);
		}
	}

	/**
	 * Queued row: shows the wait text and the stop icon, and hides the round border behind the
	 * progress ring. A tap pauses the task.
	 */
	private void doQueenBiz(View btnLayout, HoloCircularProgressBar progressBar,
			RoundImageView btnBorder, TextView stateText, ImageView btnImage,
			final DocDownloadItem docItem) {
		// 等待
		stateText
				.setText(ResManager
						.getInstance()
						.getString(
								ResManager
										.getInstance()
										.getResourcesIdentifier(
												"R.string.exmobi_mam_sdk_doc_wait")));
		btnImage.setImageResource(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		// 进度条
		if (docItem.getProgressCount() > 0) {
			// Fraction done, computed in floating point and then passed to Utils.round with scale
			// 2 and BigDecimal.ROUND_DOWN. For example, 1234 of 5000 gives 0.2468, which
			// ROUND_DOWN at two places makes 0.24.
			float porgress = (float) (docItem.getCurrentProgress())
					/ docItem.getProgressCount();
			porgress = Utils.round(porgress, 2, BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
		} else {
			// When no total is known (a count of 0 or less), the ring shows a fixed 0.2, and the
			// division above is never reached.
			progressBar.setProgress(0.2f);
		}
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DocBiz.pauseDocDownload(docItem, mContext, true);
			}
		});
	}

	/**
	 * Downloading row: the ring, the state text (the task's own percentage string) and the stop
	 * icon are set only when a total is known. Otherwise the ring is set to 0, and the text and
	 * icon stay as inflated.
	 */
	private void doLoadingBiz(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage,
			final DocDownloadItem docItem) {
		
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		//进度条
		if(docItem.getProgressCount() > 0){
			float porgress = (float)(docItem.getCurrentProgress())/docItem.getProgressCount();
			porgress = Utils.round(porgress, 2,BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
			stateText.setText(docItem.getPercentage());
			btnImage.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_stop"));
		}else{
			progressBar.setProgress(0);
		}
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a downloading row pauses it with the same true flag used by the queued
				// and delete paths.
				DocBiz.pauseDocDownload(docItem, mContext, true);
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
	 *            DocDownloadItem
	 */
	private void doSuspendBiz(View btnLayout,
			HoloCircularProgressBar progressBar, RoundImageView btnBorder,
			TextView stateText, ImageView btnImage,
			final DocDownloadItem docItem) {
		// 继续
		stateText
				.setText(ResManager
						.getInstance()
						.getString(
								ResManager
										.getInstance()
										.getResourcesIdentifier(
												"R.string.exmobi_mam_sdk_doc_continue")));
		btnImage.setImageResource(ResManager.getInstance()
				.getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_start"));
		progressBar.setVisibility(View.VISIBLE);
		btnBorder.setVisibility(View.INVISIBLE);
		// 进度条
		if (docItem.getProgressCount() > 0) {
			float porgress = (float) (docItem.getCurrentProgress())
					/ docItem.getProgressCount();
			porgress = Utils.round(porgress, 2, BigDecimal.ROUND_DOWN);
			progressBar.setProgress(porgress);
		} else {
			// Uses the same 0.2 placeholder as the queued state when no total is known.
			progressBar.setProgress(0.2f);
		}
		btnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A paused row's button resumes the download instead of pausing it.
				DocBiz.continueDownloadDoc(mContext, docItem);
			}
		});
	}

	/**
	 * Receives manager events for this adapter. Each handler calls notifyDataSetChanged, so the
	 * list re-reads the manager.
	 */
	private class MyDataSetObserver implements DocTaskObserver {
		@Override
		public void onUpdateProgress(DocDownloadItem taskInfo) {
			long now = System.currentTimeMillis();
			// Progress refreshes happen only when more than 300 ms have passed since the last one.
			// For example, events at t, t+100 and t+350 refresh only at t and t+350. An event
			// skipped inside the window appears only when a later callback refreshes the list.
			if (now - lastTime > 300) {
				notifyDataSetChanged();
				lastTime = now;
			}
		}

		@Override
		public void onFinishTask(DocDownloadItem docItem) {
			// Finish events are not throttled and do not touch lastTime. The activity is also told
			// to reload its data and title.
			notifyDataSetChanged();
			mContext.refreshLoadingData();
			mContext.refreshDownloadingTitle();
		}

		@Override
		public void onNewTask() {
			// A new task refreshes only this list; the activity's data and title are not refreshed
			// here.
			notifyDataSetChanged();
		}
	}

}
