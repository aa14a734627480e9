/*
 * Static helpers for device identity, the client's on-disk folder layout, screen metrics and a few
 * UI resources. Most path getters build on getFileRootPath, which joins the SD card path from
 * Utils with the name from getWorkSpace. Each call to getFileRootPath also creates that root
 * folder and a .nomedia marker in it, so every path getter built on it creates the root as a side
 * effect. IMEI and IMSI values are kept in static fields once a lookup returns a non-empty value.
 * The face-image helpers share the static isNeedUpdateFace flag, and initData runs a fixed
 * sequence of manager and biz calls that rebuilds app and download state.
 */
package com.welmerex.exmobi.app.sdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.welmerex.exmobi.app.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.app.sdk.biz.app.AppDownloadBiz;
import com.welmerex.exmobi.app.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.app.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.app.sdk.manager.AppManager;
import com.welmerex.exmobi.app.sdk.util.ActivityUtil;
import com.welmerex.exmobi.app.sdk.util.DateUtil;
import com.welmerex.exmobi.app.sdk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * @name The Application Constant Definition
 * @descrp 应用常量设定类
 * 
 */
public class AppConstant {

    /** The TAG. */
    private static final String TAG = AppConstant.class.getSimpleName();

    /**
     * Name of the empty marker file that getFileRootPath creates inside the root folder.
     */
    private static final String NOMEDIA_FILENAME = ".nomedia";

    /** The Constant WORK_SPACE. */
    public static final String WORK_SPACE = "Exmobi";

    /**
     * Gets the work space.
     * 
     * @param context
     *            模块或底层的上下文.
     * @return 客户端主目录名称，可平台统一
     */
    public static String getWorkSpace(Context context) {
        // WORK_SPACE is used only when the context is null; with a context, the name comes from a
        // string resource looked up by name, so that resource must exist in the host app.
        String projectName = WORK_SPACE;
        if (context != null) {
            projectName = context.getResources().getString(
                    Utils.getResourcesIdentifier(context,
                            "R.string.exmobi_projectname"));
        }
        return projectName;
    }

    /** The package name. */
    public static String packageName = "com.welmerex.gaea.client";

    /**
     * Gets the project package.
     * 
     * @param context
     *            模块或底层的上下文.
     * @return 返回客户端包名称
     */
    public static String getProjectPackage(Context context) {
        // This overwrites the static packageName with the running package, so the default value
        // only holds until the first call; a null context throws here.
        packageName = context.getPackageName();
        return packageName;
    }

    public static boolean printLog = true;

