/*
 * Downloads a file described as an ordered list of slice keys by fetching each slice with an HTTP
 * GET and appending its bytes to the destination file. Tasks are keyed by fileId in
 * mDownloadTasks, and a repeat request for the same id attaches its listener to the running task
 * instead of starting another. The slice loop runs on an idle handler from IMCommService's
 * download thread manager, while progress and completion callbacks are posted back to this
 * Handler.
 */
package com.welmerex.imsdk.network.impl;

import android.os.Handler;

import com.welmerex.common.components.httpclient.OkHttpClient;
import com.welmerex.common.components.httpclient.Request;
import com.welmerex.common.components.httpclient.Response;
import com.welmerex.imsdk.IMErrCode;
import com.welmerex.imsdk.network.IMCommDownloadListener;
import com.welmerex.imsdk.network.IMCommService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MediaDownloadImpl extends Handler {
	private static final String TAG = "DownloadImpl";
	
	/**
	 * Active tasks by taskId, which is the fileId; an entry is removed only in onDownloadFinished.
	 */
	private LinkedHashMap<String, DownloadTask> mDownloadTasks = new LinkedHashMap<String, DownloadTask>();
	
	public MediaDownloadImpl(){
		
	}
	
	private void init(){
		
	}
	
	/**
	 * The whole slice loop for the task runs on the idle background handler, not on this Handler's
	 * thread.
	 */
	private void startDownload(final DownloadTask task) {
		DownloadBackgroundProcessor handler = IMCommService.instance.getDownloadThreadMng().getIdleHandler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				iothread_downloadFile(task);
			}
		});
	}
	
	private void onDownloadProgress(DownloadTask task, long downloadedSize) {
		for(IMCommDownloadListener listener : task.listeners){
			try{
				listener.onDownloadProcess(task.taskId, task.fileSize, downloadedSize);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs on this Handler's thread. Closes the output, notifies listeners with the result code
	 * and an empty message, then drops the task so a later call with the same id starts afresh. A
	 * listener's exception is printed and does not stop the rest.
	 */
	private void onDownloadFinished(DownloadTask task, int result) {
		try{
			task.fileHandle.close();
		}
		catch(Exception e){
		}
		
		for(IMCommDownloadListener listener : task.listeners){
			try{
				listener.onDownloadFinished(task.taskId, result, "");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		mDownloadTasks.remove(task.taskId);
	}
	
	/**
	 * 下载文件
	 * @return 任务id（即fileId）
	 */
	public String downloadFile(String fileId, long filesize, String[] slices, String storeFilepath, 
			IMCommDownloadListener listener) {
		init();
		
		File file = new File(storeFilepath);
		try {
			// The file is recreated only for a new task; deleting it while a task for this id is
			// running would wipe that task's partial output.
			if(mDownloadTasks.containsKey(fileId) == false){
				file.delete();
				file.createNewFile();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Because the task id is the fileId, a repeat call with a different storeFilepath joins
		// the existing task, and its path is neither created nor written.
		String taskId = fileId;
		DownloadTask task = mDownloadTasks.get(taskId);
		if(task != null){
			// The contains check means a listener added twice is notified only once.
			if(task.listeners.contains(listener) == false)
				task.listeners.add(listener);
		}
		else{
			task = new DownloadTask();
			task.taskId = taskId;
			task.fileSize = filesize;
			task.downloadedSize = 0;
			task.fileSlices = slices;
			try {
				// If opening fails, the handle stays null but the task still starts, and
				// iothread_downloadFile2 then reports FILE_IO_FAIL.
				task.fileHandle = new FileOutputStream(storeFilepath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			task.listeners.add(listener);
			
			mDownloadTasks.put(taskId, task);
			
			startDownload(task);
		}
		
		return taskId;
	}
	
	/**
	 * An unexpected exception keeps the default 501. The result is posted to this Handler so
	 * onDownloadFinished and the listeners run there.
	 */
	private void iothread_downloadFile(final DownloadTask task) {
		int result = 501;
		try{
			result = iothread_downloadFile2(task);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		final int result2 = result;
		
		MediaDownloadImpl.this.post(new Runnable() {
			@Override
			public void run() {
				onDownloadFinished(task, result2);
			}
		});
	}
	
	private int iothread_downloadFile2(final DownloadTask task) {
		int status = 200;
		if(task.fileHandle == null)
			return IMErrCode.FILE_IO_FAIL;
		
		// Slices are fetched and written strictly in order. The first failed fetch (501) or write
		// (FILE_IO_FAIL) stops the loop and leaves a partial file.
		for(int i=0; i<task.fileSlices.length; i++)
		{
			String slice = task.fileSlices[i];
			byte []sliceData = iothread_downloadSlice(slice);
			if(sliceData == null){
				status = 501;
				//下载失败
				break;
			}
			else{
				if(writeFileData(task.fileHandle, sliceData)){
					task.downloadedSize += sliceData.length;
					//每分片通知下载进度
					post(new Runnable() {
						@Override
						public void run() {
							// task.downloadedSize is read when the Runnable runs, not when it is
							// posted, so the reported value may already include later slices.
							onDownloadProgress(task, task.downloadedSize);
						}
					});
				}
				else{
					//写文件失败
					status = IMErrCode.FILE_IO_FAIL;
					break;
				}
			}
		}
		
		return status;
	}
	
	private static boolean writeFileData(OutputStream output, byte[] buf) {
		boolean ok;
		try {
			output.write(buf);
			ok = true;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Requests /media/get with the slice key, user id and user sec as query parameters.
	 */
	private byte[] iothread_downloadSlice(String sliceKey)
	{
		String url = IMCommService.instance.getIMServerApiUrl() + "/media/get";
		
		//?id=<分片key>&user=<用户id>&sec=<用户sec>
		url += "?id=" + sliceKey + "&user=" + IMCommService.instance.getUserId() + "&sec=" + IMCommService.instance.getUserSec();
		
		byte[] data = iothread_getData(url);
		
		return data;
	}
	
	/**
	 * Returns null on any status other than 200 and on any exception, and the slice loop treats
	 * that null as a failed slice.
	 */
	private byte[] iothread_getData(String url) {
		byte[] data = null;

		Request request = new Request.Builder().url(url).get().build();
		try {
			request.setConnectTimeout(15);
			request.setReadTimeout(100);
			
			Response response = OkHttpClient.getInstance().newCall(request).execute();
			if (response.code() == 200)
				data = response.body().bytes();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return data;
	}
	
	/**
	 * Per-file download state. downloadedSize is written on the I/O thread and read on the Handler
	 * thread.
	 */
	private static class DownloadTask {
		public String taskId;
		public long fileSize;
		public String []fileSlices;
		public FileOutputStream fileHandle;
		public long downloadedSize;
		List<IMCommDownloadListener> listeners = new ArrayList<IMCommDownloadListener>();
	}
}
