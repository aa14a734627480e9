/*
 * Base for the SDK's screens. onCreate fixes the orientation by device type, then calls
 * initLayout, creates the Handler, binds the shared title-bar views in findAllButton and wires
 * them in initButtonCallBack, in that order, and registers the screen with ActivityManager.
 * Subclasses receive every Handler message in initHandler(Message), network replies included.
 * sendHttpMsg runs a request on a new HttpMsgThread through HttpHandler, and the thread always
 * posts the response back, keyed by its message number. finish hides the keyboard and removes the
 * screen from ActivityManager.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.exception.CusHttpException;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.net.HttpHandler;
import com.welmerex.exmobi.mam.sdk.net.event.BaseRequest;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.widget.FhProgressDialog;
import com.welmerex.exmobi.mam.ui.widget.WaitDialog;

import java.util.Calendar;

public abstract class BaseActivity extends Activity {
    /**
     * titleText 是标题栏文本 backImage 是标题栏后退按钮
     **/
    public TextView titleText;
    public ImageView backImage;
    protected ImageView mobark_img_disturb;
    protected ImageView mobark_img_first;
    protected ImageView mobark_img_second;
    protected ImageView mobark_img_third;
    protected TextView mobark_img_num;
    protected TextView contact_num;
    protected TextView mobark_righttitle;
    Calendar currentCalendar;
    public static long time = 0;

    /**
     * Plain progress dialog for showProgressBar(); created on first use and reused.
     */
    public FhProgressDialog mProgressBar = null;
    /**
     * Dialog with text for showProgressBar(String), built by WaitDialog; hideProgressBar dismisses
     * both dialogs.
     */
    public Dialog mLoginProgressBar = null;
    /**
     * Handler on the main thread, created in onCreate before findAllButton, so subclasses may use
     * getmHandler() there.
     */
    private Handler mHandler;
    private HttpHandler httpMsgHandler;
    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        // Pads are locked to landscape and phones to portrait.
        if (ActivityUtil.isPad(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Created before the hooks below, so a request sent from them already has a handler.
        httpMsgHandler = new HttpHandler(this);
        // Order matters: initLayout must set the content view before findAllButton looks up views,
        // and the Handler must exist before findAllButton, where subclasses post messages or pass
        // it to adapters.
        initLayout();
        initHandler();
        findAllButton();
        this.initButtonCallBack();
        // Registered here and removed again in finish.
        ActivityManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onStart() {
        // Points Global at the application context each time a screen starts.
        Global.getInstance().setContext(this.getApplicationContext());
        super.onStart();
    }
    
    /**
     * Does nothing when the layout has no title view.
     */
    protected void setTitle(String t) {
    	if (titleText != null) {
    		titleText.setText(t);
    	}
    }
    
    @Override
    public void setTitle(int id) {
    	this.setTitle(getResources().getString(id));
    }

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

    protected void showFirstBtnLayout() {
        mobark_img_first.setVisibility(View.VISIBLE);
    }

    protected void showThirdBtnLayout() {
        mobark_img_third.setVisibility(View.VISIBLE);
    }

    protected void showThirdBtnLayout(int d) {
        mobark_img_third.setImageResource(d);
        mobark_img_third.setVisibility(View.VISIBLE);
    }

    protected void hideThirdTtnLayout() {
        mobark_img_third.setVisibility(View.GONE);
    }

    protected void showDisturbBtnLayout() {
        mobark_img_disturb.setVisibility(View.VISIBLE);
    }

    protected void hideDisturbBtnLayout() {
        this.mobark_img_disturb.setVisibility(View.GONE);
    }

    protected void showRightTxt(String txt) {
        mobark_righttitle.setVisibility(View.VISIBLE);
        mobark_righttitle.setText(txt);
    }

    protected void hideRightTxt() {
        mobark_righttitle.setVisibility(View.GONE);
    }

    /**
     * 初始化当前界面各控件的内容
     **/
    public abstract void initLayout();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Null until onCreate has run initHandler().
     */
    public Handler getmHandler() {
        return mHandler;
    }

    // 初始化处理事件响应
    private void initHandler() {
        // Every message is forwarded to the subclass's initHandler(Message).
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                initHandler(msg);
            }
        };
    }

    public abstract void initHandler(Message msg);

    /**
     * A view absent from the subclass layout stays null. Only setTitle and initButtonCallBack
     * check for null, so a caller of the other show/hide helpers needs a layout that contains
     * those views.
     */
    public void findAllButton() {
        backImage = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_backmenu"));
        titleText = (TextView) findViewById(ResManager.getInstance()
                .getResourcesIdentifier("R.id.exmobi_mam_sdk_maintitle"));
        mobark_img_first = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_first"));
        mobark_img_second = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_second"));
        mobark_img_third = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_third"));
        mobark_img_num = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_num"));
        contact_num = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_contact_num"));
        mobark_img_disturb = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_disturb"));
        mobark_righttitle = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_righttitle"));

    }

    /**
     * 初始化当前界面各控件响应事件
     */
    public void initButtonCallBack() {
        if (backImage != null) {
            backImage.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialogs are dismissed before closing so none stays attached to a finishing
                    // window.
                    hideProgressBar();
                    BaseActivity.this.finish();
                }
            });
        }
    }

    public boolean isProgressBarShown() {
        return mProgressBar != null && mProgressBar.isShowing();
    }

    public void hideProgressBar() {
        // Each dialog is dismissed in its own try, so a failure on the first still lets the second
        // close.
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
     * 显示请求框
     */
    public void showProgressBar() {
        if (null == mProgressBar) {
            mProgressBar = new FhProgressDialog(this);
        }
        if (!mProgressBar.isShowing()) {
            mProgressBar.show();
        }
    }
    
    public void showProgressBar(String tip) {
		if (null == mLoginProgressBar) {
			// The default text is set only at creation; later calls change it only when tip is
			// non-empty, so an empty tip keeps the last text shown.
			mLoginProgressBar = WaitDialog.createLoadingDialog(this, "正在加载");
			mLoginProgressBar.setCanceledOnTouchOutside(false);
		}
		if (StringUtils.isNotEmpty(tip)) {
			WaitDialog.SetLoadingDialogTip(mLoginProgressBar, tip);
		}
		// Not shown once the activity is finishing, since there would be no live window for it.
		if (!mLoginProgressBar.isShowing() && !this.isFinishing()) {
			mLoginProgressBar.show();
		}
	}

    public void showToast(String tip) {
        // An empty tip or a finishing activity produces no toast.
        if(!this.isFinishing()&&StringUtils.isNotEmpty(tip)){
            Toast.makeText(BaseActivity.this, tip, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示未读数字角标
     */
    protected void showNumTxt(int num) {
        // Example: 3 shows "3"; 0 or a negative count hides the badge.
        if (num > 0) {
            mobark_img_num.setText(num + "");
            mobark_img_num.setVisibility(View.VISIBLE);
        } else {
            mobark_img_num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so no dialog outlives the activity's window.
        hideProgressBar();
        super.onDestroy();
    }

    public void QuitAppDialog() {
        ExitApp();
    }

    // 回到桌面
    private void ExitApp() {
        // Sends the user to the home screen without finishing this activity.
        Intent Intent = new Intent(android.content.Intent.ACTION_MAIN);
        Intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(Intent);
    }

    public HttpHandler getHttpMsgHandler() {
        return httpMsgHandler;
    }

    /**
     * Returns at once; the reply arrives later on the Handler.
     */
    public void sendHttpMsg(BaseRequest req, ResponseMsg rsp) {
        try {
            HttpMsgThread httpthread = new HttpMsgThread(req, rsp);
            httpthread.start();
        } catch (Exception e) {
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

        @Override
        public void run() {
            try {
                // Runs the request through HttpHandler off the main thread, with the same response
                // object that is posted below.
                BaseActivity.this.getHttpMsgHandler().sendMessage(request, response);
                Log.d(this.getClass().getSimpleName(), "sendhttp over...");
            } catch (Exception e) {
                e.printStackTrace();
                // Exception numbers 800 and 900 are only logged with the screen's class name; no
                // other handling differs.
                if (e instanceof CusHttpException) {
                    CusHttpException cEx = (CusHttpException) e;
                    int exNo = cEx.getExNo();
                    if (exNo == 800) {
                        Log.d("BaseActivity", BaseActivity.this.getClass().getSimpleName());
                    } else if (exNo == 900) {
                        L.d("BaseActivity", BaseActivity.this.getClass().getSimpleName());
                    }
                }
            }

            {
                // Runs whether or not the request threw, so the subclass always gets a reply
                // message and can clear its busy state.
                Message msg = new Message();
                // The response's own message number is how initHandler tells replies apart.
                msg.what = this.response.getMsgno();
                msg.obj = this.response;
                BaseActivity.this.mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 结束当前Activity
     */
    @Override
    public void finish() {
         // Hides the soft keyboard from the focused view's window before the window closes.
         if(this.getCurrentFocus() != null){
         ((InputMethodManager)
         getSystemService(INPUT_METHOD_SERVICE)).
         hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
         InputMethodManager.HIDE_NOT_ALWAYS);
         }
        // Keeps the ActivityManager stack matched to the screens that are open.
        ActivityManager.getScreenManager().popActivityOut(this);
        super.finish();
        // Called after super.finish, so it applies to this screen's exit transition.
        this.overridePendingTransition(-1, -1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkLogin();
    }

    private void checkLogin() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d(this.getClass().getSimpleName(), "onActivityResult");
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    AlertDialog updateDialog = null;

    /**
     * Builds the dialog once and reuses it; each call makes it ignore touches outside.
     */
    public AlertDialog initUpdateDialog() {
        if (updateDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            updateDialog = builder.create();
        }
        updateDialog.setCanceledOnTouchOutside(false);
        return updateDialog;
    }

}
