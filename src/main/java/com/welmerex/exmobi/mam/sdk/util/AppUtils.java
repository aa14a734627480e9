/*
 * Builds the list of locally present apps and carries out app removal and the refreshes driven by
 * server-side lists. getAllAppDataInfo scans each per-app folder, reads its config.xml through
 * getAppIdFilePath and getAppDataInfo, keeps only entries whose appid matches the folder and that
 * are either waiting to install or actually present, then appends the Exmobi apps recorded in
 * ExmobiDB. uninstallApp picks a removal path by app kind. For Exmobi apps, uninstallExmobiApp
 * stores the context, item, adapter and wait dialog in static fields before calling
 * ExmobiUtil.removeApp, and onRemoveAppSuccess or onRemoveAppError later read those fields, so
 * each callback must follow its own uninstallExmobiApp call and come before the next one. The
 * refresh methods take server lists of apps to install, uninstall or must-install, and of app
 * modules, and then download, remove or prompt as each case needs.
 */
package com.welmerex.exmobi.mam.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppModuleBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppModule;
import com.welmerex.exmobi.mam.ui.adapter.AppGridAdapter;
import com.welmerex.exmobi.mam.ui.widget.CustomDialog;
import com.welmerex.exmobi.mam.ui.widget.WaitDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Every member is static; the five static fields below are the only shared state, written by
 * uninstallExmobiApp and read by the two removal callbacks.
 */
public class AppUtils {
	
    /**
     * Used by the callbacks for the result toast and for AppManager.removeWidget.
     */
    static Context mContext_; // 上下文
    static AppDataInfo appItem_; // 应用数据项
    /**
     * List adapter refreshed after a successful Exmobi removal; may be null, which the success
     * callback checks.
     */
    static BaseAdapter adapter_;
    /**
     * When false, the callbacks leave the wait dialog alone, matching uninstallApp, which only
     * shows it when this flag is set.
     */
    static boolean isShowDialog_;
    /**
     * Dialog created in the confirm handler of uninstallApp, kept here so the asynchronous
     * callback can dismiss it.
     */
    static Dialog waitDialog_;

    /**
     * 从文件夹中读取应用信息，把文件夹中应用表示应用，已经卸载或异常数据不参与解析
     * 
     * @return
     */
    public static ArrayList<AppDataInfo> getAllAppDataInfo() {
        // Stays null if the app directory cannot be listed and no Exmobi apps exist, so callers
        // can receive null rather than an empty list.
        ArrayList<AppDataInfo> appList = null;
        String curPath = Utils.getAppDirectory();
        File dir = new File(curPath);
        // File.listFiles returns null when the path is not a directory or cannot be read, which
        // skips the whole folder scan.
        File[] subdirs = dir.listFiles();
        if (subdirs != null) {
            appList = new ArrayList<AppDataInfo>();
            Context context = Global.getInstance().getContext();
            for (int i = 0; i < subdirs.length; i++) {
                File JSubDir = subdirs[i];
                if (JSubDir == null || !JSubDir.isDirectory()) {
                    continue;
                }
                String foloderName = JSubDir.getName();
                // Each folder name is treated as an app id and resolved to its own directory,
                // where a pending install package would sit.
                String appDirectory = Utils.getAppDirectory(foloderName);
                String apkFile = appDirectory + "/application.apk";
                // Builds the config.xml path from the folder name; getAppIdFilePath lowercases the
                // id, so folder "Demo" reads from ".../demo/config.xml".
                String appPath = getAppIdFilePath(foloderName, "config.xml",
                        context);
                File f_servicexml = new File(appPath);

                if (!f_servicexml.exists() || appPath.length() <= 0) {
                    continue;
                }

                AppDataInfo info = getAppDataInfo(appPath, context);
                // The appid inside config.xml must equal the folder name exactly, case included; a
                // folder "demo" whose config says "Demo" is skipped, as is any config that fails
                // to parse.
                if (info == null || !foloderName.equals(info.appid_)) {
                    continue;
                }

                // A downloaded but not yet installed package keeps the entry regardless of install
                // state and flags it as waiting.
                if (new File(apkFile).exists()) {
                    info.waitInstall = true;
                } else {
                    boolean isInstalled = false;
                    // Android apps are checked with the PackageManager using appid_ as the package
                    // name; Html5 apps count as present whenever their config exists; any other
                    // type without a package file is dropped.
                    if (info.isAndroid()) {
                        isInstalled = appIsInstalled(info.appid_, context);
                    } else {
                        if(info.isHtml5()){
                            isInstalled = true;
                        }
                    }

                    if (!isInstalled) {
                        continue;
                    }
                }
                appList.add(info);
            }
        }
        // Exmobi apps are appended after the folder apps, and create the list even when the folder
        // scan produced none.
        ArrayList<AppDataInfo> exmobiApp = getExmobiApp();
        if (exmobiApp != null && exmobiApp.size() > 0) {
            if (appList == null) {
                appList = new ArrayList<AppDataInfo>();
            }
            appList.addAll(exmobiApp);
        }
        return appList;
    }

