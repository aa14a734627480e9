/*
 * Renders a chat row for a document message and drives its transfer display and click actions.
 * createDocMsgRender inflates or reuses the row and stores the adapter and message on it.
 * msgSuccess reads the document content, fills the icon, name and size, and records the file id in
 * mDocId. setProgressBar looks up the transfer status for that id in IMStoreService and maps it to
 * the progress bar and status text. While a transfer result is 0 it re-polls every 500 ms through
 * mProgressTimer. A tap goes to onDocumentClick, which uses the same status to start, cancel,
 * retry or open the file.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.welmerex.common.components.fileselector.FileHelper;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.Utils;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.DocumentTransferStatus;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.DocumentContent;
import com.welmerex.rtc.ui.chat.MessageAdapter;
import com.welmerex.rtc.ui.chat.item.holder.BaseHolder;
import com.welmerex.rtc.utils.FileUtil;
import com.welmerex.rtc.utils.IMUIHelper;

import java.io.File;

public class DocRenderView extends BaseMsgRenderView {

	private static final String TAG = "DocRenderView";

	private ImageView mFileIcon;
	private TextView mFilename;
	private TextView mFileSize;
	private TextView mFileStatus;
	private View mMessageLayout;

	/**
	 * Static, so it is shared by every row; the factory, constructor and inflater each overwrite
	 * it with the application context, and onFinishInflate uses it to resolve resource ids by
	 * name.
	 */
	private static Context mContext;
	private IMCommNormalMessage mMsg;
	/**
	 * Set only in msgSuccess; while it is still null, setProgressBar, both cancel methods and
	 * onDocumentClick return without doing anything.
	 */
	private String mDocId;
	MessageAdapter mAdapter;

	// refreshes the transfer progress while a transfer is running
	private Handler mProgressTimer = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Only what == 1 is used; removing queued copies first means repeated setProgressBar
        	// calls from clicks and timer ticks leave at most the one refresh this run posts.
        	if (msg.what == 1){
        		this.removeMessages(1);
        		setProgressBar();
        	}
            super.handleMessage(msg);
        }
    };
    

	/**
	 * Adapter-style factory: a null view gets a freshly inflated row with a BaseHolder tag;
	 * otherwise the recycled view must already be a DocRenderView. Adapter and message are
	 * reassigned on every call because recycled rows move between messages.
	 */
	public static View createDocMsgRender(
			MessageAdapter adapter,
			IMCommNormalMessage entity,
			int position, 
			View view,
			ViewGroup viewGroup, 
			boolean isMine) {
		final Context ctx = FHImChatComponentRelativeLayout.act;
		// The context comes from the static activity field and is null when that field is null.
		mContext = ctx == null ? null : ctx.getApplicationContext();
		DocRenderView curRender = null;
		
		if (view == null) {
			curRender = DocRenderView.inflater(ctx, viewGroup, isMine);
	        BaseHolder holder = new BaseHolder();  
	        holder.setPortrait(curRender.portrait);
	        holder.setMessageFailed(curRender.messageFailed);
	        
	        curRender.setTag(holder);
		}
		else {
			curRender = (DocRenderView) view;
		}
		curRender.mAdapter = adapter;
		curRender.setMsg(entity);
		curRender.render(entity, ctx);
		return curRender;
	}

	public DocRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context.getApplicationContext();
	}
	

	/**
	 * Picks the outgoing or incoming layout by isMine; the layout root must be a DocRenderView for
	 * the cast to succeed.
	 */
	public static DocRenderView inflater(Context context, ViewGroup viewGroup, boolean isMine) {
		int id = 0;
		if (isMine) {
			id = Utils.getResourcesIdentifier(context, "R.layout.tt_mine_doc_message_item");
		} else {
			id = Utils.getResourcesIdentifier(context, "R.layout.tt_other_doc_message_item");
		}
		
		mContext = context.getApplicationContext();
		
		DocRenderView imageRenderView = (DocRenderView) LayoutInflater.from(context).inflate(id, viewGroup, false);
		imageRenderView.isMine = isMine;
		imageRenderView.setParentView(viewGroup);
		return imageRenderView;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mMessageLayout = findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.message_layout"));
		mFileIcon = (ImageView) findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.file_icon"));
		// loadingProgressBar is inherited; its range is fixed at 0 to 100 below, so
		// status.getPercent() is shown as a percentage.
		loadingProgressBar = (ProgressBar) findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.file_progress"));
		mFilename = (TextView) findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.file_name"));
		mFileSize = (TextView) findViewById(Utils.getResourcesIdentifier(mContext,
					"R.id.file_size"));
		mFileStatus = (TextView) findViewById(Utils.getResourcesIdentifier(mContext,
				"R.id.file_status"));
		loadingProgressBar.setMax(100);
		loadingProgressBar.setProgress(0);
	}

	/**
	 * Listeners given here are dropped; taps are handled by the listener msgSuccess sets on
	 * mMessageLayout.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
	}
	
	private void setMsg(IMCommNormalMessage msg){
		mMsg = msg;
	}

	@Override
	public void msgFailure(IMCommNormalMessage entity) {
		super.msgFailure(entity);
	}

	@Override
	public void msgStatusError(IMCommNormalMessage entity) {
		super.msgStatusError(entity);
	}

	@Override
	public void msgSendinging(IMCommNormalMessage entity) {
		super.msgSendinging(entity);
	}
	
	/**
	 * Example: an upload with uploadResult 0 and getPercent() 40 shows the bar at 40 with the
	 * bytes sent and schedules another call in 500 ms. The chain ends once the result becomes 200,
	 * a cancel code or another failure code. A null status means no transfer is known, so the row
	 * offers a tap to download.
	 */
	private void setProgressBar() {
		if (mDocId == null){
			return;
		}
		
		DocumentTransferStatus status = IMStoreService.instance.getDocTransferStatus(mDocId);
		if (status == null){
			loadingProgressBar.setVisibility(View.GONE);
			mFileStatus.setText("点击下载");
		}
		else{
			loadingProgressBar.setVisibility(View.GONE);

			// A non-empty name from the transfer status replaces the name taken from the message
			// content.
			if (status.filename != null && status.filename.length() > 0){
				mFilename.setText(status.filename);
			}
			
			if (status.isUpload){
				if (status.uploadResult == 0){
					//uploading
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingProgressBar.setProgress(status.getPercent());
					mProgressTimer.sendEmptyMessageDelayed(1, 500);
					
					String text = "正在发送" + " (" + FileHelper.formatFileSize(status.uploadBytes) + ")";
					mFileStatus.setText(text);
				}
				else if (status.uploadResult == 200){
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("已发送");
				}
				else if (status.uploadResult == IMErrCode.USER_CANCEL_UPLOAD){
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("已取消");
				}
				else{
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("传送失败");
				}
			}
			else{
				if (status.downloadResult == 0){
					//downloading
					loadingProgressBar.setVisibility(View.VISIBLE);
					loadingProgressBar.setProgress(status.getPercent());
					String text = "正在下载" + " (" + FileHelper.formatFileSize(status.downloadBytes) + ")";
					mFileStatus.setText(text);
					mProgressTimer.sendEmptyMessageDelayed(1, 500);
				}
				else if (status.downloadResult == 200){
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("已下载");
				}
				else if (status.downloadResult == IMErrCode.USER_CANCEL_UPLOAD){
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("对方已取消");
				} 
				else if (status.downloadResult == IMErrCode.USER_CANCEL_DOWNLOAD){
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("已取消,点击重新下载");
				}
				else{
					loadingProgressBar.setVisibility(View.GONE);
					mFileStatus.setText("下载失败,点击重新下载");
				}
			}
		}
	}

	/**
	 * ContentParser.getDocument must return non-null here, since doc.filename is read without a
	 * check. Listeners are set again on every call, replacing those from the previous message
	 * shown in this row.
	 */
	@Override
	public void msgSuccess(IMCommNormalMessage msg) {
		super.msgSuccess(msg);
		
		DocumentContent doc = ContentParser.getDocument(msg);
		String extName = FileHelper.getFileExtName(doc.filename);
		mDocId = doc.fileid;
		
		mFileIcon.setImageResource(FileHelper.getImageBySuffix(mContext, extName));
		mFilename.setText(doc.filename);
		mFileSize.setText(FileHelper.formatFileSize(doc.filesize));
		setProgressBar();
		
		mMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDocumentClick();
			}
		});
		
		mMessageLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
	}
	

	/**
	 * The document is parsed again from mMsg rather than cached. The refresh afterwards shows
	 * whatever status the store service reports after the cancel.
	 */
	private void cancelDownloadDoc(){
		if (mDocId != null){
			DocumentContent doc = ContentParser.getDocument(mMsg);
			if (doc != null){
				IMStoreService.instance.cancelDownloadDocument(doc);
				setProgressBar();
			}
		}
	}
	
	private void cancelUploadDoc(){
		if (mDocId != null){
			DocumentContent doc = ContentParser.getDocument(mMsg);
			if (doc != null){
				IMStoreService.instance.cancelUploadDocument(doc);
				setProgressBar();
			}
		}
	}

	
	/**
	 * Checks run in this order: card available, then free space against the declared filesize, and
	 * only then is the download started. The adapter is passed to the store service. The closing
	 * setProgressBar starts the 500 ms polling if the new status has result 0.
	 */
	private void downloadDoc(){
		
		if (!FileUtil.isSdCardAvailable()) {
			Toast.makeText(FHImChatComponentRelativeLayout.act, "SD卡未准备就绪，无法下载",
					Toast.LENGTH_SHORT).show();
			return;
		}
		DocumentContent doc = ContentParser.getDocument(mMsg);
		if (!FileUtil.isSDCardSpaceEnough(doc.filesize)) {
			Toast.makeText(FHImChatComponentRelativeLayout.act, "SD卡存储空间不够",
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		IMStoreService.instance.downloadDocument(doc, mAdapter);
		Toast.makeText(FHImChatComponentRelativeLayout.act, "下载的文件将存储于SD卡Download目录",
				Toast.LENGTH_SHORT).show();
		//and start show progress timer
		setProgressBar(); 
	}
	
	
	/**
	 * With no status it downloads, and with an empty local path it does nothing. For uploads, a
	 * missing file shows a toast, result 0 offers to cancel, and any other result opens the file.
	 * For downloads, an existing file is opened. Otherwise result 0 offers to cancel and any code
	 * other than upload-cancel offers to download again.
	 */
	private void onDocumentClick(){
		if (mDocId == null){
			return;
		}

		
		DocumentTransferStatus status = IMStoreService.instance.getDocTransferStatus(mDocId);
		
		if (status == null){
			downloadDoc();
		}
		else{
			if (status.localfilepath == null || status.localfilepath.isEmpty()){
				return;
			}
			
			File f = new File(status.localfilepath);
			if (status.isUpload){
				if (!f.exists()){
					Toast.makeText(FHImChatComponentRelativeLayout.act, 
							"文件不存在",
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (status.uploadResult == 200){
					IMUIHelper.openFile(FHImChatComponentRelativeLayout.act, f.getAbsoluteFile());
				}
				else if (status.uploadResult == 0){
					IMUIHelper.showConfirmDialog(FHImChatComponentRelativeLayout.act, 
							"正在上传，是否停止上传？", 
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancelUploadDoc();
								}
							});
				}
				else{
					IMUIHelper.openFile(FHImChatComponentRelativeLayout.act, f.getAbsoluteFile());
				}
			}
			else{
				if (!f.exists()){
					if (status.downloadResult == 0){
						IMUIHelper.showConfirmDialog(FHImChatComponentRelativeLayout.act, 
								"正在下载，是否停止下载？", 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										cancelDownloadDoc();
									}
						});
					}
					else if (status.downloadResult != IMErrCode.USER_CANCEL_UPLOAD){
						IMUIHelper.showConfirmDialog(FHImChatComponentRelativeLayout.act, 
								"是否重新下载文件？", 
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										downloadDoc();
									}
						});
					}
				}
				else{
					IMUIHelper.openFile(FHImChatComponentRelativeLayout.act, f.getAbsoluteFile());
				}
			}
		}
	}
}
