/*
 * Handles the outcome of one HTTP upload of a single DocUploadItem. A successful response is
 * parsed into DocUploadRsp and branched on its status: finished, resume from an index, already
 * exists, MD5 mismatch, no permission or error. Progress, failure and abort callbacks write the
 * item's state to the upload table through McmDbUpUtil and refresh its row through
 * DocUploadManager. The finished, already-exists and no-permission branches stop the task with
 * DocUploadBiz and then call DocBiz.startUploadQueen so the next queued upload can begin.
 */
package com.welmerex.exmobi.mcm;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.net.HttpFileUploadPost;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mcm.event.DocUploadEvent;
import com.welmerex.exmobi.mcm.rsp.DocUploadRsp;

import java.io.File;

import org.apache.http.HttpResponse;

public class DocUploadCallback implements HttpFileUploadPost.CallBack{
	
	private static final String TAG = DocUploadCallback.class.getSimpleName();
	private Context context;
	private DocUploadEvent event;
	/**
	 * The same item instance is handed to any follow-up callback built for a resumed upload, so
	 * progress and state changes from every chained request land on one object.
	 */
	DocUploadItem item;
	
	public DocUploadCallback(Context context,DocUploadEvent event,DocUploadItem item){
		this.context = context;
		this.event = event;
		this.item = item;
	}
	