    /**
     * Checks if is hide.
     * 
     * @param context
     *            模块或底层的上下文.
     * @return 资源 vpn_ishidden 是否为 true
     */
    public static boolean isHide(Context context) {
        if (context != null) {
            int resourcesIdentifier = Utils.getResourcesIdentifier(context,
                    "R.string.vpn_ishidden");
            String string = context.getResources().getString(
                    resourcesIdentifier);
            // Only the exact lowercase string "true" counts. "TRUE", " true" and a null context
            // all give false.
            if (StringUtils.isNotEmpty(string) && string.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the file root path.
     * 
     * @return 客户端的根目录：sdcard/工作空间名
     */
    public static String getFileRootPath(Context context) {
        // Example: an SD path of "/sdcard" and a workspace of "Foo" give "/sdcard/Foo/". The
        // replace turns any backslashes into forward slashes. The trailing slash lets the .nomedia
        // name be appended directly; callers that append "/name" get a double slash, which
        // java.io.File collapses.
        String fileRootPath_ = (Utils.getSdCardPath(context) + System.getProperty("file.separator")
                + getWorkSpace(context) + "/").replace("\\", "/");
        File file = new File(fileRootPath_);
        // 如果文件目录不存在则创建
        if (!file.exists() && !file.mkdirs()) {
            Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
        }
        // 将文件夹下添加.nomedia的文件，达到不将里面的文件名加入到媒体数据库中。
        File noMediaFile = new File(fileRootPath_ + NOMEDIA_FILENAME);
        // Creation errors are printed and ignored, and because of the exists check the marker is
        // tried again on the next call.
        if (!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileRootPath_;
    }

    /**
     * Gets the platform os.
     * 
     * @return 返回平台为：android
     */
    public static String getPlatformOS() {
        return "android";
    }

    /**
     * Gets the sdk version.
     * 
     * @return the sdk version
     */
    public static String getSdkVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** The imei. */
    static String imei_ = "";

    /** The imsi. */
    static String imsi_ = "";

    /**
     * Gets the imei.
     * 
     * @param context
     *            模块或底层的上下文
     * @return the imei
     */
    public static String getImei(Context context) {
        // The cache only sticks once Utils returns a non-empty value; an empty result makes every
        // later call repeat the lookup.
        if (StringUtils.isEmpty(imei_)) {
            imei_ = Utils.getImeiString(context);
        }
        return imei_;
    }

    /**
     * Gets the imsi.
     * 
     * @param context
     *            the context
     * @return the imsi
     */
    public static String getImsi(Context context) {
        // A null subscriber id is stored as "", so callers never get null, but the service is
        // queried again on the next call.
        if (StringUtils.isEmpty(imsi_)) {
            TelephonyManager tmManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imsi_ = tmManager.getSubscriberId();
            if (imsi_ == null) {
                imsi_ = "";
            }
        }
        return imsi_;
    }

    /**
     * Gets the phone model.
     * 
     * @return the phone model
     */
    public static String getPhoneModel() {
        // The model string is lowercased, so "Pixel 5" is reported as "pixel 5".
        return Build.MODEL.toLowerCase();
    }

    /**
     * Gets the version name.
     * 
     * @param context
     *            the context
     * @return the version name
     */
    public static String getVersionName(Context context) {

        try {
            // Any failure, such as the package not being found, is logged and falls through to the
            // "0.0.0" default.
            PackageInfo pkinfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 16384);
            return pkinfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return "0.0.0";
    }

    /**
     * Gets the display info.
     * 
     * @param context
     *            the context
     * @return the display info
     */
    public static DisplayMetrics getDisplayInfo(Context context) {
        DisplayMetrics displayMetric = context.getResources()
                .getDisplayMetrics();
        return displayMetric;
    }

    /**
     * Gets the device deviceDPI.
     * 
     * @param densityDpi
     *            the density dpi
     * @return the device dpi
     */
    public static String getDeviceDPI(int densityDpi) {

        String DPI = "";

        // These are contiguous integer bands. For example, 160 gives mdpi, 240 gives hdpi and 480
        // gives xhdpi, while a negative value matches no branch and returns "". Unlike
        // Global.getDeviceDPI, there is no xxhdpi band.
        if (densityDpi >= 0 && densityDpi <= 120) {
            DPI = "ldpi";
        } else if (densityDpi >= 121 && densityDpi <= 187) {
            DPI = "mdpi";
        } else if (densityDpi >= 188 && densityDpi <= 299) {
            DPI = "hdpi";
        } else if (densityDpi >= 300) {
            DPI = "xhdpi";
        }
        return DPI;
    }

    /**
     * Gets the device mac.
     * 
     * @param context
     *            the context
     * @return the device mac
     */
    public static String getDeviceMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // A null MAC is turned into "", so callers can concatenate the result without a null
        // check.
        String deviceMac_ = info.getMacAddress();
        if (deviceMac_ == null) {
            deviceMac_ = "";
        }
        return deviceMac_;
    }

    /**
     * Gets the client id.
     * 
     * @param context
     *            the context
     * @return the client id
     */
    public static String getClientID(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取一行应用显示数量 8个，平板14个
     * 
     * @return the module max num
     */
    public static int getModuleMaxNum(Context context) {
        // The result is 8 for phones and for a null context, and 14 only when ActivityUtil.isPad
        // reports a tablet.
        int MODULESELECT_MAXNUM = 8;
        if (context != null) {
            if (ActivityUtil.isPad(context)) {
                MODULESELECT_MAXNUM = 14;
            }
        }
        return MODULESELECT_MAXNUM;
    }

    /**
     * Inits the data.
     * 
     * @param context
     *            the context
     */
    public static void initData(Context context) {
        // The order matters. Manager state is cleared first, then the download DB and download
        // statuses are initialised, then installed widgets are scanned. A widget-scan failure is
        // only printed, so the scan of downloaded apps below still runs.
        AppManager.getInstance().clear(2);
        AppBiz.initAppDownDb(context);
        AppDownloadBiz.initAppDownloadStatus(context);
        try {
            AppManager.getInstance().searchInstalledWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppDownloadManager.getInstance().searchDownloadedApp(context);

    }

    public static String getLocalFaceImagePath(Context context) {
        // Asking for this path also sets the update flag. From then on isNeedUpdateFace() returns
        // true, and nothing in this class resets it.
        isNeedUpdateFace = true;
        return AppConstant.getFileRootPath(context) + "/faceimage.jpg";
    }

    public static boolean isNeedUpdateFace = false;

    public static boolean isNeedUpdateFace() {
        boolean result = false;
        result = isNeedUpdateFace;
        return result;
    }

    /**
     * The result is null when the flag is still false, when an exception is thrown, or when
     * decodeFile finds no readable image and isRound is false.
     */
    public static Bitmap getLocalFace(Context context, boolean isRound) {
        Bitmap bit = null;
        if (isNeedUpdateFace()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(getLocalFaceImagePath(context));
                if (isRound) {
                    bit = Utils.getRoundBitmap(bitmap);
                } else {
                    bit = bitmap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bit;
    }

    public static String getCurrentContactLoginName() {
        // The getSettinfo result is discarded; the call only refreshes Global's cached settings.
        // The returned name is the account followed by "@", so "user1" becomes "user1@".
        PersonInfo person = Global.getInstance().getPersonInfo();
        Global.getInstance().getSettinfo();
        return person.getAccount() + "@";
    }

    public static boolean isServerSettingDispaly(Context context) {
        return false;
    }

    /**
     * Gets the apps log upload path.
     * 
     * @return the apps update path
     */
    public static String getUploadLogZipPath(Context context) {
        // The log upload folder is created under the root if absent, and the mkdirs result is not
        // checked.
        File file = new File(getFileRootPath(context) + "/log/upload");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getUploadLogZipFile(Context context) {
        String path = getUploadLogZipPath(context);
        // The name is "ArkLog_" followed by a yyyyMMddHHmmss timestamp. That has one-second
        // resolution, so two calls in the same second yield the same path.
        String fileName = "ArkLog" + "_"
                + DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
        File file = new File(path + "/" + fileName + ".zip");
        if (file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    public static String getCrashPath(Context context) {
        return getFileRootPath(context) + "/crash/";
    }

    public static String getUploadPicturePath(Context context, String fileName) {
        return getFileRootPath(context) + "/" + fileName;
    }

    /**
     * 上传照片输出路径
     * 
     * @return
     */
    public static String getUploadPicZipPath(Context context) {
        return getFileRootPath(context) + "/" + "picture";
    }

    public static String getIMLogPath(Context context) {
        return getFileRootPath(context) + "/log/IMLOG.txt";
    }

    /**
     * The diagonal in inches comes from each pixel extent divided by its axis dpi. Example:
     * 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);// 屏幕尺寸
        return screenInches;
    }

    /**
     * @name 获取doc根目录
     * @return
     * @descrp 获取doc根目录，手机存在sd卡返回sd卡下doc目录，否则返回 手机存储目录下隐藏doc目录
     */
    public static String getDocDirectory() {
        String docPath = "";
        // Utils.getSysDirectory resolves the doc folder, and it is created if missing.
        docPath = Utils.getSysDirectory(Constant.SYSTEM_DIRECTORY_DOC);
        File docFile = new File(docPath);
        if (!docFile.exists()) {
            docFile.mkdirs();
        }
        return docPath;
    }

    /**
     * @name 获取doc下本地预览目录
     * @return
     * @descrp doc预览目录在doc根目录下的localpreview目录
     */
    public static String getDocPreviewDirectory() {
        String docRoot = getDocDirectory();
        // The trailing slash lets getDocPreviewDirectory(url) append the hash directly.
        String docPath = docRoot + "/localpreview/";
        File docFile = new File(docPath);
        if (!docFile.exists()) {
            docFile.mkdirs();
        }
        return docPath;
    }

    /**
     * @name 获取doc下指定url的预览目录
     * @return
     * @descrp 取url的md5值作为路径名
     */
    public static String getDocPreviewDirectory(String url) {
        String docRoot = getDocPreviewDirectory();
        String docPath = "";
        if (url != null) {
            // The query string is dropped before hashing, so "a/b.doc?x=1" and "a/b.doc" share one
            // preview folder named by the 32-character MD5 hex of "a/b.doc".
            if (url.contains("?")) {// 去掉url中的参数部分
                String[] params = url.split("\\?");
                docPath = docRoot + DigestUtils.md5Hex(params[0]);
            } else {
                docPath = docRoot + DigestUtils.md5Hex(url);
            }
        }

        File docFile = new File(docPath);
        if (!docFile.exists()) {
            docFile.mkdirs();
        }
        return docPath;
    }

    /**
     * 获取启动页登录状态的文字颜色
     * 
     * @param context
     * @return
     */
    public static int getSplashLoginstateTextColor(Context context) {
        // The color falls back to opaque black when the resource is empty or the lookup throws.
        // Color.parseColor is outside the try, so a malformed color string from the resource
        // throws IllegalArgumentException to the caller.
        String colorString = "#ff000000";
        try {
            int colorId = Utils.getResourcesIdentifier(context,
                    "R.string.mobark_loginstate_textcolor");
            colorString = context.getResources().getString(colorId);
            if (!StringUtils.isNotEmpty(colorString)) {
                colorString = "#ff000000";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Color.parseColor(colorString);
    }

    /**
     * A StateListDrawable uses the first state set that matches, so entry order matters. Only the
     * state with no focus, selection or press gets the normal drawable. Focused, selected or
     * pressed combinations each match one of the later entries, and all of those use drawable_sel.
     */
    public static StateListDrawable getTabbarDrawable(Context context, int drawable, int drawable_sel) {
        StateListDrawable StateDraw = new StateListDrawable();
        StateDraw.addState(new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_selected, -android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable));
        StateDraw.addState(new int[] { -android.R.attr.state_focused,
                android.R.attr.state_selected, -android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable_sel));
        StateDraw.addState(new int[] { android.R.attr.state_focused,
                -android.R.attr.state_selected, -android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable_sel));
        StateDraw.addState(new int[] { android.R.attr.state_focused,
                android.R.attr.state_selected, -android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable_sel));
        StateDraw.addState(new int[] { android.R.attr.state_selected,
                android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable_sel));
        StateDraw.addState(new int[] { android.R.attr.state_pressed },
                context.getResources().getDrawable(drawable_sel));
        return StateDraw;
    }
}
