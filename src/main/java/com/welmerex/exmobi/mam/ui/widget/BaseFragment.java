/*
 * Base for fragments that show a top bar and run HTTP requests off the main thread. Lifecycle
 * order matters: onAttach keeps the activity, and onCreate uses it to build the HttpHandler and
 * the main Handler. onViewCreated finds the top bar views, then applies the title of the menu
 * named by the "menuid" argument; onResume applies it again on each resume. sendHttpMsg runs a
 * request on a new thread and posts the response to mHandler, which passes it to the subclass's
 * initHandler(Message). Subclasses also get progress dialog, toast and back-handling helpers.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.menu.Menu;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.menu.MenuUtil;

public abstract class BaseFragment extends Fragment {


	
	/**
	 * Set in onAttach and null before that, so every method that uses it must run after attach.
	 */
	public Activity mActivity;
	/**
	 * Created on the first showProgressBar call and reused afterwards.
	 */
	public FhProgressDialog masklayout = null;
	protected ImageView backImage;
	private ImageView titleImage;
	protected TextView titleText;
	protected ImageView mobark_img_first;
	protected ImageView mobark_img_second;
	protected ImageView mobark_img_third;
	private HttpHandler httpMsgHandler;
	private Handler mHandler;
	/**
	 * Starts true; only setDefaultBack changes it.
	 */
	private boolean isDefaultBack=true;
	protected boolean isPaused = false;
	
	
	protected String html5Url;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mActivity=activity;
		
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs mActivity, which onAttach has already set at this point in the lifecycle.
		httpMsgHandler = new HttpHandler(mActivity);
		initHandler();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initTopBar(view);
		// Arguments are optional; without a non-empty "menuid" the title from the layout stays as
		// it is.
		if(getArguments() != null)
		{	
			String menuid = getArguments().getString("menuid");
			if(StringUtils.isNotEmpty(menuid))
			{
				Log.d(getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(mActivity, menuid);
				if(menu != null && menu.isHtml5())
				{
					// For an HTML5 menu, its param is kept in html5Url for subclasses to use.
					html5Url = menu.getParam();
				}
				if(menu != null)
				{
					setImageOrStringTitle(menu);
				}
			}
		}
	}


	/**
	 * 根据名称是否找到图标设置标题栏
	 * 即 如果找到图标，就设置图标
	 * 找不到， 就设置标题字符
	 * @param menu
	 */
	private void setImageOrStringTitle(Menu menu)
	{
		// getIdentifier returns 0 when the head icon name has no drawable in
		// AppConstant.packageName, and that zero selects the text title.
		int id = getResources().getIdentifier(menu.getHeadIcon(), "drawable", AppConstant.packageName);
		if(id != 0)
		{
			//set image title icon
			if (this.titleText != null) {
				
				this.titleText.setVisibility(View.GONE);
			}
			if (this.titleImage != null) {
				
				this.titleImage.setVisibility(View.VISIBLE);
				this.titleImage.setImageResource(id);
			}
		}else{
			//set text title
			setTitle(menu.getHeadTitle());
		}
	
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title)
	{
		if(titleText != null)
		{
			this.titleText.setVisibility(View.VISIBLE);
			this.titleText.setText(title);
		}
		if(this.titleImage != null)
		{
			this.titleImage.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化主页面的标题栏
	 * @param view
	 */
	protected void initTopBar(View view) {
		
		// Each view is null when the layout lacks its id; setTitle and setImageOrStringTitle check
		// for null, but the show and hide helpers below do not.
		backImage = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_backmenu"));
		titleText = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_maintitle"));
		titleImage = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_maintitle"));

		mobark_img_first = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_first"));
		mobark_img_second = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_second"));
		mobark_img_third = (ImageView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_third"));

	}



	protected void showRightBtnLayout()
	{
		// Call only after onViewCreated on a layout that has these ids, otherwise the fields are
		// null.
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}
	
	protected void hideRightBtnLayout()
	{
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}
	
	protected void showThirdBtnLayout()
	{
		mobark_img_third.setVisibility(View.VISIBLE);
	}
	
	protected void hideThirdTtnLayout()
	{
		mobark_img_third.setVisibility(View.GONE);
	}
	
	protected void showLeftBtnLayout()
	{
		backImage.setVisibility(View.VISIBLE);
	}
	
	/**
	 * show a simple toast
	 * @param tip
	 */
	protected void showToast(String tip) {
		// An empty tip or a fragment with no activity shows nothing.
		if(StringUtils.isNotEmpty(tip)&&mActivity!=null) {
			Toast.makeText(mActivity, tip, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * whether the default back handling is used
	 * @return
	 */
	public boolean isDefaultBack()
	{
		return this.isDefaultBack;
	}
	
	protected void setDefaultBack(boolean isDefault)
	{
		this.isDefaultBack = isDefault;
	}


	/**
	 * sub fragments can override this method to handle the back button
	 * @return
	 */
	public boolean onCustomBackPressed()
	{
		return false;
	}
	
	
	
	
	
	/**
	 * 
	 * 初始化handler
	 * 
	 */
	private void initHandler() {

		// Created in onCreate on the main thread, so the handler uses that thread's Looper and
		// handleMessage runs there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				BaseFragment.this.initHandler(msg);
			}
		};
	}
	
	
	/**
	 * Receives every response posted by HttpMsgThread: what holds the response's message number,
	 * and obj holds the ResponseMsg passed to sendHttpMsg.
	 */
	public abstract void initHandler(Message msg);
	
	

	
	@Override
	public void onResume() {

		// Same lookup as in onViewCreated, repeated so the title follows the menu again each time
		// the fragment resumes.
		if(getArguments() != null)
		{	
			String menuid = getArguments().getString("menuid");
			if(StringUtils.isNotEmpty(menuid))
			{
				Log.d(getClass().getSimpleName(), "menu_id:" + menuid);
				Menu menu = MenuUtil.getMenuById(mActivity, menuid);
				if(menu != null && menu.isHtml5())
				{
					html5Url = menu.getParam();
				}
				if(menu != null)
				{
					setImageOrStringTitle(menu);
				}
			}
		}
		super.onResume();
	}


	public Handler getmHandler() {
		return mHandler;
	}

	public void initProgressDialog(View view) {}
	/**
	 * 是否显示子view进度条
	 * @return
	 */
	public boolean isProgressDialogShow(){
		// False when no dialog has been created yet.
		boolean isShow = (masklayout != null && masklayout.isShowing() == true)? true:false;
		return isShow;
	}
	/**
	 * 控制子view显示进度条
	 */
	public void showProgressBar() {
		if (masklayout == null) {
			
			masklayout = new FhProgressDialog(mActivity);
		}
		// A dialog that is already showing is left as it is.
		if (masklayout.isShowing() == false) {
			masklayout.show();
		}
	}
	/**
	 * 加载框带参数
	 * @param text
	 */
	public void showProgressBarWithParam(String text) {
		if (masklayout == null) {
			masklayout = new FhProgressDialog(mActivity);
		}
		// If the dialog is already showing, the new text is not applied.
		if (masklayout.isShowing() == false) {
			masklayout.show(text);
		}
	}
	/**
	 * 控制子view隐藏进度条
	 */
	public void hideProgressBar() {
		
		try{
			// Any exception from dismiss is caught and printed, so callers need no guard of their
			// own.
			if (masklayout != null && masklayout.isShowing() == true) {
				masklayout.dismiss();
	       }
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public class HttpMsgThread extends Thread {

		private BaseRequest request;
		private ResponseMsg response;

		public HttpMsgThread(BaseRequest request, ResponseMsg response) {
			this.request = request;
			this.response = response;
		}

		public void run() {
			
			try {
				// Runs on this worker thread, so the main thread is not held while it runs; the
				// ResponseMsg passed in is the same object later posted as msg.obj.
				httpMsgHandler.sendMessage(request, response);
			} catch (Exception e) {
				Log.e(getClass().getName(), "", e);
				if(e instanceof CusHttpException){
					CusHttpException cEx = (CusHttpException)e;
					// a cancelled request posts no result
					if(cEx.getExNo() == 800)
					{
						return;
					}
				}
			}

			// Reached after success and after every failure except the one that returns above, so
			// the subclass still gets the response after other exceptions.
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 发送request
	 */
	public void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		try {
			// Each call starts its own thread, so several requests can run at once and their
			// responses are posted in the order they finish.
			HttpMsgThread httpthread = new HttpMsgThread(request, response);
			httpthread.start();
		} catch (Exception e) {
			Log.e(getClass().getName(), "", e);
		}
	}
}
