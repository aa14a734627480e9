/*
 * Turns a request event into an HTTP call and runs it on one background Looper thread. sendRequest
 * copies the event's fields into a new HttpReqInfo and builds an ECHttp that shares the manager's
 * single DefaultHttpClient. It picks GET for the icon command and POST for any other, then posts
 * the request to HttpTaskThread, whose handler runs requests one at a time in arrival order. The
 * client gets a 15 s connection timeout from the static params, and each request sets a 45 s
 * socket timeout on it. stopHttpThread ends the loop, and the next sendRequest starts a fresh
 * thread.
 */
package com.welmerex.speedtong.im.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ECConnectManager {
	/**
	 * Created lazily by getInstance, so callers of getInstance share this instance, its client and
	 * its thread.
	 */
	public static ECConnectManager bgInstance_ = null;
	public HttpTaskThread hThread_;// 发送线程
	/**
	 * Multiplied by 1000 in sendRequest, so each request gets a 45000 ms read timeout through
	 * ECHttp.setTimeout.
	 */
	public static final int  SO_TIMEOUT = 45;    	   // Timeout for HTTP requests (in seconds)  
    /**
     * Applied as 15 × 1000 = 15000 ms in the static block below, before any client is built from
     * params.
     */
    public static final int  CONNECTION_TIMEOUT = 15; // Timeout for a Connection (in seconds)
    public static HttpParams params = new BasicHttpParams();
     
	/**
	 * One client serves all requests, so ECHttp.setTimeout and ECHttp.closeHttpConn change params
	 * and pooled connections that every request uses.
	 */
	protected DefaultHttpClient mHttpClient = null;
	 static {
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT * 1000);
	 }
	public ECConnectManager() {
		if (hThread_ == null) {
			hThread_ = new HttpTaskThread();
			hThread_.start();
		}
		
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient(params);
		}
	}
	
	public static ECConnectManager getInstance() {
		if (bgInstance_ == null) {
			bgInstance_ = new ECConnectManager();
		}
		return bgInstance_;
	}
	public void sendRequest(Context context,ECReqEvent requestEvent) {
		
		HttpReqInfo HttpReq = new HttpReqInfo();// 初始化一个连接数据
		HttpReq.mRefresh= requestEvent.mRefresh;
		// Assigns the event's map object itself, so the event, this request info and
		// pHttp.sHeaders_ below all refer to the same header map.
		HttpReq.mHeaderMap_ = requestEvent.sHeaders_;
		HttpReq.reqdata_ = requestEvent.directReqdata_;
		HttpReq.mUrl = requestEvent.reqUrl;
		HttpReq.command_ = requestEvent.command_;
		HttpReq.contact_id =requestEvent.contact_id ;
		HttpReq.imgview = requestEvent.imgview;
		
		ECHttp pHttp = new ECHttp();
		pHttp.sHeaders_ = requestEvent.sHeaders_;
		// Must come before setTimeout, which writes into this client's params.
		pHttp.setDefaultHttpClient(mHttpClient);
		
		// The raw bytes become the POST body; a null array leaves ECHttp with no body.
		if (requestEvent.directReqdata_ != null) {
            ByteArrayEntity httpentity = new ByteArrayEntity(requestEvent.directReqdata_);
            pHttp.setHttpBody(httpentity);
        }
		// Icon requests go out as GET, and the body is cleared because ECHttp.requestURL attaches
		// any body to the POST object, which is not built for GET.
		if(requestEvent.command_ == EventObj.Command_REQUESTUERICO) {
			pHttp.setReqMethod(ECHttp.HttpMethod.GET);
			pHttp.setHttpBody(null);
		}else {
			pHttp.setReqMethod(ECHttp.HttpMethod.POST);
		}
		HttpReq.setHttp(pHttp);
		HttpReq.mHttp.setTimeout(SO_TIMEOUT * 1000);
		if (hThread_ != null) {
			Message msg = new Message();
			msg.what = HttpTaskThread.EVENT_SENDREQUEST;
			msg.obj = HttpReq;
			hThread_.sendMessage(msg);
		}else {
			hThread_ = new HttpTaskThread();
			hThread_.start();
			Message msg = new Message();
			msg.what = HttpTaskThread.EVENT_SENDREQUEST;
			msg.obj = HttpReq;
			hThread_.sendMessage(msg);
		}
	}
	
	/**
	 * Interrupts the thread, then queues EVENT_EXIT, so the loop quits once the requests queued
	 * ahead of it have run.
	 */
	public void stopHttpThread() {
		if (hThread_ != null) {
			hThread_.interrupt();
			hThread_.stopThread();
			hThread_ = null;
		}
	}
	/**
	 * A Looper thread: run() creates the handler on this thread, so every posted request executes
	 * here, serially, never on the caller's thread.
	 */
	class HttpTaskThread extends Thread {

        private Handler mHandler;
        /**
         * Volatile because run() writes it on this thread while sendMessage reads it from callers'
         * threads.
         */
        private volatile boolean inited_ = false;

        public static final int EVENT_EXIT = 1;
        public static final int EVENT_SENDREQUEST = 2;

        public HttpTaskThread(){
        }

        public void stopThread() {
        	Message msg = new Message();
        	msg.what = EVENT_EXIT;
        	sendMessage(msg);
        }
       
        /**
         * A message that arrives before run() has created the handler waits for it; one that
         * arrives after the loop has ended is dropped without notice.
         */
        public void sendMessage(Message msg) {
            // sleep is the static Thread.sleep, so the calling thread polls every 10 ms; if the
            // caller is interrupted, the message is dropped.
            while (!inited_ && isAlive()) {
                try {
                    sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (inited_ && mHandler != null) {
                mHandler.sendMessage(msg);
            }
        }

        /**
         * Unlike sendMessage, this does not wait for the handler; a message sent before run()
         * reaches the loop is dropped.
         */
        public void sendMessageDelayed(Message msg, long delayMillis) {
            if (inited_ && mHandler != null) {
                mHandler.sendMessageDelayed(msg, delayMillis);
            }
        }
         
        @Override
        public void run() {
            try {
                Looper.prepare();
                // Created after Looper.prepare, so it binds to this thread's looper.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        if (EVENT_EXIT == msg.what) {
                            Looper.myLooper().quit();
                        }
                        else if (EVENT_SENDREQUEST == msg.what) {
                        	// Any Throwable from one request is printed and swallowed, so the loop
                        	// goes on to the next one.
                        	try {
                        		if (msg.obj != null) {
                                    HttpReqInfo pHttpReq = (HttpReqInfo) msg.obj;
                                    if (pHttpReq != null) {
                                        pHttpReq.sendHttpRequest();
                                    }
                                }

							} catch (Throwable  th) {
								th.printStackTrace();
							}
                        }
                        else {
                            super.handleMessage(msg);
                        }
                    }
                };
                // Set only once the handler exists, which releases callers waiting in sendMessage.
                inited_ = true;
                Looper.loop();
                // Reached after EVENT_EXIT quits the loop; from then on sendMessage drops
                // messages.
                inited_ = false;

            } catch (Throwable th) {
				th.printStackTrace();
			}
        }
    }
    
}
