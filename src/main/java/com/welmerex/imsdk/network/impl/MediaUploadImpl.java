/*
 * Uploads a local file to the IM server slice by slice and reports progress and completion to
 * listeners. uploadFile gets a task id and slice list from IMUtil.getFileMD5AndSlices, registers
 * an UploadTask in mUploadTasks and posts it to an idle background handler. The background code
 * reads and POSTs each slice, then posts progress and the final result back to this Handler's own
 * thread. A task stays in mUploadTasks until onUploadFinished removes it, so a repeated call
 * yielding the same id joins the running upload.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;
import android.util.Log;

import com.welmerex.common.components.httpclient.MediaType;
import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.RequestBody;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommService;
import com.welmerex.imsdk.network.IMCommUploadListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaUploadImpl extends Handler {
	private static final String TAG = "UploadImpl";
	/**
	 * Keyed by task id; an entry means that upload is still in flight.
	 */
	private LinkedHashMap<String, UploadTask> mUploadTasks = new LinkedHashMap<String, UploadTask>();
	
	private static class UploadTask{
		public String taskId;
		public long fileSize;
		/**
		 * Grows by a slice's length only after that slice returns 200, so it counts confirmed
		 * bytes.
		 */
		public long uploadedSize;
		public String filename;
		public List<IMUtil.FileSliceInfo> fileSlices = new ArrayList<IMUtil.FileSliceInfo>();
		List<IMCommUploadListener> listeners = new ArrayList<IMCommUploadListener>();
		public RandomAccessFile fileHandle;
	}
	
	private void init(){
	}
	
	public String uploadFile(String filepath, IMCommUploadListener listener){
		init();
		
		List<IMUtil.FileSliceInfo> fileSlices = new ArrayList<IMUtil.FileSliceInfo>();
		File file = new File(filepath);
		if(!file.exists() || !file.isFile()){
			Log.e(TAG, "not a normal file:" + filepath);
			return null;
		}
		// Fills fileSlices and returns the task id; null means no task is created.
		String taskid = IMUtil.getFileMD5AndSlices(file, fileSlices);
		if(taskid == null){
			Log.e(TAG, "getFileMD5AndSlices fail: " + filepath);
			return null;
		}
		
		UploadTask task = mUploadTasks.get(taskid);
		// A running task with the same id only gains the listener, at most once, and no second
		// upload starts; the caller still gets the id.
		if(task != null){
			Log.d(TAG, "task exists");
			if(!task.listeners.contains(listener)){
				task.listeners.add(listener);
			}
		}
		else{
			task = new UploadTask();
			task.taskId = taskid;
			task.fileSize = file.length();
			task.uploadedSize = 0;
			task.filename = filepath;
			task.fileSlices = fileSlices;
			try {
				task.fileHandle = new RandomAccessFile(filepath, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			task.listeners.add(listener);
			mUploadTasks.put(taskid, task);

			startUpload(task);
		}
		
		return taskid;
	}
	
	private void startUpload(final UploadTask task){
		DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng().getIdleHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				iothread_uploadFile(task);
			}
		});
	}
	
	private void onUploadProgress(UploadTask task, long uploadedBytes){
		for(IMCommUploadListener l : task.listeners){
			try {
				l.onUploadProcess(task.taskId, task.fileSize, uploadedBytes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void onUploadFinished(UploadTask task, int result){
		try {
			task.fileHandle.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Every slice key is reported even when the upload stopped early, so listeners must check
		// result to know whether all slices arrived.
		String[] sliceHashs = new String[task.fileSlices.size()];
		for(int i=0; i<task.fileSlices.size(); i++){
			IMUtil.FileSliceInfo slice = task.fileSlices.get(i);
			sliceHashs[i] = slice.sliceKey;
		}
		
		Log.d(TAG, "notify listeners===== ");
		for(IMCommUploadListener l : task.listeners){
			try {
				Log.d(TAG, "notify listener " + l);
				l.onUploadFinished(task.taskId, result, "", sliceHashs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Removing the entry lets a later uploadFile for the same id start a fresh upload.
		mUploadTasks.remove(task.taskId);
	}
	
	private void iothread_uploadFile(final UploadTask task){
		Log.d(TAG, "iothread_uploadFile " + task.filename + ", " + task.fileSize + ",slice=" + task.fileSlices.size());
		int result;
		try {
			result = iothread_uploadFile2(task);
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception in the slice loop becomes 501, the same code iothread_postData returns
			// for a failed request.
			result = 501;
		}
		final int finalResult = result;
		// Completion is posted to this handler so closing the file, notifying listeners and
		// editing mUploadTasks happen on its thread.
		post(new Runnable() {
			@Override
			public void run() {
				onUploadFinished(task, finalResult);
			}
		});
	}
	
	/**
	 * Uploads slices in order and returns the status of the last one tried; an unreadable slice
	 * gives IMErrCode.FILE_IO_FAIL and a non-200 upload stops the loop. Example: with three slices
	 * where the second returns 403, one progress update is posted and 403 is returned.
	 */
	private int iothread_uploadFile2(final UploadTask task){
		int status = 200;
		for(int i=0; i<task.fileSlices.size(); i++){
			Log.d(TAG, "upload slice " + i);
			IMUtil.FileSliceInfo slice = task.fileSlices.get(i);
			byte[] sliceData = new byte[slice.length];
			sliceData = readFileData(task.fileHandle, sliceData, slice.startPos, slice.length);
			if(sliceData == null){
				// slice could not be read from the file
				status = IMErrCode.FILE_IO_FAIL;
				break;
			}
			status = iothread_uploadSlice(slice.sliceKey, sliceData);
			if(status == 200){
				task.uploadedSize += sliceData.length;
				// The runnable reads task.uploadedSize when it runs, so a listener may see a total
				// that already includes later slices.
				post(new Runnable() {
					@Override
					public void run() {
						onUploadProgress(task, task.uploadedSize);
					}
				});
			}
			else{
				break;
			}
		}
		
		return status;
	}
	
	/**
	 * Seeks to startPos and fills the whole buffer, so the amount read is buffer.length; hitting
	 * end of file or any other IOException returns null.
	 */
	private static byte[] readFileData(final RandomAccessFile file, byte[] buffer, final long startPos, int length){
		try {
            file.seek(startPos);
            file.readFully(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            buffer = null;
        }
        return buffer;
	}
		
	private int iothread_uploadSlice(String sliceKey, byte[] sliceData){
		// <api url>/media/store?id=xx&user=xx&sec=xx
		String url = IMCommService.instance.getIMServerApiUrl() + "/media/store";
		url += "?id=" + sliceKey + "&user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();

		final int status = iothread_postData(url, sliceData);
		
		Log.d(TAG, "uploadSlice " + sliceKey + ", status=" + status);
		
		return status; 
		
	}
	
	private int iothread_postData(String url, byte[] data){
		MediaType mime = MediaType.parse("binary/applicationdata");
        RequestBody formBody = RequestBody.create(mime, data);
		Request request = new Request.Builder()
		.url(url)
	      .post(formBody)
		.build();
		
		Response response;
		// Stays 501 when building or executing the call throws; otherwise the HTTP code, errors
		// included, is returned as is.
		int status = 501;
		try {
	        request.setConnectTimeout(15);// 设置连接超时为15s  
	        request.setReadTimeout(100);// 设置读取超时为100s  
			response = OkHttpClient.getInstance().newCall(request).execute();
			status = response.code();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
		
	}

}
