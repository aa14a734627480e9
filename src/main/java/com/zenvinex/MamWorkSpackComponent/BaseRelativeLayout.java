/*
 * Base RelativeLayout for full-screen views driven by an Activity. It wires a standard top bar
 * (back image, title, three right icons, a badge count, a disturb icon and right-hand text), two
 * kinds of loading dialog, toasts and background HTTP requests. onCreate fixes the setup order:
 * build the HttpHandler, let the subclass set contentView in initLayout, create the Handler, look
 * up the top-bar views through ResManager, then attach the back listener. HttpMsgThread sends a
 * request on a worker thread and posts the ResponseMsg to the Handler even when the request
 * throws, where the subclass's initHandler(Message) updates the UI.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;
import com.welmerex.exmobi.mam.ui.widget.WaitDialog;

import java.util.Calendar;

public abstract class BaseRelativeLayout extends RelativeLayout {

	public Activity act = null;
	public View contentView = null;
	public FhProgressDialog mProgressBar = null;
	public Dialog mLoginProgressBar = null;
	private HttpHandler httpMsgHandler;
	private Handler mHandler;
	private long exitTime = 0;

	/**
	 * The context must be an Activity or null; any other Context fails the cast.
	 */
	public BaseRelativeLayout(Context context) {
		super(context);
		if (context != null) {
            act = (Activity) context;
        }
	}
	
	/**
	 * initLayout must assign contentView before findAllButton runs, because every lookup there
	 * calls contentView.findViewById; initButtonCallBack comes last because it needs backImage
	 * from that lookup.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		
		httpMsgHandler = new HttpHandler(act);
		
		initLayout();
        initHandler();
        findAllButton();
        initButtonCallBack();

    }
	
	 public abstract void initLayout();
	 public void onStart(){
		 
	 }

	/**
	 * titleText is null until findAllButton has run, or if the layout lacks that id, and in either
	 * case the title is dropped.
	 */
	protected void setTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	public void setTitle(int titleId) {
		// Resolves the string resource and delegates to the String overload, so the same null
		// check applies.
		setTitle(getResources().getString(titleId));
	}

	/**
	 * 显示右边的按钮
	 */
	protected void showRightBtnLayout() {
		// Precondition for the icon and text methods: findAllButton has run and found these ids,
		// since none of them checks for null.
		mobark_img_first.setVisibility(View.VISIBLE);
		mobark_img_second.setVisibility(View.VISIBLE);
	}

	protected void showLeftBtnLayout() {
		backImage.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右边的按钮
	 */
	protected void hideRightBtnLayout() {
		mobark_img_first.setVisibility(View.GONE);
		mobark_img_second.setVisibility(View.GONE);
	}

	/**
	 * 显示右边的按钮
	 */
	protected void showFirstBtnLayout() {
		mobark_img_first.setVisibility(View.VISIBLE);

	}

	/**
	 * 显示右边的按钮
	 */
	protected void showThirdBtnLayout() {
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	protected void showThirdBtnLayout(int drawable) {
		// The image is set before the view is made visible, so the icon never shows its previous
		// drawable.
		mobark_img_third.setImageResource(drawable);
		mobark_img_third.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右边的按钮
	 */
	protected void hideThirdTtnLayout() {
		mobark_img_third.setVisibility(View.GONE);
	}

	/**
	 * 显示右边的按钮
	 */
	protected void showDisturbBtnLayout() {
		mobark_img_disturb.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏右边的按钮
	 */
	protected void hideDisturbBtnLayout() {
		mobark_img_disturb.setVisibility(View.GONE);
	}
	
	/**
	 * 显示右边Txt
	 */
	protected void showRightTxt(String txt) {
		mobark_righttitle.setVisibility(View.VISIBLE);
		mobark_righttitle.setText(txt);
	}
	
	/**
	 * 隐藏右边Txt
	 */
	protected void hideRightTxt() {
		mobark_righttitle.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public Handler getmHandler() {
		return mHandler;
	}

	private void initHandler() {
		// The no-argument Handler binds to the Looper of the thread calling onCreate, so posts
		// from HttpMsgThread run initHandler(Message) on that thread.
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

	// 通用
	public ImageView backImage;
	public TextView titleText;
	protected ImageView mobark_img_first;
	protected ImageView mobark_img_second;
	protected ImageView mobark_img_third;
	protected TextView mobark_img_num;
	protected TextView contact_num;
	protected ImageView mobark_img_disturb;
	protected TextView mobark_righttitle;

	public void findAllButton() {
		// Ids are resolved by name at runtime through ResManager instead of compiled R constants;
		// any id not present in contentView leaves that field null.
		backImage = (ImageView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_backmenu"));
		titleText = (TextView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_maintitle"));
		mobark_img_first = (ImageView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_first"));
		mobark_img_second = (ImageView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_second"));
		mobark_img_third = (ImageView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_third"));
		mobark_img_num = (TextView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_img_num"));
		contact_num = (TextView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_contact_num"));
		mobark_img_disturb = (ImageView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_disturb"));
		mobark_righttitle = (TextView) contentView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_righttitle"));
	}

	public void initButtonCallBack() {
		if (backImage != null) {
			// Back here only hides any loading dialog and calls
			// MamExmobiSdkEngine.closeRemindUndo; it does not finish the Activity.
			backImage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					hideProgressBar();
					MamExmobiSdkEngine.closeRemindUndo();
				}
			});
		}
	}

	/**
	 * progressbar是否在显示
	 */
	public boolean isProgressBarShown() {
		return (mProgressBar != null && mProgressBar.isShowing());
	}

	/**
	 * @Description:隐藏progressbar
	 */
	public void hideProgressBar() {
		// Each dialog is dismissed in its own try, so a failure on the first still lets the second
		// be dismissed.
		try {
			if (mProgressBar != null && mProgressBar.isShowing()) {
				mProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mLoginProgressBar != null && mLoginProgressBar.isShowing()) {
				mLoginProgressBar.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Description:显示progressbar
	 */
	public void showProgressBar() {
		// The plain dialog is built once and reused; calling again while it is showing does
		// nothing.
		if (mProgressBar == null) {
			mProgressBar = new FhProgressDialog(act);
		}
		if (!mProgressBar.isShowing()) {
			mProgressBar.show();
		}
	}

	/**
	 * 根据传递的文字显示Loading
	 * @param tip
	 */
	public void showProgressBar(String tip) {
		// The text dialog is created once with a default loading text. A non-empty tip replaces
		// that text, so an empty tip keeps whatever text was last set.
		if (mLoginProgressBar == null) {
			mLoginProgressBar = WaitDialog.createLoadingDialog(act, "正在加载");
			mLoginProgressBar.setCanceledOnTouchOutside(false);
		}
		if (StringUtils.isNotEmpty(tip)) {
			WaitDialog.SetLoadingDialogTip(mLoginProgressBar, tip);
		}
		if (!mLoginProgressBar.isShowing()) {
			// Showing a dialog for an Activity that is finishing is skipped.
			if (!act.isFinishing()) {
				mLoginProgressBar.show();
			}
		}
	}

	/**
	 * @Description:show toast
	 * @param tip
	 */
	public void showToast(String tip) {
		// Requires a non-null act; the toast is skipped while the Activity is finishing or when
		// the tip is empty.
		if (!act.isFinishing()) {
			if (StringUtils.isNotEmpty(tip)) {
				Toast.makeText(act, tip, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 更新右上角标记显示个数
	 * 
	 * @param num
	 */
	protected void showNumTxt(int num) {
		// Example: num 5 shows "5" on the badge; 0 or any negative value hides it.
		if (num > 0) {
			mobark_img_num.setText(num+"");
			mobark_img_num.setVisibility(View.VISIBLE);
		} else {
			mobark_img_num.setVisibility(View.GONE);
		}
	}

	public void onDestroy() {
		// Dismisses both loading dialogs so they do not outlive this view.
		hideProgressBar();
	}

	public void QuitAppDialog() {
		ExitApp();
	}

	private void ExitApp() {
		// Starts the home screen as a new task, which sends the app to the background without
		// finishing act.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		act.startActivity(intent);
	}

	public HttpHandler getHttpMsgHandler() {
		return httpMsgHandler;
	}

	public void sendHttpMsg(BaseRequest request, ResponseMsg response) {
		try {
			HttpMsgThread httpthread = new HttpMsgThread(request, response);
			httpthread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	public void onResume() {
		checkLogin();
	}

	public void onPause() {
	}

	private void checkLogin() {
	}

	
	/**
     * 发送消息线程
     */
	public class HttpMsgThread extends Thread {

		private BaseRequest request;
		private ResponseMsg response;

		public HttpMsgThread(BaseRequest request, ResponseMsg response) {
			this.request = request;
			this.response = response;
		}

		public void run() {
			try {
				// Uses the HttpHandler built in onCreate; sendMessage fills response in place.
				getHttpMsgHandler().sendMessage(request, response);
				Log.d(getClass().getSimpleName(), "sendhttp over...");
			} catch (Exception e) {
				e.printStackTrace();
				if (e instanceof CusHttpException) {
					CusHttpException cEx = (CusHttpException) e;
					int exNo = cEx.getExNo();
					// Every exception falls through to posting the response, including 800 and
					// 900, which are only logged with the Activity's class name.
					if (exNo == 800) {
						Log.d("BaseActivity", act.getClass().getSimpleName());
					} else if (exNo == 900) {
						L.d("BaseActivity", act.getClass().getSimpleName());
					}

				}
			}

			// what is the response's message number, which initHandler(Message) dispatches on; obj
			// is the caller's own ResponseMsg.
			Message msg = new Message();
			msg.what = response.getMsgno();
			msg.obj = response;
			mHandler.sendMessage(msg);

		}
	}

	Calendar nowc;
	public static long time = 0;
	public <T extends View> T $(int id) {
		// Unchecked cast: T is inferred from the assignment, so a wrong view type fails with
		// ClassCastException at the call site.
		return (T) contentView.findViewById(id);
	}

	AlertDialog updateDialog = null;

	public AlertDialog initUpdateDialog() {
		// The dialog is built once and reused; each call reapplies
		// setCanceledOnTouchOutside(false), so touches outside never dismiss it.
		if (updateDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			updateDialog = builder.create();
		}
		updateDialog.setCanceledOnTouchOutside(false);
		return updateDialog;
	}

	}