    /**
     * 获取Exmobi支持的应用列表
     * 
     * @return
     */
    public static ArrayList<AppDataInfo> getExmobiApp() {
        // Always returns a list, empty when the database yields nothing.
        ArrayList<AppDataInfo> appList = new ArrayList<AppDataInfo>();
        // Map from app id to a size description, limited to the current ecid.
        HashMap<String, String> list = ExmobiDB.getInstance().queryAll(
                Global.getInstance().getSettinfo().getEcid());
        Context context = Global.getInstance().getContext();
        // Exmobi must be initialised before getAppById can answer; here it is done without server
        // URLs.
        if (!ExmobiUtil.isExmobiInit()) {
            ExmobiUtil.init(context, null, null, ActivityUtil.isPad(context));
        }
        if (list != null) {
            Set<String> keySet = list.keySet();
            Iterator<String> it = keySet.iterator();
            while (it.hasNext()) {
                String appId = it.next();
                ExmobiUtil.ExMobiAppInfo app = ExmobiUtil.getAppById(context, appId);
                // Ids that Exmobi no longer knows, or that come back with a blank appId, are left
                // out of the result.
                if (app != null && StringUtils.isNotEmpty(app.appId)) {
                    AppDataInfo mobileAppInfo = doParseMobileAppInfo(app);
                    // The size text shown for Exmobi apps is the value stored in ExmobiDB, not
                    // read from the app itself.
                    mobileAppInfo.appSizeDescription_ = list.get(appId);
                    appList.add(mobileAppInfo);
                }
            }
            return appList;
        } else {
            return appList;
        }
    }

    /**
     * exmobi应用信息封装成统一的AppDataInfo对象
     * 
     * @param exMobiAppInfo
     * @return
     */
    private static AppDataInfo doParseMobileAppInfo(ExmobiUtil.ExMobiAppInfo exMobiAppInfo) {
        // Returns null only for a null argument; otherwise copies id, name, icon and version and
        // marks the app as not waiting to install.
        AppDataInfo app = null;
        if (exMobiAppInfo != null) {
            app = new AppDataInfo();
            app.appid_ = exMobiAppInfo.appId;
            app.name_ = exMobiAppInfo.appName;
            app.icon_ = exMobiAppInfo.iconLogo;
            app.version_ = exMobiAppInfo.version;
            app.waitInstall = false;
            L.d("test", app.toString());
        }
        return app;
    }

