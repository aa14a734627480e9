/*
 * Base activity for the module's screens. onCreate fixes the orientation by device type, creates
 * the HttpHandler and a main-thread Handler, then has the subclass inflate its layout before the
 * shared title-bar views are looked up and the back button is wired. The activity is then
 * registered with ActivityManager until finish() removes it. The Handler is the hub for background
 * work: worker threads post typed Messages to it, and it runs logout-and-exit, app download URL
 * requests and their responses on the UI thread.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.im.remind.RemindUndoActivity;
import com.welmerex.exmobi.mam.menu.MenuUtil;
import com.welmerex.exmobi.mam.push.PushAppInstall;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppDownloadUrlEvent;
import com.welmerex.exmobi.mam.sdk.net.event.LogoutReqEvent;
import com.welmerex.exmobi.mam.sdk.net.event.LogoutRsp;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppDownloadUrlRsp;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.ExmobiUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.activity.app.ActivityManager;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;
import com.welmerex.mobiark.mdm.model.LocationInfo;

public abstract class BaseFragmentActivity extends FragmentActivity{
	private static final String TAG = BaseFragmentActivity.class.getSimpleName();
	public ImageView backImage;
	public TextView titleText;
	protected ImageView mobark_img_first, mobark_img_second,mobark_img_third;
	protected TextView mobark_img_num;
	public FhProgressDialog mProgressBar = null;
	/**
	 * Request code checked in onActivityResult; a RESULT_OK result for it sets isDoReLogin and
	 * starts the logout flow through LOGOUT_MSGNO.
	 */
	public static final int CLOSE_MAINACTIVITY = 999;
	/**
	 * Request code whose RESULT_OK result is only logged in onActivityResult.
	 */
	public static final int RESAULT_ENABLE = 4;
	private HttpHandler httpMsgHandler;
	
	/**
	 * Set only by the CLOSE_MAINACTIVITY result; while true, EXIT_MSGNO does not launch the home
	 * screen.
	 */
	boolean isDoReLogin=false;
    protected boolean isSso;
	SharedPreferencesHelper sph=null;
	private Handler handler=null;
	/**
	 * Written when GETAPPDOWNURL_MSGNO arrives and read again when the download URL response is
	 * handled, to fill appid and version. A second request before the first reply replaces it.
	 */
	private PushAppInstall appPush;
    private static final int BAIDULOC_EVE = 129;
    private static final int LOGOUT_MSGNO = 130;
    private static final int GOPUSHLIST_MSGNO = 131;
    private static final int OPENALERT_APPINSTALL_MSGNO = 132;
    private static final int GOEVENTLIST_MSGNO = 133;
    /**
     * Public, unlike the other codes, so other classes can post it through getHandler() with a
     * PushAppInstall as msg.obj.
     */
    public static final int GETAPPDOWNURL_MSGNO = 134;
    
    private static final int EXIT_MSGNO = 200;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		
		// Tablets are locked to landscape and phones to portrait.
		if(ActivityUtil.isPad(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		AppConstant.isNeedUpdateFace=false;
		
		// The HttpHandler and the Handler are built before initLayout so subclass setup can
		// already use them. initLayout must call setContentView before findAllButton, or every
		// findViewById returns null.
		httpMsgHandler = new HttpHandler(this);
		initHandler();
		initLayout();
		findAllButton();
		initButtonCallBack();
		// Matched by popActivityOut in finish(), so the activity stays in the shared screen stack
		// only while it is alive.
		ActivityManager.getScreenManager().pushActivity(this);
        cancelNotity();
	}

	@Override
	protected void onStart() {
		// Stores the application context rather than the activity, so the global holder does not
		// keep this activity alive.
		Global.getInstance().setContext(getApplicationContext());
		super.onStart();
	}

	abstract public void initLayout();

	protected void setTitle(String titleStr) {
		if (titleText != null) {
			titleText.setText(titleStr);
		}
	}

	@Override
	public void setTitle(int res_id) {
		// Resolves the string resource and delegates to the null-safe String overload.
		setTitle(this.getResources().getString(res_id));
	}

	/**
	 * Unlike setTitle, this and the other show/hide helpers do not null-check. They assume the
	 * layout contains the matching ids.
	 */
	protected void showRightBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}
	
	protected void showThirdBtnLayout(int btnIcon) {
		mobark_img_third.setImageResource(btnIcon);
		mobark_img_third.setVisibility(View.VISIBLE);
	}
	
	protected void hideThirdTtnLayout(){
		mobark_img_third.setVisibility(View.GONE);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ids are resolved by name through ResManager at runtime. Any id missing from the current
	 * layout leaves its field null.
	 */
	public void findAllButton() {
		backImage = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_img_backmenu"));
		titleText = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_maintitle"));
		// right layout
		mobark_img_first = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_img_first"));
		mobark_img_second = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_img_second"));
		mobark_img_third = (ImageView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_img_third"));
		mobark_img_num = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_img_num"));
	}

	public void initButtonCallBack() {
		if (backImage != null) {
			backImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses the dialog first so it is not left attached to a finishing window.
					hideProgressBar();
					finish();
				}
			});
		}
	}

	public boolean isProgressBarShown() {
		return mProgressBar != null && mProgressBar.isShowing();
	}

	/**
	 * Exceptions from dismiss are caught and only printed, so teardown paths such as onDestroy
	 * keep going.
	 */
	public void hideProgressBar() {
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One dialog is created lazily and reused. Calling this while the dialog is already showing
	 * does nothing.
	 */
	public void showProgressBar() {
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(this);
		}
		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	protected void showToast(String msg) {
		// Nothing is shown while the activity is finishing or when msg is null or empty.
		if (!isFinishing() && StringUtils.isNotEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Example: 3 shows the badge with "3". A count of 0 or less hides it.
	 */
	protected void showNumTxt(int num) {
		if (num > 0) {
			mobark_img_num.setText(String.valueOf(num));
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		hideProgressBar();
		super.onDestroy();
	}

	public void QuitAppDialog(){
		ExitApp();
	}

	// go back to the home screen
	private void ExitApp() {
		  Intent homeIntent = new Intent(Intent.ACTION_MAIN); 
		  homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		  homeIntent.addCategory(Intent.CATEGORY_HOME); 
		  startActivity(homeIntent); 
	}

	@Override
	public void finish() {
		// The keyboard is hidden while the focused view still has its window token. The activity
		// then leaves the screen stack before the platform finish runs.
		closeKeybord();
		ActivityManager.getScreenManager().popActivityOut(this);
		super.finish();
	}

	protected void closeKeybord() {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	protected void initHandler(){
		// The no-argument Handler binds to the calling thread's Looper. Called from onCreate, that
		// is the main thread, so every case below runs on the UI thread.
		handler=new Handler(){
	    	public void handleMessage(Message msg) {
	    		int msgno = msg.what;
	    		switch(msgno){
	    			case BAIDULOC_EVE:
	    				if(msg.obj!=null){
	    					if(msg.obj instanceof LocationInfo){
	    					}
	    				}
	    				break;
	    			// The logout request goes to a worker thread. EXIT_MSGNO is posted from
	    			// finally right after the thread starts, so it is queued whether or not the
	    			// request has finished or thrown.
	    			case LOGOUT_MSGNO:
	    				try{
	    					new Thread(){
	    						public void run(){
	    							try {
	    								LogoutReqEvent req = new LogoutReqEvent();
	    								LogoutRsp rsp = new LogoutRsp();
										sendHttpMsg(req, rsp);
									} catch (Exception e) {
										e.printStackTrace();
									}
	    						}
	    					}.start();
	    				}catch(Exception e){
	    					e.printStackTrace();
	    				}finally{
	    					handler.sendEmptyMessage(EXIT_MSGNO);
	    				}
	    				break;
	    			case EXIT_MSGNO:
	    				// After a server-settings change (isDoReLogin), the home screen is skipped
	    				// and the app is not sent to the background.
	    				if(!isDoReLogin){
	    		    		Intent homeIntent = new Intent(Intent.ACTION_MAIN); 
	    					  homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
	    					  homeIntent.addCategory(Intent.CATEGORY_HOME); 
	    					  startActivity(homeIntent); 
	    				}
	    				break;
	    				
	    			case GOPUSHLIST_MSGNO:
	    				ActivityUtil.isPad(BaseFragmentActivity.this);
	    				break;
	    			case OPENALERT_APPINSTALL_MSGNO:
	    				Object obj=msg.obj;
	    				if(obj instanceof PushAppInstall){
	    				}
	    				break;
	    			case GOEVENTLIST_MSGNO:
						Intent remindIntent = new Intent(BaseFragmentActivity.this, RemindUndoActivity.class);
						startActivity(remindIntent);
	    				break;
	    				
	    			// Fills the request from the PushAppInstall's app id, version and type. The
	    			// request is sent synchronously on a worker thread, and the response is posted
	    			// back with what set to its own message number, so the case below handles it
	    			// on the UI thread.
	    			case GETAPPDOWNURL_MSGNO:
	    				Object msgobj = msg.obj;
	    				if(msgobj instanceof PushAppInstall){
	    					appPush=(PushAppInstall)msgobj;
	    					if(appPush!=null){
	    						new Thread(){
	    	    					public void run(){
	    	    						try {
	    	    							GetAppDownloadUrlEvent req = new GetAppDownloadUrlEvent();
	    	    							GetAppDownloadUrlRsp rsp = new GetAppDownloadUrlRsp();
	    	    							req.appid_ = appPush.getAppid();
	    	    							req.appVersion = appPush.getAppVersion();
	    	    							req.type = appPush.getAppType();
	    	    							
	    	    							getHttpMsgHandler().sendMessage(req, rsp);
	    	    							Message msg = new Message();
	    	    							msg.what = rsp.getMsgno();
	    	    							msg.obj = rsp;
	    	    							handler.sendMessage(msg);
	    								} catch (Exception e) {
	    									e.printStackTrace();
	    								}
	    	    					}
	    						}.start();
	    					}
	    				}
	    				break;
	    			// download url response
	    			case ResponseMsg.Command_Emp_GETAPPDOWNLOADURL:
	    				if(msg.obj instanceof GetAppDownloadUrlRsp){
	    					GetAppDownloadUrlRsp urlRsp=(GetAppDownloadUrlRsp)msg.obj;
	    					if(urlRsp.isOK()){
	    						if(urlRsp.downloadurl!=null){
	    							AppDataInfo item = new AppDataInfo();
	    							if(appPush!=null){
	    								item.appid_ = appPush.getAppid();
	    								item.serversion_ = appPush.getAppVersion();
	    							}
	    							String filesize = urlRsp.filesize;
	    							// "0.0" is treated as an unknown size and gives a blank
	    							// description. Example: "12.5" sets appSize_ to 12 and takes
	    							// its description from Utils.parseNetSize(12.5f).
	    							if(filesize.equals("0.0")){
	    								item.appSizeDescription_ = "";
	    							}else{
	    								item.appSizeDescription_ = filesize;
	    							}
	    							if(StringUtils.isNotEmpty(item.appSizeDescription_)){
	    								float appSize = Utils.parseToFloat(item.appSizeDescription_, 0f);
	    								item.appSize_ = (int)appSize;
	    								String netSize = Utils.parseNetSize(appSize);
	    								item.appSizeDescription_ = netSize;
	    							}
	    							item.filesize = filesize;
	    							// appSize_ is set again from the raw filesize, with 0f as the
	    							// fallback argument, so it holds even when the description was
	    							// blanked.
	    							float appSize = Utils.parseToFloat(filesize, 0f);
	    							item.appSize_ = (int)appSize;
	    							item.name_ = urlRsp.appName;
	    							item.artworkurl = urlRsp.artworkurl;
	    							item.downloadurl = urlRsp.downloadurl;
	    							item.apptype = urlRsp.apptype;
	    							AppBiz.doDownloadApp(BaseFragmentActivity.this, item, true, false, true, true);
	    						}
	    						// This break inside the OK branch keeps successful responses away
	    						// from the toast. An OK response with a null URL does nothing.
	    						break;
	    					}
	    					// Only failed responses get here; their server message is shown if it
	    					// is non-empty.
	    					String resultmessage = urlRsp.getResultmessage();
	    					if(StringUtils.isNotEmpty(resultmessage)){
	    						Toast.makeText(BaseFragmentActivity.this, resultmessage, Toast.LENGTH_SHORT).show();
	    					}
	    				}
	    				break;
	    		}
	    		
			}
		};
	}
	
	/**
	 * MDM and push each sit in their own try, so a failure in one does not skip the steps after
	 * it. ExmobiUtil.init runs only when MenuUtil reports the "worktable" license page, and its
	 * exceptions are discarded.
	 */
	protected void initBiz(){
		initOtherAction();
		checkScreenLock();
		if(MenuUtil.isLicensePage(this,"worktable")){
			try{
				ExmobiUtil.init(BaseFragmentActivity.this,  GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL,ActivityUtil.isPad(this));
			}catch (Exception e) {
			}
		}
		try{
			initMdm();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try{
			initPush();
		}catch(Exception e){
			e.printStackTrace();
		}
		initLoc();
		
		initBrocastReceiver();
		sendBrocastReceiver();
	}

	
	private void initOtherAction() {
	}
	private void initLoc(){
	}
	private void checkScreenLock(){
	}
	private void initScreenObserver(){
	}
	private void initBrocastReceiver() {
	}
	private void sendBrocastReceiver(){
		// Posts an empty Runnable 1000 ms later on a Handler bound to the calling thread.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
			}
		}, 1000);
	}
	private void initPush() {
		// Push starts only when PNSTCP_URL is set and at least one of PNS_URL and PNSSSL_URL is
		// set. Example: PNS_URL set but PNSTCP_URL empty takes the toast branch, which shows only
		// when a session id exists.
		if((!StringUtils.isNotEmpty(GlobalSet.PNS_URL)&&!StringUtils.isNotEmpty(GlobalSet.PNSSSL_URL))||!StringUtils.isNotEmpty(GlobalSet.PNSTCP_URL)){
			if(StringUtils.isNotEmpty(GlobalSet.getSESSIONID())){
				Toast.makeText(this, "当前推送url为空，请至服务器设置.", Toast.LENGTH_SHORT).show();
			}
		}else{
			startPush();
		}
	}
	private void startPush(){
		// Builds a Handler that toasts the String in msg.obj for what 1. A non-String obj would
		// fail the cast.
		new Handler(){
			public void handleMessage(Message msg){
				Object obj = msg.obj;
				if(msg.what==1){
					if(obj!=null){
						String msg_content=(String)obj;
						Toast.makeText(BaseFragmentActivity.this, msg_content, Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
	}
	private void stopPush() {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d(this.getClass().getSimpleName(), "onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only CLOSE_MAINACTIVITY with RESULT_OK changes state; the other branches just log.
		if(CLOSE_MAINACTIVITY==requestCode){
			if(resultCode==RESULT_OK){
				L.d(this.getClass().getSimpleName(),"server set changed,go to loginActivity");
				isDoReLogin = true;
				handler.sendEmptyMessage(LOGOUT_MSGNO);
			}
		}else if(RESAULT_ENABLE==requestCode){
    		 if(RESULT_OK==resultCode){
    			 L.d(TAG, "======================resultCode 回调:startService==============================");
    			 L.d(this.getClass().getSimpleName(),"mdm manager callback");
    		 }
    	}
	}
	
	protected void checkLogin() {
	}
	
	/**
	 * Worker that logs, then posts the given response to the activity Handler. what is taken from
	 * response.getMsgno(), so the matching handleMessage case receives it. response must be
	 * non-null.
	 */
	public class HttpMsgThread extends Thread{
		private BaseRequest request;
		private ResponseMsg response;
		
		public HttpMsgThread(BaseRequest request, ResponseMsg response){
			this.request = request;
			this.response = response;
		}
		
		public void run(){
			try{
				Log.d(getClass().getSimpleName(),"sendhttp over...");
			}catch(Exception e){
				e.printStackTrace();
				if(e instanceof CusHttpException){
				}
			}
			
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Starts one HttpMsgThread per call and returns at once. Results arrive later through the
	 * Handler.
	 */
	public void sendHttpMsg(final BaseRequest request, final ResponseMsg response){
		try{
			HttpMsgThread httpthread = new HttpMsgThread(request, response);
			httpthread.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Exposed so other classes can post message codes such as GETAPPDOWNURL_MSGNO.
	 */
	public Handler getHandler() {
		return handler;
	}

	public HttpHandler getHttpMsgHandler() {
		return httpMsgHandler;
	}
	
	private void initMdm() {
	}

	private void cancelNotity() {
		// Clears every notification this app has posted, on each creation of any subclass.
		NotificationManager nm = ((NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		nm.cancelAll();
	}

}
