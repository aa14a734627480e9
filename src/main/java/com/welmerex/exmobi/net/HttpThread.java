/*
 * Runs one GET on its own thread and posts the result to a Handler as message 4096. The Response
 * goes in obj, the temp URL goes under the "tmpurl" key, and the thread passed in is attached to
 * the Response.
 */
package com.welmerex.exmobi.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welmerex.exmobi.Response;

public class HttpThread extends Thread {

	private Handler mHandler;
	private String mUrlStr;
	private String mTmpUrl;
	private Thread mHttpthread;

	public HttpThread(Handler handler, String urlStr, Thread httpthread, String TmpUrl) {
		this.mHandler = handler;
		this.mUrlStr = urlStr;
		this.mHttpthread = httpthread;
		this.mTmpUrl = TmpUrl;
	}
	
	@Override
	public void run() {
		Response rsp = HttpManager.doGet(mUrlStr);
		// When doGet returns null nothing is posted, so the handler never hears of network or
		// parse failures.
		if (rsp != null) {
			rsp.setHttpthread(mHttpthread);
			sendMessage(rsp);
		}
	}
	
	private void sendMessage(Response rsp) {
		Message message = new Message();
		message.what = 4096;
		message.obj = rsp;
		Bundle data = new Bundle();
		data.putString("tmpurl", mTmpUrl);
		message.setData(data);
		mHandler.sendMessage(message);
	}

}