    /**
     * 判断应用包是否安装
     * 
     * @param packageName
     * @param context
     * @return
     */
    public static boolean appIsInstalled(String packageName, Context context) {
        // Reports true unless the PackageManager throws NameNotFoundException; the GET_ACTIVITIES
        // flag only affects the returned info, which is discarded.
        boolean z = true;
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            z = false;
        }
        return z;
    }
    
    /**
     * 获取文件绝对路径
     * @param appid
     * @param filename
     * @return
     */
    public static String getAppIdFilePath(String appid, String filename, Context context) {
        // Example: with appid "Demo", filename "config.xml" and ecid "e1", the result is the app
        // system path followed by "apps/e1/demo/config.xml"; an empty ecid drops the "/e1"
        // segment.
        StringBuffer absolutepath = new StringBuffer();
        String apppath = Utils.getAppSysPath();
        String fileRootPath = AppConstant.getFileRootPath(context);
        // A filename already under the file root is returned unchanged, ignoring appid.
        if (filename.startsWith(fileRootPath)) {
            return filename;
        }

        // An appid that already begins with the app system path is used as the base directory as
        // it stands, without lowercasing.
        if (appid.startsWith(apppath)) {
            absolutepath.delete(0, absolutepath.length());
            absolutepath.append(appid);
        } else {
            absolutepath.append(apppath);
            absolutepath.append("apps");
            String ecid = Global.getInstance().getSettinfo().getEcid();
            if (StringUtils.isNotEmpty(ecid)) {
                absolutepath.append('/').append(ecid);
            }
            absolutepath.append('/').append(appid.toLowerCase());
        }

        if (filename != null) {
            absolutepath.append('/').append(filename);
        }

        String path = absolutepath.toString();
        // The "sys:" and "res:" prefixes are removed wherever they occur, so ids or names carrying
        // them still yield a plain file path.
        path = path.replace("sys:", "");
        path = path.replace("res:", "");
        return path;
    }

    /**
     * Returns null when the XML cannot be parsed; otherwise the path is passed on so indexhtml can
     * be resolved against the config's folder.
     */
    public static AppDataInfo getAppDataInfo(String path, Context context) {
        DomElement appDomElement = DomParser.parseXmlFile(path, context);
        return appDomElement == null ? null : getAppDataInfo(appDomElement,
                context, path);
    }

    /**
     * Every child element is optional; a missing one leaves the corresponding AppDataInfo field at
     * its default.
     */
    public static AppDataInfo getAppDataInfo(DomElement node, Context context,
            String path) {
        AppDataInfo result = new AppDataInfo();
        DomElement DomAppId = node.selectChildNode("appid");
        if (DomAppId != null) {
            result.appid_ = DomAppId.getText();
        }
        DomElement DomVerSion = node.selectChildNode("version");
        if (DomVerSion != null) {
            // The local version starts equal to the server version read from the same config.
            result.serversion_ = DomVerSion.getText();
            result.version_ = result.serversion_;
        }
        DomElement DomDate = node.selectChildNode("date");
        if (DomDate != null) {
            result.date_ = DomDate.getText();
        }

        DomElement DomDescription = node
                .selectChildNode("description");
        if (DomDescription != null) {
            result.description_ = DomDescription.getText();
        }
        DomElement DomName = node.selectChildNode("appname");
        if (DomName != null) {
            result.name_ = DomName.getText();
        }

        DomElement DomAuthor = node.selectChildNode("vendor");
        if (DomAuthor != null) {
            result.authorText_ = DomAuthor.getText();
            // The vendor element's email and url attributes are read alongside its text.
            result.email_ = DomAuthor.getAttribute("email");
            result.href_ = DomAuthor.getAttribute("url");
        }

        DomElement DomHomePage = node
                .selectChildNode("homepage");
        if (DomHomePage != null) {
            result.homeurl_ = DomHomePage
                    .getAttribute("src");
            result.defaultSrc_ = DomHomePage
                    .getAttribute("defaultsrc");
        }

        DomElement DomIcon = node.selectChildNode("icon");
        if (DomIcon != null) {
            result.icon_ = DomIcon.getAttribute("logo");
            // A "res:" icon is rewritten to a path under apps and the ecid. Example: logo
            // "res:img/logo.png", appid "Demo", ecid "e1" gives "apps/e1/demo/img/logo.png".
            if (result.icon_.startsWith("res:")) {
            	OaSetInfo setinfo = Global.getInstance().getSettinfo();
                String ecid = setinfo.getEcid();
                result.icon_ = "apps/" + ecid + getAppStoreFilePath(result.appid_, result.icon_.substring(4));
            }
        }

        DomElement DomApptype = node
                .selectChildNode("apptype");
        if (DomApptype != null) {
            result.apptype = DomApptype.getText();
        }

        DomElement DomSize = node.selectChildNode("filesize");
        if (DomSize != null) {
            // filesize is parsed without a try block, so a non-numeric value throws
            // NumberFormatException out of this method, unlike the hidden* and flag fields below.
            result.appSize_ = Integer.parseInt(DomSize.getText());
            result.appSizeDescription_ = Utils
                    .getFileSizeDescription(result.appSize_);
        }

        DomElement Dompackage = node
                .selectChildNode("packageAndroid");
        if (Dompackage != null) {
            // Whitespace around the package name is trimmed before it is used with the
            // PackageManager.
            result.apppackage = Dompackage.getText().trim();
        }

        DomElement Domactivity = node
                .selectChildNode("activity");
        if (Domactivity != null) {
            result.appactivity = Domactivity.getText();
        }

        DomElement iscomponent = node.selectChildNode("iscomponent");
        if (iscomponent != null) {
            result.iscomponent = iscomponent.getText();
        }
        DomElement browseropentypeDom = node
                .selectChildNode("browseropentype");
        if (browseropentypeDom != null) {
            result.openBySafeBrowser = browseropentypeDom.getText().equals("3"); // 3为安全浏览器打开方式
        }

        DomElement hiddenbackbuttonDom = node
                .selectChildNode("hiddenbackbutton");
        if (hiddenbackbuttonDom != null) {
            // Empty or non-numeric values are ignored and leave the field at its default; the same
            // pattern repeats for the fields below.
            try {
                if (hiddenbackbuttonDom.getText() != null
                        && hiddenbackbuttonDom.getText().length() > 0) {
                    result.hiddenbackbutton = Integer
                            .parseInt(hiddenbackbuttonDom.getText());
                }
            } catch (Exception e) {
            }

        }

        DomElement hiddenmenubuttonDom = node
                .selectChildNode("hiddenmenubutton");
        if (hiddenmenubuttonDom != null) {
            try {
                if (hiddenmenubuttonDom.getText() != null
                        && hiddenmenubuttonDom.getText().length() > 0) {
                    result.hiddenmenubutton = Integer
                            .parseInt(hiddenmenubuttonDom.getText());
                }
            } catch (Exception e) {
            }

        }

        DomElement hiddenclosebuttonDom = node
                .selectChildNode("hiddenclosebutton");
        if (hiddenclosebuttonDom != null) {
            try {
                if (hiddenclosebuttonDom.getText() != null
                        && hiddenclosebuttonDom.getText().length() > 0) {
                    result.hiddenclosebutton = Integer
                            .parseInt(hiddenclosebuttonDom.getText());
                }
            } catch (Exception e) {
            }

        }

        DomElement homeTypeDom = node.selectChildNode("homeType");
        if (homeTypeDom != null) {
            try {
                if (homeTypeDom.getText() != null
                        && homeTypeDom.getText().length() > 0) {
                    result.homeType = Integer.parseInt(homeTypeDom.getText());
                }
            } catch (Exception e) {
            }
        }

        DomElement isBridgeDom = node
                .selectChildNode("isBridge");
        if (isBridgeDom != null) {
            try {
                if (isBridgeDom.getText() != null
                        && isBridgeDom.getText().length() > 0) {
                    result.isBridge = Integer.parseInt(isBridgeDom.getText());
                }
            } catch (Exception e) {
            }
        }

        DomElement html5ModuleDom = node
                .selectChildNode("html5module");
        if (html5ModuleDom != null) {
            result.html5Module = html5ModuleDom.getText();
        }

        DomElement indexHtmlDom = node.selectChildNode("indexhtml");
        if (indexHtmlDom != null) {
            // indexhtml is relative to the folder holding config.xml. Example: path
            // ".../apps/e1/demo/config.xml" with text "www/index.html" gives
            // ".../apps/e1/demo/www/index.html"; a path with no "/" gives the text alone.
            String s = path.substring(
                    0,
                    path.lastIndexOf("/")
                            + 1);
            result.indexHtml = s + indexHtmlDom.getText();
        }
        return result;
    }
    
    /**
     * apps文件表功能相关文件目录
     * @param appId
     * @param filename
     * @return
     */
    public static String getAppStoreFilePath(String appId, String filename){
        // Example: ("Demo", "a.png") gives "/demo/a.png"; a null appId gives "/a.png".
        StringBuffer path = new StringBuffer();
        if(appId != null){
            path.append("/").append(appId.toLowerCase());
        }
        path.append('/');
        path.append(filename);
        return path.toString();
    }
    
    /**
     * 卸载应用
     * 
     * @param appItem 应用信息
     * @param adapter 应用列表的适配器
     */
    public static void uninstallApp(Context mContext, final AppDataInfo appItem,
            BaseAdapter adapter, boolean isShowDialog) {
        // Branches are tried as Exmobi, Html5, then Android; an item of any other type causes no
        // action.
        if (appItem.isExmobi()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            final boolean isShowDialog1 = isShowDialog;
            final Context mContext1 = mContext;
            final BaseAdapter adapter1 = adapter;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                    mContext);
            // The confirm action sits on the negative button and cancel on the positive one, in
            // every dialog of this method.
            customBuilder
                    .setIcon(icon)
                    .setTitle(name)
                    .setMessage("确定卸载此应用吗？")
                    .setNegativeButton(
                            "确认",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // The Exmobi path requires mContext to be an Activity, because
                                    // this cast would otherwise throw a ClassCastException.
                                    Activity currentActivity=(Activity) mContext1;
                                    // The wait dialog is always created so it can be handed on for
                                    // later dismissal, but it is only shown when requested and the
                                    // activity is still alive.
                                    Dialog waitDialog = WaitDialog
                                            .createLoadingDialog(
                                                    currentActivity,
                                                    "正在卸载");
                                    if (isShowDialog1
                                            && !currentActivity.isFinishing()) {
                                        waitDialog
                                                .setCanceledOnTouchOutside(false);
                                        waitDialog.show();
                                    }
                                    
                                    // When Exmobi is already initialised the removal starts
                                    // directly; its outcome arrives later through
                                    // onRemoveAppSuccess or onRemoveAppError.
                                    if(ExmobiUtil.isExmobiInit()){
                                        uninstallExmobiApp(mContext1, appItem, adapter1, isShowDialog1, waitDialog);                                      
                                    } else {
                                        try {
                                            // Exmobi is initialised with the server URLs first. If
                                            // init or removal throws, the error is logged, the wait
                                            // dialog is closed and the failure is shown.
                                            ExmobiUtil.init(mContext1, GlobalSet.BCS_URL, GlobalSet.BCSSSL_URL, ActivityUtil.isPad(mContext1));
                                            uninstallExmobiApp(mContext1, appItem, adapter1, isShowDialog1, waitDialog);   
                                        } catch (Exception e) {
                                            L.d("Exmobi init", e.getMessage());
                                            if (waitDialog.isShowing()) {
                                                waitDialog.dismiss();
                                            }
                                            Toast.makeText(mContext1, "应用卸载失败请检测应用包！",
                                                    Toast.LENGTH_SHORT).show();
                                        } 
                                    }
                                    
                                    // The confirm dialog closes at once, without waiting for the
                                    // asynchronous removal result.
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (appItem.isHtml5()) {
            Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
            String name = appItem.name_;
            final BaseAdapter adapter1 = adapter;
            final Context mContext1 = mContext;
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                    mContext);
            customBuilder
                    .setIcon(icon)
                    .setTitle(name)
                    .setMessage("确定卸载此应用吗？")
                    .setNegativeButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Html5 removal is done entirely through
                                    // AppManager.removeWidget, followed by an adapter refresh when
                                    // an adapter was supplied.
                                    AppManager.getInstance().removeWidget(appItem,
                                            mContext1);
                                    if (adapter1 != null)
                                        adapter1.notifyDataSetChanged();
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
        } else if (appItem.isAndroid()) {
            boolean waitInstall = appItem.waitInstall;
            // A waiting Android app has only a downloaded package and nothing installed, so
            // removal only drops its entry after confirmation.
            if (waitInstall) {
                Drawable icon = FileUtils.getDrawable(appItem.icon_, mContext);
                String name = appItem.name_;
                final BaseAdapter adapter1 = adapter;
                final Context mContext1 = mContext;
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(
                        mContext);
                customBuilder
                        .setIcon(icon)
                        .setTitle(name)
                        .setMessage("确定卸载此应用吗？")
                        .setNegativeButton(
                                "确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        AppManager.getInstance().removeWidget(appItem,
                                                mContext1);
                                        if (adapter1 != null)
                                            adapter1.notifyDataSetChanged();
                                        dialog.dismiss();
                                    }
                                })
                        .setPositiveButton(
                                "取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create().show();
            } else {
                String apppackage = appItem.apppackage;
                // The installed check uses apppackage here, while the folder scan checks appid_.
                boolean appIsInstalled = appIsInstalled(apppackage, mContext);
                if (appIsInstalled) {
                    // Hands off to the system uninstall screen; the app entry is not removed in
                    // this branch.
                    Uri uri = Uri.parse("package:" + apppackage);
                    Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                    mContext.startActivity(intent);
                } else {
                    // The package is not on the device, so only the app entry is dropped and the
                    // list refreshed, without a confirmation dialog.
                    AppManager.getInstance().removeWidget(appItem, mContext);
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /** exmobi卸载同时删除OA数据库对应记录数据开关
     * @param appItem
     * @param adapter
     * @param isShowDialog
     */
    private static void uninstallExmobiApp(Context mContext, final AppDataInfo appItem,
            BaseAdapter adapter, boolean isShowDialog, Dialog waitDialog) {
        // The fields must be set before removeApp, because the result callbacks receive only
        // operation codes and rely on these values.
        mContext_ = mContext;
        appItem_ = appItem;
        adapter_ = adapter;
        isShowDialog_ = isShowDialog;
        waitDialog_ = waitDialog;

        ExmobiUtil.removeApp(mContext ,appItem.appid_);
    }
    
    /**
     * Order matters: dismiss the wait dialog, delete the app's ExmobiDB record for the current
     * ecid, toast, remove the entry, refresh the list, and only then delete its module rows.
     * Requires uninstallExmobiApp to have run first so appItem_ and mContext_ are set.
     */
    public static void onRemoveAppSuccess(int operationType){
        if(isShowDialog_ && waitDialog_ != null){
            waitDialog_.dismiss();
        }

        ExmobiDB.getInstance().delete(appItem_.appid_,
                Global.getInstance().getSettinfo().getEcid());
        Toast.makeText(mContext_, "应用卸载成功！", Toast.LENGTH_SHORT).show();
        AppManager.getInstance().removeWidget(appItem_, mContext_);
        
        if(adapter_ != null){
            // An AppGridAdapter reloads its module data before notifyDataSetChanged so the grid
            // reflects the removal.
            if(adapter_ instanceof AppGridAdapter){
                AppGridAdapter appAdapter=(AppGridAdapter) adapter_;
                appAdapter.refreshModule();
            }
            adapter_.notifyDataSetChanged();
        }
        
        ExmobiDB.getInstance().deleteModluesByAppId(appItem_.appid_, appItem_.apptype);
    }

    /**
     * Only dismisses and reports; the database record and app entry are left untouched, so the app
     * stays listed.
     */
    public static void onRemoveAppError(int operationType, int errorCode){
        if(isShowDialog_ && waitDialog_ != null){
            waitDialog_.dismiss();
        }
        Toast.makeText(mContext_, "应用卸载失败请检测应用包！",
                Toast.LENGTH_SHORT).show();
    }
    
    /**刷新待安装列表的应用
     * @param installAppList 待安装的应用
     */
    public static void refreshInstallList(ArrayList<AppDataInfo> installAppList, Context context){
        // Exmobi and Html5 apps are queued for download with the same flags; Android entries and
        // other types are skipped here.
        if (installAppList != null && installAppList.size() > 0) {
            for (AppDataInfo appDataInfo : installAppList) {
                if (appDataInfo.isExmobi()) {
                    AppBiz.doDown(appDataInfo, context, true, false, false, false);
                } else if (appDataInfo.isHtml5()){
                    AppBiz.doDown(appDataInfo, context, true, false, false, false);
                }
            }
        }
    }
    
    /**刷新待卸载的列表
     * @param uninstallAppList 待卸载应用
     */
    public static void refreshUninstallList(ArrayList<AppDataInfo> uninstallAppList, Context context){
        if (uninstallAppList != null && uninstallAppList.size() > 0) { 
            for (AppDataInfo appDataInfo : uninstallAppList) {
                // Exmobi apps are removed by deleting the ExmobiDB record and the entry directly,
                // without calling ExmobiUtil.removeApp.
                if (appDataInfo.isExmobi()) {
                    String ecid = Global.getInstance().getSettinfo()
                            .getEcid();
                    ExmobiDB.getInstance().delete(appDataInfo.appid_, ecid);
                    AppManager.getInstance().removeWidget(
                            appDataInfo, context);
                } else if (appDataInfo.isHtml5()) {
                    AppManager.getInstance().removeWidget(
                            appDataInfo, context);
                } else if (appDataInfo.isAndroid()) {
                    // Android apps go through uninstallApp with no adapter, so a waiting app gets
                    // a confirm dialog and an installed one opens the system uninstall screen.
                    AppUtils
                            .uninstallApp(context, appDataInfo, null, true);
                }
                
            }
        }
    }
    
    /**必装应用列表刷新提示
     * @param msg 对话框提示文字
     * @param mustinstallapps 必装应用列表
     */
    public static void refreshMustInstallList(String msg, final ArrayList<AppDataInfo> mustinstallapps, final Context context){
        // Nothing is shown for a null or empty list; the work happens only after the user
        // confirms.
        if(mustinstallapps != null && mustinstallapps.size()>0){
            CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
            customBuilder
            .setIconVisible(false)
            .setTitle("提示")
            .setMessage(msg)
            .setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {          

                            ArrayList<AppDataInfo> downloadList = AppManager.getInstance().
                                    getWaitInstallApp();
                            
                            // Each must-install app is matched against the waiting list by appid_
                            // and apptype, stopping at the first match. Only a match whose
                            // version_ equals the must-install serversion_ reuses the downloaded
                            // package; example: waiting "a" at 1.0 with required 1.1 triggers a
                            // new download.
                            for (AppDataInfo appDataInfo : mustinstallapps) {
                                boolean isNeedInstall = true;
                                if(downloadList!=null){
                                    for (AppDataInfo appWaitInstall : downloadList) {
                                        if(appWaitInstall.appid_.equals(appDataInfo.appid_)&&appWaitInstall.apptype.equals(appDataInfo.apptype)){
                                            if(appWaitInstall.version_.equals(appDataInfo.serversion_)){
                                                isNeedInstall = false;
                                            }
                                            break;
                                        }
                                    }
                                }
                                if (isNeedInstall){
                                    AppBiz.doDown(appDataInfo, context, true, false, false, false);
                                } else {
                                    Utils.installAndroidApp(appDataInfo.appid_, context);
                                }
                            }      
                            
                            dialog.dismiss();
                        }
                    })
            .setPositiveButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        }  
    }
    
    /**刷新应用后台功能
     * @param serverModules 服务器端应用后台功能
     */
    public static void refreshAppModule(Context context, ArrayList<AppModule> serverModules){
        // A null server list leaves everything unchanged.
        if (serverModules != null) {
            PersonInfo personInfo = Global.getInstance().getPersonInfo();
            OaSetInfo settinfo = Global.getInstance().getSettinfo();

            ArrayList<AppModule> localAppModuleList = AppModuleBiz.getAppModuleList(
                    personInfo.getAccount(), settinfo.getEcid());
            // With no local module list, every server module is downloaded; isUpdate is true when
            // ExmobiDB already holds module rows for that application id and type.
            if (localAppModuleList == null || localAppModuleList.size() <= 0) {
                String account = Global.getInstance().getPersonInfo().getAccount();
                String ecid = Global.getInstance().getSettinfo().getEcid();
                for (AppModule serverModule : serverModules) {
                    boolean isUpdate = false;
                    ArrayList<Module> modules = ExmobiDB.getInstance().queryModules(
                            account, ecid, serverModule.getApplicationid(),
                            serverModule.getApptype());
                    if (modules == null || modules.size() <= 0) {
                        isUpdate = false;
                    } else {
                        isUpdate = true;
                    }
                    AppModuleBiz.downloadModuelZip(serverModule, context, isUpdate);
                }
            } else {
                // Local modules absent from the server are removed before the comparison loop.
                checkServerDel(serverModules, localAppModuleList); // 检验本地多余的应用后台功能
                for (AppModule serverModule : serverModules) {
                    // Modules for apps not present locally are never downloaded.
                    if (AppManager.getInstance().getApp(
                            serverModule.getApplicationid(), serverModule.getApptype()) == null) { // 本地不存在该应用
                        continue;
                    }
                    boolean isDownload = false;
                    boolean isUpdate = false;
                    boolean isNew = true; // 若不是新增的应用后台功能，在本地应用后台功能应该有同样的aplpicationId和appType的项目
                    // Outcomes per server module: no local match downloads with isUpdate false; a
                    // different md5 downloads with isUpdate true; the same md5 with a missing
                    // folder downloads with isUpdate true; the same md5 with the folder present
                    // downloads nothing.
                    for (AppModule localModule : localAppModuleList) {
                        if (serverModule.getApplicationid().equals(
                                localModule.getApplicationid())
                                && serverModule.getApptype().equals(
                                        localModule.getApptype())) {
                            isNew = false;
                            if (serverModule.getModulemd5().equals(
                                    localModule.getModulemd5())) { // md5相同，不用下载
                                if (!serverModule.isLocalFolderExist()) { // 文件不存在
                                    isUpdate = true;
                                    isDownload = true;
                                } else {
                                    isDownload = false;
                                }
                            } else { // md5值不同，增量下载
                                isUpdate = true;
                                isDownload = true;
                            }
                            break;
                        }
                    }
                    if (isDownload || isNew) {
                        AppModuleBiz.downloadModuelZip(serverModule, context, isUpdate);
                    }
                }
            }

        }
    }
    
    /**检验本地多余的应用模块是否是服务器端已经删除的功能模块，若已删除，则需要删除文件夹+对应的modules+appmodule
     * @param serverModules 服务器中应用模块列表 
     * @param localAppModuleList 本地应用模块列表
     */
    private static void checkServerDel(ArrayList<AppModule> serverModules,
            ArrayList<AppModule> localAppModuleList) {
        // A local module survives only if the server has an entry with the same application id and
        // app type; otherwise its folder, its app-module row and its module rows are deleted.
        // Example: local (x, 1) with server entries only (x, 2) is deleted, since app type must
        // also match.
        if (localAppModuleList != null) {
            for (AppModule lModule : localAppModuleList) {
                boolean isExist = false;
                for (AppModule sModule : serverModules) {
                    if (lModule.getApplicationid().equals(sModule.getApplicationid())
                            && lModule.getApptype().equals(sModule.getApptype())) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    L.d("checkServerDel-->sever and local different.delete :"+lModule.getApplicationid());
                    AppManager.delModuleFolder(lModule.getApplicationid(), lModule.getApptype());
                    ExmobiDB.getInstance().deleteAppModlueByAppId(lModule.getApplicationid(), 
                            lModule.getApptype());
                    ExmobiDB.getInstance().deleteModluesByAppId(lModule.getApplicationid(), 
                            lModule.getApptype());
                }
            }
        }
    }
}
