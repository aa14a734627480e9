/*
 * Base RelativeLayout for fragment-like views that holds the host Activity, an optional title bar,
 * a lazily built progress dialog and a background HTTP path. onCreate must run before any request
 * is sent, because it builds the HttpHandler used by HttpMsgThread and the Handler that passes
 * messages to the subclass's initHandler(Message). sendHttpMsg starts a HttpMsgThread that runs
 * the request off the calling thread. The thread posts the filled ResponseMsg to that Handler,
 * keyed by its message number, and may report the error code to a WorkSpackFragment's callback.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;

public abstract class BaseFragment extends RelativeLayout {

	public FhProgressDialog masklayout = null;
	private boolean isDefaultBack = true;
	public Activity act = null;
	protected ImageView backImage;
	protected TextView titleText;
	protected boolean isPaused = false;
	protected String html5Url;
	
	private HttpHandler httpMsgHandler;
	private Handler mHandler;

	/**
	 * The context must be an Activity or null; any other Context fails the cast, and null leaves
	 * act null.
	 */
	public BaseFragment(Context context) {
		super(context);
		if (context != null) {
            act = (Activity) context;
        }
	}
	
	
	/**
	 * Must run on a thread with a Looper, normally the UI thread, before any sendHttpMsg call,
	 * since HttpMsgThread dereferences both httpMsgHandler and the Handler created here.
	 */
	public void onCreate(Bundle savedInstanceState) {
		httpMsgHandler = new HttpHandler(act);
        initHandler();
    }
	
	 public void onViewCreated(View view,
             Bundle savedInstanceState){
		 initTopBar(view);
	 }

	public void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}
	 
	protected void initTopBar(View view){
		
	}

	/**
	 * 显示右边的按钮
	 */
	protected void showRightBtnLayout() {}

	/**
	 * 隐藏右边的按钮
	 */
	protected void hideRightBtnLayout() {}
	
	/**
	 * 显示右边的按钮
	 */
	protected void showThirdBtnLayout() {}

	/**
	 * 隐藏右边的按钮第三个icon
	 */
	protected void hideThirdTtnLayout() {}

	protected void showLeftBtnLayout() {
		backImage.setVisibility(VISIBLE);
	}

	protected void showToast(String tip) {
		// Nothing is shown for an empty tip or a missing Activity; the application context keeps
		// the toast independent of the Activity window.
		if (StringUtils.isNotEmpty(tip) && act != null) {
			Toast.makeText(act.getApplicationContext(), tip, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 设定默认的返回按键处理方式，默认为true
	 */
	protected void setDefaultBack(boolean isDefault) {
		isDefaultBack = isDefault;
	}
	
	public boolean isDefaultBack() {
		return isDefaultBack;
	}
	/**
	 * 提供在进行自定义返回处理时的自定义方法
	 */
	public void onCustomBackPressed() {
		
	}

	private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread calling onCreate, so messages
        // posted from HttpMsgThread reach initHandler(Message) on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initHandler(msg);
            }
        };
    }

	/**
	 * 所有的handler的消息、更新UI都在这个方法处理
	 * 
	 * @param msg
	 */
	abstract public void initHandler(Message msg);
	
	 public void onResume() {
	    	
	    }
	 
	 public Handler getmHandler(){
		 return mHandler;
	 }

	 
	public void initProgressDialog(View view){
		
	}
	 /**
     * progressdialog是否显示
     * 
     * @return
     */
    public boolean isProgressDialogShow() {
        return (masklayout != null && masklayout.isShowing());
    }
    
    public void showProgressBar(){
    	// The dialog is built once and reused; calling again while it is showing does nothing.
    	if(masklayout == null){
    		masklayout = new FhProgressDialog(act);
    	}
    	if (!masklayout.isShowing()) {
    		masklayout.show();
        }
    }
    
    public void hideProgressBar(){
    	
    	// Any exception from dismiss is printed and swallowed, so hiding never throws to the
    	// caller.
    	try{
    		if (masklayout != null && masklayout.isShowing()) {
                masklayout.dismiss();
            }
        }catch(Exception e){
        	e.printStackTrace();
        }
    }
    
    /**
	 * 发送消息，出错时回调workSpackView的错误通知
	 * 
	 * @param request
	 * @param response
	 */
	public void sendHttpMsg(BaseRequest request, ResponseMsg response,WorkSpackFragment workSpackView) {
		// The try only covers creating and starting the thread; request failures happen inside run
		// and are handled there.
		try {
			HttpMsgThread httpthread = new HttpMsgThread(request, response,workSpackView);
			httpthread.start();
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
		}
	}
	
	public void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		try {
			// With no WorkSpackFragment, no error callback is attempted, but the response is still
			// posted to the Handler.
			HttpMsgThread httpthread = new HttpMsgThread(request, response,null);
			httpthread.start();
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
		}
	}

	/**
	 * 消息发送线程
	 */
	public class HttpMsgThread extends Thread {

		private BaseRequest request;
		private ResponseMsg response;
		private WorkSpackFragment workSpackView;

		public HttpMsgThread(BaseRequest request, ResponseMsg response,WorkSpackFragment workSpackView) {
			this.request = request;
			this.response = response;
			this.workSpackView = workSpackView;
		}

		public void run() {
			// sendMessage fills response in place; for most exceptions execution falls through and
			// the response is posted in whatever state it reached.
			try {
				httpMsgHandler.sendMessage(request, response);

			} catch (Exception e) {
				Log.e(getClass().getName(), "", e);
				if (e instanceof CusHttpException) {
					CusHttpException cEx = (CusHttpException) e;
					int exNo = cEx.getExNo();
					// Error number 800 ends the thread without posting a message or calling back,
					// so the subclass receives nothing for that case.
					if (exNo == 800) {
                        return;
					}
				}
			}

			// what carries the response's message number for initHandler(Message) to dispatch on;
			// obj is the same ResponseMsg instance the caller passed in.
			Message msg =  new  Message ();
			msg.what = response.getMsgno();
			msg.obj = response;
			mHandler.sendMessage(msg);
			
			// Every error code except 11001 goes to callBack, which runs here on the worker thread
			// rather than on the Handler's thread.
			if(response.getErrCode() != 11001){
				callBack(response.getErrCode(),response.getResultmessage());
			}
		}

		/**
		 * The null and empty checks make this a no-op unless a WorkSpackFragment was given and its
		 * comm_ has a non-empty onmpluserror_.
		 */
		public void callBack(int statusCode,String errMsg) {
			if(workSpackView != null && workSpackView.comm_ != null && !StringUtils.isEmpty(workSpackView.comm_.onmpluserror_)){
				workSpackView.comm_.onNotifyCallBack(workSpackView.comm_.onmpluserror_, statusCode, errMsg);
			}
				
		}
	}

}
