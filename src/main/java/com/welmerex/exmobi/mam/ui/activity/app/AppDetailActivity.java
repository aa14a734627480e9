/*
 * Shows the detail screen for one app passed in the "app" intent extra. The screen has a header
 * with icon, rating, version and a single action button, plus a two-page pager holding the
 * description and screenshots on one page and user comments on the other. The button's label,
 * icon, color and click handler come from doRefreshApp: if a local installed copy exists,
 * installCompleted offers install, update or uninstall; otherwise doDownloadAction offers
 * download, pause or resume. Network work goes through the base class handler: a local message
 * number starts an HTTP request, and the matching response command comes back to initHandler. Two
 * observers, registered in onCreate and removed in onDestroy, rerun the button logic when download
 * progress or installed-app data changes.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadItem;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.manager.TaskObserver;
import com.welmerex.exmobi.mam.sdk.model.Constant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppDetailsReq;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppEvaluationEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppCommentInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppDetailsRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppEvaluationRsp;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.FileUtils;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.sdk.util.Utils;
import com.welmerex.exmobi.mam.ui.adapter.AppCommentsListAdapter;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mam.ui.widget.HoloCircularProgressBar;
import com.welmerex.exmobi.mam.ui.widget.NoTouchViewPage;
import com.welmerex.exmobi.mam.ui.widget.OverideLinearLayout;
import com.welmerex.exmobi.mam.ui.widget.RoundImageView;
import com.welmerex.exmobi.mam.ui.widget.ViewPagerAdapter;
import com.welmerex.exmobi.mam.ui.widget.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDetailActivity extends BaseActivity {
    private static final String TAG = AppDetailActivity.class.getSimpleName();

    /**
     * Current app record. It starts as the intent extra and is replaced by the server detail in
     * the CMD_GETAPPDETAIL response, so later button refreshes and comment requests use the server
     * copy.
     */
    AppDataInfo app;
    private ImageLoader imageLoader;

    /**
     * Request code for AppCommentActivity; onActivityResult only adds a comment when this code
     * returns with RESULT_OK.
     */
    private static final int NEWCOMMENT_RESULT = 2003;

    private ImageView mobark_app_logo;

    TextView mobark_app_name;
    RatingBar mobark_app_star;

    TextView mobark_app_size;

    // 按钮
    RoundImageView mobark_app_btnborder;
    /**
     * Clickable container of the action button. Each state method replaces its click listener, so
     * the state drawn last decides what a tap does.
     */
    View mobark_app_btnlayout;
    ImageView mobark_app_btn;
    /**
     * Circular ring shown in place of the bordered button while a download record exists; it takes
     * fractions of the download, from 0 to 1.
     */
    HoloCircularProgressBar mobark_app_progress;

    /**
     * Label under the button naming the current action, or the download percentage while bytes
     * arrive.
     */
    TextView mobark_app_state;

    RadioButton menu1_appdetail;
    RadioButton menu2_appdetail;

    private List<View> tabViews;
    private NoTouchViewPage tabPager;

    // 加载图片
    private View mobark_appdetail_imgs_layout;
    private OverideLinearLayout mobark_appdetail_imgs;
    // 描述
    private TextView mobark_appdetail_desc;
    private View mobark_appdetail_descnew_layout;
    private TextView mobark_appdetail_descnew;

    private TextView mobark_appdetail_version_desc;
    private TextView mobark_appdetail_date_desc;

    // 评论记录
    TextView mobark_appcomment_starnum;
    RatingBar mobark_app_staraverage;
    TextView mobark_appcomment_num;
    TextView mobark_appcomment_peopnum;
    XListView mobark_appdetial_comments_list;
    TextView mobark_comment_btn;

    AppCommentsListAdapter commentAdapter;

    /**
     * Local message numbers sent to the handler to start requests; initHandler switches on them
     * together with the ResponseMsg response commands.
     */
    private static final int GETCOMMENT_MSGNO = 1003;
    private static final int GETAPPDETAIL_MSGNO = 1004;
    /**
     * Comment page last requested. It starts at 1 and onLoadMore increments it before each
     * request, so the first extra load asks for page 2; the first comments come with the app
     * detail instead.
     */
    private int page_index = 1;

    /**
     * Checked in the detail response, where initAppInfo runs only while this is null.
     */
    private AppDataInfo appInfo;
    private MyDataSetObserver mObserver;

    /**
     * Picks the app type from the current record's flags, defaulting to TYPE_EXMOBI when none
     * match, and asks AppManager for the installed copy with that id. With a match, the installed
     * state drives the button; otherwise the download state does. Example: an Android app that is
     * not installed gets null here and falls through to doDownloadAction(app).
     */
    private void doRefreshApp(String appid_) {
        AppDataInfo.APP_TYPE apptype = AppDataInfo.APP_TYPE.TYPE_EXMOBI;
        if (app.isExmobi()) {
            apptype = AppDataInfo.APP_TYPE.TYPE_EXMOBI;
        } else if (app.isAndroid()) {
            apptype = AppDataInfo.APP_TYPE.TYPE_ANDROID;
        } else if (app.isHtml5()) {
            apptype = AppDataInfo.APP_TYPE.TYPE_HTML5;
        }
        AppDataInfo appInfotmp = AppManager.getInstance().getAppinfoByAppId(appid_, 1, apptype);
        if(appInfotmp!=null){
            installCompleted(appInfotmp, app);
        }else{
            doDownloadAction(app);
        }
    }

    /**
     * Draws the button for an installed app, where appItem is the installed copy and tmpapp is the
     * server record. A pending install shows the install state. A matching version, or a server
     * record that needs no update, shows uninstall; otherwise an update is offered. Example:
     * installed version_ "1.0" with serversion_ "1.1" and an update needed goes to the update
     * branch.
     */
    private void installCompleted(final AppDataInfo appItem, final AppDataInfo tmpapp) {
        if (appItem.waitInstall) {
            mobark_app_state.setText("安装");
            mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_install"));
            mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_app_install")));
            mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            Log.d(TAG, appItem.version_ + ",s_version:" + tmpapp.serversion_);
            // Plain string equality, so versions that differ only in format count as different.
            if (appItem.version_.equals(tmpapp.serversion_)) {
                doUnInstall(appItem);
            } else {
                // 升级
                if (tmpapp.isNotNeedUpdate()) {
                    doUnInstall(appItem);
                } else {
                    // Forced and normal updates differ here only in the log line; both get the
                    // same button and dialog.
                    if (tmpapp.isForcedUpdate()) {
                        Log.d("AppListAdapter", "强制更新:" + tmpapp.appid_);
                    } else {
                        Log.d("AppListAdapter", "更新:" + tmpapp.appid_);
                    }

                    mobark_app_state.setText("更新");
                    mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_update"));
                    mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier( "R.color.exmobi_mam_sdk_app_update")));
                    mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The negative button carries the update action and the positive
                            // button cancels. Updating copies the server download URL onto the
                            // installed record and marks it UPDATE before starting the download
                            // with isupdate true.
                            new CustomDialog.Builder(AppDetailActivity.this).setIconVisible(false)
                                    .setTitle("提示").setMessage("应用有新版本，是否更新?")
                                    .setNegativeButton("更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 点击更新
                                            appItem.downloadurl = tmpapp.downloadurl;
                                            appItem.installState = AppDataInfo.INSTALL_STATE.UPDATE.ordinal();
                                            doDownloadAction(appItem, true);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // 点击取消更新
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    });
                }
                // Runs for every version mismatch, including the no-update case, so a download
                // already running for this app replaces the button with its progress.
                doRefreshProgress(appItem);
            }
        }
    }

    /**
     * Starts a download through AppBiz, passing the button view and the isupdate flag. Both the
     * update dialog and the plain download button end up here.
     */
    private void doDownloadAction(AppDataInfo appItem, boolean isupdate) {
        if (appItem.isAndroid()) {
            AppBiz.downloadApp(mobark_app_btn, appItem, this, true, isupdate, true, true);
        } else if (appItem.isHtml5()) {
            AppBiz.downloadApp(mobark_app_btn, appItem, this, true, isupdate, true, true);
        } else {
            AppBiz.downloadApp(mobark_app_btn, appItem, this, true, isupdate, true, true);
        }
    }

    /**
     * Shows the uninstall state; a tap hands the installed record to AppUtils.uninstallApp. Any
     * resulting change in AppManager data reaches MyAppDataObserver, which redraws the button.
     */
    private void doUnInstall(final AppDataInfo appItem) {
        mobark_app_state.setText("卸载");
        mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_unload"));
        mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier( "R.color.exmobi_mam_sdk_app_uninstall")));
        mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.uninstallApp(AppDetailActivity.this, appItem, null, true);
            }
        });
    }

    /**
     * Overlays the progress of this app's entry in the download list, if it has one. The ring is
     * hidden first, so with no entry the button keeps whatever state the caller drew. Only the
     * first entry whose id matches is used, because the loop breaks after it.
     */
    private void doRefreshProgress(final AppDataInfo appItem) {
        mobark_app_progress.setVisibility(View.GONE);

        ArrayList<AppDownloadItem> list = AppDownloadManager.getInstance().getDownloadList();
        for (AppDownloadItem info : list) {
            if (!info.getAppid_().equals(appItem.appid_)) {
                continue;
            }
            mobark_app_progress.setVisibility(View.VISIBLE);
            mobark_app_btnborder.setVisibility(View.INVISIBLE);

            if (info.getProgressCount() > 0 ) {
                // Fraction done, e.g. 512 of 2048 units gives 0.25, passed through Utils.round
                // before the ring takes it. The count check above keeps a zero total out of the
                // division.
                float m = Utils.round(info.getCurrentProgress() / (float) info.getProgressCount(),2,1);
                mobark_app_progress.setProgress(m);
                mobark_app_state.setText(info.getPercentage());
                mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_stop"));
            } else {
                mobark_app_progress.setProgress((float)0.0);
            }
            // 判断是否下载完成
            if (info.getProgressCount() != 0
                    && info.getCurrentProgress() == info.getProgressCount()) {
                // The download is finished when the current count equals a non-zero total. The
                // ring is hidden and the button switches to install, which hands the app id to
                // Utils.installAndroidApp.
                mobark_app_progress.setVisibility(View.GONE);
                mobark_app_btnborder.setVisibility(View.VISIBLE);
                mobark_app_state.setText("安装");
                mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_install"));
                mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier( "R.color.exmobi_mam_sdk_app_install")));
                mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.installAndroidApp(appItem.appid_, AppDetailActivity.this);
                    }
                });
            }
            break;
        }
    }

    /**
     * Draws the download-side states for an app that is not installed, from the record
     * AppDownloadManager holds for this id and type. A record in any state but failed or suspended
     * counts as downloading; failed or suspended shows resume; no record shows plain download.
     * Pause and resume taps call this method again at once, so the button flips without waiting
     * for an observer.
     */
    private void doDownloadAction(final AppDataInfo appItem) {
        // This local app hides the activity's app field inside this method. It is the download
        // record, while appItem is the app data.
        final AppDownloadItem app = AppDownloadManager.getInstance().searchDownloadedAppById(this,
                appItem.appid_, appItem.apptype);

        if (app != null) {
            if (app.getDownloadState() != Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_FAIL
                    && app.getDownloadState() != Constant.DOWNLOAD_STATUS.DOWNLOAD_STATE_SUSPEND) {
                // 下载中
                mobark_app_state.setText("下载中");
                mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_download"));
                mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier( "R.color.exmobi_mam_sdk_app_download")));


                mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击暂停
                        AppDownloadBiz.pauseAppDownload(app, AppDetailActivity.this);
                        doDownloadAction(appItem);
                    }
                });

                // doRefreshProgress may then replace the downloading label with the percentage or,
                // at completion, with install.
                doRefreshProgress(appItem);

            } else {
                // 已暂停
                mobark_app_state.setText("继续");
                mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_start"));
                // Failed and suspended downloads keep the ring visible at the last known fraction
                // instead of the bordered button.
                mobark_app_progress.setVisibility(View.VISIBLE);
                mobark_app_btnborder.setVisibility(View.INVISIBLE);

                if (app.getProgressCount() > 0) {
                    float m =  Utils.round(app.getCurrentProgress() / (float) app.getProgressCount(),2,1 );
                    Log.d(TAG,m+"");
                    mobark_app_progress.setProgress(m);
                } else {
                    // With no known total, the ring is drawn at 0.2 so that a resumable download
                    // does not look empty.
                    mobark_app_progress.setProgress((float)0.2);
                }

                mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击继续
                        AppBiz.continueDownloadApp(AppDetailActivity.this, app, true, true);
                        doDownloadAction(appItem);
                    }
                });
            }
        } else {
            mobark_app_state.setText("下载");
            mobark_app_btn.setImageResource( ResManager.getInstance().getResourcesIdentifier( "R.drawable.exmobi_mam_sdk_work_download"));
            mobark_app_btnborder.setOutsideColor(getResources().getColor( ResManager.getInstance().getResourcesIdentifier( "R.color.exmobi_mam_sdk_app_download")));
            btnOnDownloadListener(appItem);
        }
    }

    /**
     * A plain download tap starts a fresh download with isupdate false; observer callbacks then
     * redraw the button as progress arrives.
     */
    private void btnOnDownloadListener(final AppDataInfo tmpapp) {
        mobark_app_btnlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDownloadAction(tmpapp, false);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an "app" extra, nothing below runs: no request is made, no observer is
        // registered and the views stay unfilled.
        app = (AppDataInfo) getIntent().getSerializableExtra("app");

        // A record with no server version takes the local version, so the header and the requests
        // fall back to it.
        if (app != null && StringUtils.isEmpty(app.serversion_)) {
            app.serversion_ = app.version_;
        }

        if (app != null) {

            setTitle(app.name_);

            showLeftBtnLayout();
            imageLoader = ImageLoader.getInstance();
            // The detail request goes through the handler. Its response later replaces app and
            // redraws the screen, while the header below is drawn from the extra right away.
            getmHandler().sendEmptyMessage(GETAPPDETAIL_MSGNO);

            // 添加进度观察
            mObserver = new MyDataSetObserver();
            AppDownloadManager.getInstance().addObserver(mObserver);
            // 添加安装状态观察
            mOS = new MyAppDataObserver();
            AppManager.getInstance().addObserver(mOS);

            initTopAppInfo();
            doRefreshApp(app.appid_);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the two observers added in onCreate so that download and install changes stop
        // calling into this activity.
        AppDownloadManager.getInstance().removelObserver(mObserver);
        AppManager.getInstance().removelObserver(mOS);
        super.onDestroy();
    }

    /**
     * Fills the header from app, using the server artwork URL when present, else the local icon
     * file, else the default drawable. The rating string is parsed as an int with 0 on failure,
     * e.g. "4" gives 4. HTML5 apps show only "V" plus the server version; other apps add the size
     * description after a bar.
     */
    private void initTopAppInfo() {
        mobark_app_name.setText(app.name_);

        if (StringUtils.isNotEmpty(app.artworkurl)) {
            imageLoader.displayImage(
                    Global.getInstance().getImageUrl(app.artworkurl),
                    mobark_app_logo);
        } else {
            Drawable drawable = FileUtils.getDrawable(app.icon_,this);
            if(drawable==null){
                drawable =  this.getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_app_default"));
            }
            mobark_app_logo.setImageDrawable(drawable );
        }

        if (StringUtils.isNotEmpty(app.starnumber)) {
            int cont = Utils.parseToInt(app.starnumber, 0);
            mobark_app_star.setProgress(cont);
        }

        if (app.isHtml5()) {
            mobark_app_size.setText("V" + app.serversion_);
        } else {
            mobark_app_size.setText("V" + app.serversion_ + " | " + app.appSizeDescription_);
        }
    }

    @Override
    public void initLayout() {
        setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appdetail"));
    }

    @Override
    public void findAllButton() {
        // Binds the header, button and tab views, then builds both pages. initButtonCallBack uses
        // the views bound here and in initViewPagers, including the comment list and the comment
        // button.
        super.findAllButton();

        mobark_app_logo = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_logo" ));
        mobark_app_name = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_app_name"));
        mobark_app_star = (RatingBar) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_star"));

        mobark_app_size = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_size"));

        // 按钮实现
        mobark_app_btnborder = (RoundImageView) findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_app_btnborder"));
        mobark_app_btnlayout = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btnlayout"));
        mobark_app_btn = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_btn"));
        mobark_app_progress = (HoloCircularProgressBar)findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_progress" ));
        mobark_app_state = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_state" ));

        menu1_appdetail = (RadioButton) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_menu1_appdetail"));
        menu2_appdetail = (RadioButton) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_menu2_appdetail"));
        tabPager = (NoTouchViewPage) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_vPager"));

        tabViews = new ArrayList<View>();

        initViewPagers();
    }

    /**
     * Page order matters: index 0 is the info page and index 1 is the comment page, matching the
     * indexes the two radio buttons select. The pages are inflated without a parent and handed to
     * ViewPagerAdapter.
     */
    private void initViewPagers() {
        LayoutInflater mLi = LayoutInflater.from(this);
        View page_info = mLi
                .inflate(ResManager.getInstance().getResourcesIdentifier(  "R.layout.exmobi_mam_sdk_activity_appdetail_apppage"),
                        null);
        View page_comment = mLi
                .inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_appdetail_commentpage" ),
                        null);

        tabViews.add(page_info);
        tabViews.add(page_comment);

        initAppLayout(page_info);
        initCommentLayout(page_comment);

        tabPager.setAdapter(new ViewPagerAdapter(tabViews));
    }

    /**
     * Binds the info-page views that refreshApp fills from the server detail.
     */
    private void initAppLayout(View page_info) {
        mobark_appdetail_imgs_layout = page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_imgs_layout"));
        mobark_appdetail_imgs = (OverideLinearLayout) page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_imgs" ));
        mobark_appdetail_desc = (TextView) page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_desc"));

        mobark_appdetail_descnew_layout = page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_descnew_layout"));
        mobark_appdetail_descnew = (TextView) page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_descnew"));

        mobark_appdetail_version_desc = (TextView) page_info.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetail_version_desc" ));
        mobark_appdetail_date_desc = (TextView) page_info.findViewById(ResManager.getInstance().getResourcesIdentifier( "R.id.exmobi_mam_sdk_appdetail_date_desc"));
    }

    /**
     * Binds the comment-page views. Pull refresh stays off, and load-more starts off until
     * refreshApp or a comment response turns it on.
     */
    private void initCommentLayout(View page_comment) {
        mobark_appcomment_starnum = (TextView) page_comment.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appcomment_starnum"));
        mobark_app_staraverage = (RatingBar) page_comment.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_app_staraverage"));

        mobark_appcomment_num = (TextView) page_comment.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appcomment_num"));
        mobark_appcomment_peopnum = (TextView) page_comment.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appcomment_peopnum"));

        mobark_appdetial_comments_list = (XListView) page_comment.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_appdetial_comments_list"));
        mobark_appdetial_comments_list.setPullRefreshEnable(false);
        mobark_appdetial_comments_list.setPullLoadEnable(false);

        commentAdapter = new AppCommentsListAdapter(this);
        mobark_appdetial_comments_list.setAdapter(commentAdapter);

        mobark_comment_btn = (TextView) page_comment
                .findViewById(ResManager.getInstance().getResourcesIdentifier(  "R.id.exmobi_mam_sdk_comment_btn"));

    }

    @Override
    public void initButtonCallBack() {
        super.initButtonCallBack();

        // The tab buttons act only when checked, so unchecking the other button does not move the
        // pager.
        menu1_appdetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    tabPager.setCurrentItem(0);
                }
            }
        });

        menu2_appdetail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    tabPager.setCurrentItem(1);
                }
            }
        });

        tabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageScrollStateChanged: position:" + position);
            }
        });

        // Opens the comment screen with the current app; the result returns to onActivityResult
        // under NEWCOMMENT_RESULT.
        mobark_comment_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AppDetailActivity.this, AppCommentActivity.class);
                intent.putExtra("appInfo", app);
                startActivityForResult(intent, NEWCOMMENT_RESULT);
            }
        });

        mobark_appdetial_comments_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The page advances before the request, which reads page_index in initHandler.
                page_index += 1;
                getmHandler().sendEmptyMessage(GETCOMMENT_MSGNO);
            }
        });

    }

    /**
     * Handles both the request triggers and their responses. Request cases build an event from
     * app's id, type and server version and pass it to sendHttpMsg with a new response object.
     * Response cases arrive with that response object in msg.obj.
     */
    @Override
    public void initHandler(Message msg) {
        switch (msg.what) {
            case GETCOMMENT_MSGNO: {
                GetAppEvaluationEvent appEvent = new GetAppEvaluationEvent();

                appEvent.appid = app.appid_;
                appEvent.appType = app.apptype;
                appEvent.appversion = app.serversion_;
                appEvent.pageIndex = page_index;

                GetAppEvaluationRsp rsp = new GetAppEvaluationRsp();
                sendHttpMsg(appEvent, rsp);
                break;
            }
            // 评论列表返回
            case ResponseMsg.Command_Emp_GetAppEvaluation: {
                // The load-more spinner stops for both OK and error results, but only when msg.obj
                // has the expected type.
                if (msg.obj instanceof GetAppEvaluationRsp) {
                    GetAppEvaluationRsp res = (GetAppEvaluationRsp) msg.obj;
                    if (res.isOK()) {
                        loadMoreComments(res.getCommentinfos(), res.isHasMore());
                    } else {
                        showToast(res.getResultmessage());
                    }
                    mobark_appdetial_comments_list.onLoadMoreComplete();
                }
                break;
            }
            case GETAPPDETAIL_MSGNO: {
                // The spinner shown here is hidden when the detail response arrives.
                showProgressBar();

                GetAppDetailsReq sdkevent = new GetAppDetailsReq();

                sdkevent.setAppid_(app.appid_);
                sdkevent.setApptype(app.apptype);
                sdkevent.setVersion(app.serversion_);

                GetAppDetailsRsp sdkrsp = new GetAppDetailsRsp();
                sendHttpMsg(sdkevent, sdkrsp);
                break;
            }
            // 应用详情返回
            case ResponseMsg.CMD_GETAPPDETAIL: {
                hideProgressBar();
                if (msg.obj instanceof GetAppDetailsRsp) {
                    GetAppDetailsRsp rsp = (GetAppDetailsRsp) msg.obj;
                    if (rsp.isOK()) {
                        // From here on, the server detail replaces the intent extra for button
                        // refreshes and comment requests.
                        this.app = rsp.getAppDetail();
                        if (app != null) {
                            // initAppInfo redraws the header and button from the new record while
                            // appInfo is null; refreshApp then fills both pages.
                            if (appInfo == null) {
                                this.initAppInfo();
                            }
                            refreshApp(app);
                        }
                    } else {
                        showToast(rsp.getResultmessage());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Redraws the title, header and action button from the current app. As in onCreate, it uses
     * the local version when the server version is empty.
     */
    public void initAppInfo() {
        if (app != null) {

            if (StringUtils.isEmpty(app.serversion_)) {
                app.serversion_ = app.version_;
            }

            setTitle(app.name_);

            initTopAppInfo();
            doRefreshApp(app.appid_);
        }
    }

    /**
     * Appends a page of comments only when the list is non-empty. Load-more follows the server's
     * hasmore flag even for an empty page, so a last page reported with no more stops further
     * loading.
     */
    private void loadMoreComments(ArrayList<AppCommentInfo> commentinfos, boolean hasmore) {
        if (commentinfos != null && commentinfos.size() > 0) {
            commentAdapter.addData(commentinfos);
            commentAdapter.notifyDataSetChanged();
        }
        this.mobark_appdetial_comments_list.setPullLoadEnable(hasmore);
    }

    /**
     * Fills both pages from the server detail. The rating string is parsed as a float and cut to
     * an int for both rating bars, e.g. "3.5" gives 3. An empty update log hides its section, and
     * no screenshots hides the gallery. The comment total decides whether load-more is offered.
     */
    private void refreshApp(AppDataInfo app) {
        float starnumber = Utils.parseToFloat(app.starnumber, 0.0f);


        try {
            mobark_app_star.setProgress((int)starnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String briefdescription = app.description_;
        mobark_appdetail_desc.setText(briefdescription);

        String updatelog = app.updatelog;
        if (StringUtils.isEmpty(updatelog)) {
            mobark_appdetail_descnew_layout.setVisibility(View.GONE);
        } else {
            mobark_appdetail_descnew.setText(updatelog);
        }

        // Copied into a list for setImages, which still receives the empty list when the gallery
        // is hidden.
        String[] array = app.screenshoturls;
        ArrayList<String> screenshoturls = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            screenshoturls.add(array[i]);
        }

        if (screenshoturls == null || screenshoturls.size() == 0) {
            mobark_appdetail_imgs_layout.setVisibility(View.GONE);
        }
        mobark_appdetail_imgs.setImages(screenshoturls,this);

        mobark_appdetail_version_desc.setText("版本：" + app.version_);
        String formatTime = DateUtil.formatTime2(app.date_, "yyyy-MM-dd");
        mobark_appdetail_date_desc.setText("发布日期：" + formatTime);

        mobark_appcomment_starnum.setText( app.starnumber+"" );

        try {
            mobark_app_staraverage.setProgress((int) starnumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mobark_appcomment_num.setText(app.comments+"");
        mobark_appcomment_peopnum.setText(app.comments);

        // The first comments come with the detail; later pages arrive through loadMoreComments.
        commentAdapter.addData(app.commentinfos);
        commentAdapter.notifyDataSetChanged();

        // Load-more is offered only for a numeric total above 10, e.g. "25" enables it, while
        // "10", "8", an empty total or a non-numeric one disables it.
        String commentsnum = app.comments;
        if (StringUtils.isNotEmpty(commentsnum)) {
            // 获得总记录条数
            try {
                int totalpagenum = Integer.parseInt(commentsnum);
                if (totalpagenum > 10) {
                    this.mobark_appdetial_comments_list.setPullLoadEnable(true);
                } else {
                    this.mobark_appdetial_comments_list.setPullLoadEnable(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                this.mobark_appdetial_comments_list.setPullLoadEnable(false);
            }
        } else {
            this.mobark_appdetial_comments_list.setPullLoadEnable(false);
        }

        this.app.downloadurl = app.downloadurl;
    }

    /**
     * Only a successful comment result is handled. The star and message extras, the current time
     * and the signed-in account form a local comment that is shown at once without refetching.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == NEWCOMMENT_RESULT && resultCode == RESULT_OK) {
            if (L.DEBUG) {
                Log.d(TAG, "NEWCOMMENT_RESULT.............");
            }
            String numStr = data.getStringExtra("star");
            String messageStr = data.getStringExtra("message");

            AppCommentInfo comment = new AppCommentInfo();
            comment.setCommentinfo(messageStr);
            comment.setCommenttime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
            PersonInfo info = Global.getInstance().getPersonInfo();
            comment.setLoginid(info.getAccount());
            comment.setStarnumber(numStr);

            refreshMineComment(comment);
        }
    }

    /**
     * Installed-app observer paired with mObserver; both are set in onCreate and removed in
     * onDestroy.
     */
    private MyAppDataObserver mOS;

    /**
     * Adds the posted comment through addMineData and increases both count labels from the
     * displayed total, e.g. "12" becomes "13". A non-numeric total resets both labels to "0", and
     * an empty one leaves them unchanged.
     */
    private void refreshMineComment(AppCommentInfo comment) {
        commentAdapter.addMineData(comment);
        commentAdapter.notifyDataSetChanged();

        String string = mobark_appcomment_num.getText().toString();

        if (StringUtils.isNotEmpty(string)) {
            try {
                Integer val = Integer.valueOf(string);
                mobark_appcomment_num.setText((val + 1) + "");
                mobark_appcomment_peopnum.setText((val + 1) + "");
            } catch (Exception e) {
                e.printStackTrace();
                mobark_appcomment_num.setText("0");
                mobark_appcomment_peopnum.setText("0");
            }
        }
    }

    /**
     * Download observer. Progress for this app redraws the download states, and progress for other
     * apps is ignored. Any finished task reruns the full installed-or-download check.
     */
    private class MyDataSetObserver implements TaskObserver {

        @Override
        public void onNewTask() {

        }

        @Override
        public void onUpdateProgress(AppDownloadItem task) {
            if (task != null && app != null && app.appid_.equals(task.getAppid_())) {
                doDownloadAction(app);
            }
        }

        @Override
        public void onFinishTask(AppDownloadItem task) {

            if (app != null) {
                doRefreshApp(app.appid_);
            }
        }
    }

    /**
     * Observer on AppManager's installed data. Both a change and an invalidation rerun
     * doRefreshApp, so the button follows the installed state.
     */
    private class MyAppDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {

            if (app != null) {
                doRefreshApp(app.appid_);
            }
        }

        @Override
        public void onInvalidated() {
            if (app != null) {
                doRefreshApp(app.appid_);
            }
        }
    }
}