	@Override
	public void onSuccess(HttpResponse response,String strResult) {
		DocUploadRsp rsp = new DocUploadRsp();
		try {
			rsp.strResult = strResult;
			// If parsing throws, the upload is marked failed with a message and no status branch
			// runs.
			rsp.init(response);
		} catch (Exception e) {
			e.printStackTrace();
			doFail(true);
			return;	
		}
		if(rsp.isOK()) {
			// An OK response that still carries an upload index is treated as unfinished and
			// nothing happens here; only an empty index counts as a complete file.
			if(StringUtils.isEmpty(rsp.getUpLoadIndex())){
				//上传成功
				Toast.makeText(context, item.getFileName()+"上传成功.", Toast.LENGTH_SHORT).show();
				// The database record moves from the loading category to the loaded one before the
				// broadcast and the list refresh.
				McmDbUpUtil.getInstance(context).updateDocUpCategoryName("loading", "loaded", event);
				Intent intent = new Intent();
				intent.setAction("doc_upload_success_action");
				intent.putExtra("folderid", event.getFolderid());
				context.sendBroadcast(intent);
				
				// Order matters: lists are refreshed and the item finished before the task is
				// stopped and the queue is told to start its next upload.
				DocUploadManager.getInstance().refreshAllData();
				DocUploadManager.getInstance().onFinish(item);
				DocUploadBiz.getInstance().stopUpload(item);
				DocBiz.startUploadQueen(context);
			}
		} else if (rsp.isGoUpload()) {
			// 断点续传
			if (event.getType().equals("checkindex")) {
				// Builds a new "document" request that starts at the index the server reported,
				// keyed by the file's MD5 and keeping the original folder fields.
				DocUploadEvent req = new DocUploadEvent();
				File file = new File(event.getFilePath());
				if (file.exists() && file.isFile()){
					req.setFilePath(event.getFilePath());
					String fileID = FileUtils.getBigFileMD5(event.getFilePath());
					// If the hash comes back empty, no request is sent and no message is shown.
					if (StringUtils.isNotEmpty(fileID)) {
						req.setFileid(fileID);
						req.setFileName(file.getName());
						req.setIndex(rsp.getUpLoadIndex());
						req.setLength(file.length());
						req.setType("document");
						req.setFoldertype(event.getFoldertype());
						req.setFolderid(event.getFolderid());
						req.setFoldername(event.getFoldername());
						HttpFileUploadPost fileUploadPost = new HttpFileUploadPost(
								context);
						fileUploadPost.setReq(req);
						fileUploadPost.setItem(item);
						// The new callback is bound to req, whose type is "document", so a further
						// resume reply to it only shows the message instead of chaining again.
						fileUploadPost.setCallBack(new DocUploadCallback(context, req, item));
						// Runs on the executor owned by DocUploadBiz, the same one used for other
						// uploads.
						fileUploadPost.executeOnExecutor( DocUploadBiz.getInstance().getExecutor(),new HttpResponse[] {});
					}
				}else{
					Toast.makeText(context, "请检查文件是否存在.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(context, rsp.getResultmessage(),
						Toast.LENGTH_SHORT).show();
			}

		} else if(rsp.isFileExist()){
			removeTaskAndContinueQueue(rsp);
		} else if (rsp.isMd5Diff()) {
			// 上传失败 文件md5不同
			DocUploadBiz.getInstance().stopUpload(item);
			File file = new File(event.getFilePath());
			if (file.exists() && file.isFile()) {
				Toast.makeText(context,rsp.getResultmessage(), Toast.LENGTH_SHORT).show();
				// Recomputes the MD5 from the file on disk and restarts the upload through
				// DocBiz.beginUpload with the item's folder fields and this new hash.
				String fileID = FileUtils.getBigFileMD5(event.getFilePath());

				DocBiz.beginUpload(context, item.getFolderid(), item.getFolderName(), item.getFolderType(), item.getFilePath(),file.getName(), file.length(), fileID,item);
			}else{
				Toast.makeText(context, "请检查文件是否存在.", Toast.LENGTH_SHORT).show();
			}


		}else if(rsp.isNoPermit()){
			//上传文件时 没有权限
			removeTaskAndContinueQueue(rsp);
		}else{
			// No generic message here; the server's own message is shown instead.
			doFail(false);
			Toast.makeText(context, rsp.getResultmessage(), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 文件已存在或没有权限时,移除上传任务并继续上传队列
	 */
	private void removeTaskAndContinueQueue(DocUploadRsp rsp) {
		DocUploadBiz.getInstance().stopUpload(item);
		Toast.makeText(context, rsp.getResultmessage(), Toast.LENGTH_SHORT).show();
		// The item's upload record is deleted from the database before the lists are refreshed.
		McmDbUpUtil.getInstance(context).deleteDocUpload(item,true);
		DocUploadManager.getInstance().refreshAllData();
		Intent intent = new Intent();
		intent.setAction("doc_downloaded_bcr_action");
		context.sendBroadcast(intent);
		DocBiz.startUploadQueen(context);
	}

	/**
	 * Marks the item failed (state 4) both in the database and in memory, then refreshes its row;
	 * unlike the success path it does not call startUploadQueen.
	 */
	private void doFail(boolean showMessage) {
		if(showMessage){
			Toast.makeText(context, "上传失败!", Toast.LENGTH_SHORT).show();
		}
		DocUploadBiz.getInstance().stopUpload(item);
		McmDbUpUtil instance = McmDbUpUtil.getInstance(context);
		instance.updateDocUpState(item, 4,null);
		item.setUploadState(4);
		DocUploadManager.getInstance().refreshLoadingItem(item);
		
	}
	
	@Override
	public void update(Integer progress) {
		//更新
		if(item!=null){
			McmDbUpUtil instance = McmDbUpUtil.getInstance(context);
			//防止误操作，先查询一下状态
			DocUploadItem findUploadItem = instance.findUploadItem(item.getFolderid(), item.getFolderType(), item.getFilePath());
			if(findUploadItem!=null){
				if(findUploadItem.getUploadState()==3){
					DocUploadBiz.getInstance().stopUpload(item);
				}else{
					item.setCurrentProgress( progress);
					// Progress is saved as text together with state 2.
					instance.updateDocUpState(item, 2, progress+"");
					DocUploadManager.getInstance().updateDocUpLoadProgress(item);
				}
			}else{
				DocUploadBiz.getInstance().stopUpload(item);
			}
			
		}
	} 
	
	@Override
	public void onFailure() {
		doFail(true);
	}

	@Override
	public void onAbort() {
		McmDbUpUtil instance = McmDbUpUtil.getInstance(context);
		// Records state 3 in the database and in memory; unlike doFail, this does not call
		// stopUpload.
		instance.updateDocUpState(item, 3,null);
		item.setUploadState(3);
		DocUploadManager.getInstance().refreshLoadingItem(item);
	}

	
}
