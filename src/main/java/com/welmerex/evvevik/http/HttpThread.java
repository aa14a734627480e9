/*
 * Runs one ReqMailEvent request on a separate thread and posts one result message to the handler.
 * A Timer fires after 120 seconds and posts an invalid response marked as a socket timeout.
 * Otherwise the request's own outcome is posted: success for a valid response, failure for
 * anything else. The postresult flag is read and set under this thread's monitor, so whichever
 * side posts first wins and the later one is dropped. When a dialog is attached, the start time
 * becomes a shared id on the dialog, the queue entry and the response.
 */
package com.welmerex.evvevik.http;

import android.os.Handler;
import android.os.Message;

import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.util.Constants;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.view.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class HttpThread extends Thread {

	private Handler mHandler;        
	/**
	 * Sent in msg.arg1 to tell the receiver whether the operation succeeded.
	 */
	public static final int SUCC_OPERATE = 2001;  
	public static final int FAIL_OPERATE = 2002;  
	
	private ReqMailEvent event;      
	private RspMailEvent rspEvent;     
	private long curTime;
    private Timer mTimer;
    private TimerTask mTimerTask;
	/**
	 * Set after a result is posted, so a later result from run() or the timeout does not send a
	 * second message.
	 */
	private Boolean postresult = false;
	public CustomDialog dialog=null;
	
	public HttpThread(Handler handler, ReqMailEvent event)
	{
		mHandler = handler;
        this.event = event;       
	}

	@Override
	public void run()
	{
		try {
			mTimer = new Timer();
			mTimerTask = new TimerTask(){
				@Override
				public void run()
				{
					// Locks the same monitor as the synchronized postOperationResult, so the
					// timeout and the normal result cannot both post.
					synchronized (HttpThread.this) {
					if(!postresult){
						if(mTimer != null){
							mTimer.cancel();
						}
						mTimer = null;
						
						// The real response has not arrived, so a fresh response of the matching
						// type is built to carry the timeout.
						rspEvent = HttpManager.buildRspEvent(event.getCmdType());
						rspEvent.setisValid(false);
						rspEvent.result = -1;
						rspEvent.setDetailMsg(Constants.ERROR_SOCKET_TIMEOUT);
						// arg1 will say success here, but the response carries isValid false and
						// result -1, so receivers must inspect the response to detect the timeout.
						postOperationResult(true);
						postresult = true;
						// Interrupts the request thread so a blocked request can stop early.
						HttpThread.this.interrupt();
					}
					}
				}
		    };
		    // request timeout in milliseconds
		    mTimer.schedule(mTimerTask,120000L);
		    
		    if(dialog!=null){
		    	// curTime is set only when a dialog is attached; without one it stays 0, and the
		    	// response id is 0.
		    	curTime = System.currentTimeMillis();
				HttpConnectionQueue httpcon = new HttpConnectionQueue(curTime,false);
				if(HttpManager.httpqueue != null){
				HttpManager.httpqueue.add(httpcon);
				}
				dialog.id_ = curTime;
		    }
			
			// Command types not listed below leave rspEvent null, which ends in a failure post.
			switch (event.getCmdType())
			{	
			    case 0:
			    case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 18:
				case 25:
				case 26:
				case 28:
				case 29:
				case 30:
				case 31:
				case 32:
					rspEvent = HttpManager.doPostGcEvent(this.event);
					break;
				case 19: 
					rspEvent = HttpManager.doPostPushServerEvent(this.event);
					break;
				case 23: 
					rspEvent = HttpManager.doGetPushServerEvent(this.event);
					break;
				default:
					break;
			}

			// A response that is missing or invalid falls through to the failure post after the
			// try block.
			if (rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
				return;
			}
		}
		catch (Exception e) {
		    Log.e("HttpThread.run(): Exception ==== " + e.getMessage());
		    postOperationResult(false);
		    return;
		}
		
		postOperationResult(false);
	}
	
	private synchronized void postOperationResult(boolean result)
	{
		// Cancelling the timer first stops a timeout from firing after a real result.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(rspEvent!=null)
		  rspEvent.id_ = curTime;
		
		if ((mHandler != null) && !postresult) {
			Message msg = new Message();
			// what carries the command type so the handler can tell which request this answers.
			msg.what = event.getCmdType();
			msg.obj = rspEvent;
			msg.arg1 = result ? SUCC_OPERATE : FAIL_OPERATE;
			mHandler.sendMessage(msg);
			postresult = true;
		}
		
	    Log.e("HttpThread.postOperationResult(): result ==== " + result);
	}
}
