/*
 * Background service that uploads stored log files to a server one at a time. A start intent
 * records the upload URL and the path to skip, then calls startUpLoad. startUpLoad reloads the
 * file list when flagged and works from its head: it skips the excluded path, deletes files whose
 * three log arrays are empty, and otherwise posts the JSON on an HttpMsgThread. The reply returns
 * through mHandler, which on success deletes the file and calls startUpLoad again. The tasks list
 * and the uploading flag are shared between these steps so that only one request is in flight.
 */
package com.welmerex.mobileark.uaa;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.welmerex.mobiark.http.UAAHttpHandler;
import com.welmerex.mobiark.http.event.BaseRequest;
import com.welmerex.mobiark.http.event.UAAUploadEvent;
import com.welmerex.mobiark.http.exceptions.CusHttpException;
import com.welmerex.mobiark.http.rsp.BaseResponse;
import com.welmerex.mobiark.http.rsp.UAAUploadRsp;
import com.welmerex.mobiark.http.utils.NetworkUtil;
import com.welmerex.mobiark.utils.UAAFileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UAAUploadService extends Service {
	/**
	 * A start request must carry an extra under this key whose value is this same string.
	 */
	public static final String newTask = "newtask";

	private Handler mHandler;
	private ArrayList<String> tasks = new ArrayList<String>();
	/**
	 * Set by each start request so the next startUpLoad replaces the queue with a fresh file
	 * listing.
	 */
	private boolean needUpdate = false;
	/**
	 * True from the moment a request thread starts until its reply reaches the handler; while
	 * true, startUpLoad returns at once.
	 */
	private boolean uploading = false;

	private String mUrl;
	private UAAFileUtil fileUtil;

	private String mCurrentFilePath;

	@Override
	public void onCreate() {
		super.onCreate();

		initHandler();
		fileUtil = UAAFileUtil.getInstance(getApplicationContext());
	}

	@SuppressWarnings("incomplete-switch")
	private void initHandler() {
		mHandler = null;
		// Built without a Looper argument, so it binds to the thread that runs onCreate, and
		// replies are handled there rather than on the request thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared for every reply, whatever its code, so a later start request can send
				// again.
				uploading = false;
				// msg.what comes from response.getMsgno(); only code 1 is acted on, and any other
				// code just ends the upload run.
				switch (msg.what) {
					case 1: {
						UAAUploadRsp rsp = (UAAUploadRsp) msg.obj;
						// On any other reply the file stays at the head of tasks and is tried
						// again on the next startUpLoad call.
						if(rsp.isOK()) {
							fileUtil.deleteFile(tasks.get(0));
							tasks.remove(0);
							uploading = false;
							startUpLoad();
						}
						break;
					}
				}
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null && newTask.equals(intent.getStringExtra(newTask))) {
			needUpdate = true;
			mUrl = intent.getStringExtra("url");
			mCurrentFilePath = intent.getStringExtra("currentFilePath");
			startUpLoad();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	private void startUpLoad() {
		if(uploading) return;
		if(needUpdate) {
			tasks.clear();
			tasks.addAll(UAAFileUtil.getInstance(getApplicationContext()).checkFile());
			needUpdate = false;
		}

		if(tasks.isEmpty()) return;
		try {
			// The file named by currentFilePath leaves the queue without being sent or deleted.
			if(tasks.get(0).equals(mCurrentFilePath)) {
				tasks.remove(0);
				startUpLoad();
			}else {
				JSONObject uploadInfo = new JSONObject(fileUtil.readFile(tasks.get(0)));
				JSONObject clientInfo = uploadInfo.getJSONObject("clientinfo");
				// optString returns an empty string when "network" is absent, so both a missing
				// and an empty value get filled in.
				if(clientInfo.optString("network").length() <= 0) {
					clientInfo.put("network", NetworkUtil.getCurrentNetworkType(getApplicationContext()));
					uploadInfo.put("clientinfo", clientInfo);
				}
				JSONArray normallog = uploadInfo.getJSONArray("normallog");
				JSONArray customlog = uploadInfo.getJSONArray("customlog");
				JSONArray errorinfo = uploadInfo.getJSONArray("errorinfo");
				// org.json's isNull also returns true for an index past the end, so three empty
				// arrays count as nothing to send.
				if(normallog.isNull(0) && customlog.isNull(0) && errorinfo.isNull(0)) {
					fileUtil.deleteFile(tasks.get(0));
					tasks.remove(0);
					startUpLoad();
				}else {
					UAAUploadEvent req = new UAAUploadEvent(mUrl, uploadInfo);
					UAAUploadRsp rsp = new UAAUploadRsp();
					new HttpMsgThread(getApplicationContext(), req, rsp).start();
					uploading = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			tasks.remove(0);
			startUpLoad();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class HttpMsgThread extends Thread {
		private BaseRequest request;
		private BaseResponse response;
		private Context context;

		public HttpMsgThread(Context context, BaseRequest request, BaseResponse response) {
			this.request = request;
			this.response = response;
			this.context = context;
		}

		@Override
		public void run() {
			try {
				try {
					// 发送信息
					UAAHttpHandler handler = new UAAHttpHandler(context);
					handler.sendMessage(request, response);
					Log.d("UAA", "sendhttp over...");
				} catch (Exception e) {
					// 异常分支
					e.printStackTrace();
					if (e instanceof CusHttpException) {
						CusHttpException cEx = (CusHttpException) e;
						int exNo = cEx.getExNo();
					}
				}
			} finally {

			}

			// Sent whether or not sendMessage threw, so the handler sees whatever message number
			// the response holds at that point.
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
	}
}
