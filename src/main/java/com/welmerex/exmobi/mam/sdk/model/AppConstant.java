/*
 * Static helpers that resolve the app's on-device folders, read device and package facts from
 * Android services, and build a few UI resources. Most path methods start from getFileRootPath,
 * which joins the SD-card path and the workspace name and makes sure that folder and a .nomedia
 * marker exist before returning it. The static fields packageName and isNeedUpdateFace are shared
 * across the process and change as side effects of getProjectPackage and getLocalFaceImagePath.
 * Most methods read resources or system services through the given context and need a non-null
 * one; only getWorkSpace, isHide and getModuleMaxNum check for null.
 */
package com.welmerex.exmobi.mam.sdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.AppDownloadBiz;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.codec.digest.DigestUtils;

public class AppConstant {
	private static final String TAG = AppConstant.class.getSimpleName();
    public static final String WORK_SPACE = "Exmobi";
    private static final String NOMEDIA_FILENAME = ".nomedia";

    /**
     * Falls back to WORK_SPACE only when context is null; otherwise the string resource named
     * exmobi_projectname is read, looked up by name through Utils.getResourcesIdentifier.
     */
    public static String getWorkSpace(Context context) {
        String workSpace = WORK_SPACE;
        if (context != null) {
            workSpace = context.getResources().getString(Utils.getResourcesIdentifier(
                    context, "R.string.exmobi_projectname"));
        }
        return workSpace;
    }

    /**
     * Holds a default value until getProjectPackage overwrites it with the running package's name.
     */
    public static String packageName = "com.welmerex.gaea.client";

    public static String getProjectPackage(Context context) {
        packageName = context.getPackageName();
        return packageName;
    }

    /**
     * 控制运行日志
     */
    public static boolean printLog = true;

    /**
     * Returns true only when the vpn_ishidden string resource is exactly "true"; any other value,
     * or a null context, gives false.
     */
    public static boolean isHide(Context context) {
        if (context != null) {
            int hiddenMailId = Utils.getResourcesIdentifier(context, "R.string.vpn_ishidden");
            String isHiddenMail = context.getResources().getString(hiddenMailId);
            if (StringUtils.isNotEmpty(isHiddenMail) && isHiddenMail.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call checks the root directory and an empty .nomedia file and creates them if needed,
     * so callers can use the path at once. Failures are only logged or printed, and the path is
     * returned either way, always ending in "/".
     */
    public static String getFileRootPath(Context context) {
        String path = Utils.getSdCardPath(context) + System.getProperty("file.separator")
                + getWorkSpace(context) + "/";
        // Turns any backslashes into forward slashes so the later "/" concatenations stay
        // consistent.
        path = path.replace("\\", "/");
        File filehandle = new File(path);
        if (!filehandle.exists()) {
            if (!filehandle.mkdirs()) {
                Log.e(TAG, "getfileRootPath(): Can NOT make dirtory.");
            }
        }

        // A .nomedia file makes Android's media scanner skip this folder, so files stored here
        // stay out of the gallery.
        File noMedia = new File(path + NOMEDIA_FILENAME);
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    public static String getPlatformOS() {
        return "android";
    }

    /**
     * 获取Android操作系统版本号
     * 
     * @return
     */
    public static String getSdkVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        return Utils.getImeiString(context);
    }

    public static String getImsi(Context context) {
        TelephonyManager tmManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = tmManager.getSubscriberId();
        // A null subscriber id becomes an empty string, so callers never get null; getDeviceMac
        // does the same for a missing MAC.
        if (imsi == null)
            imsi = "";
        return imsi;
    }

    public static String getPhoneModel() {
        return android.os.Build.MODEL.toLowerCase();
    }

    public static String getVersionName(Context context) {
        String versionName = null;

        try {
            // On any exception, including the package not being found, the error is logged and the
            // name falls back to "0.0.0".
            PackageInfo pkinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pkinfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            versionName = "0.0.0";
        }

        return versionName;
    }

    /**
     * 获取设备的基本信息：分辨率，dpi
     * 
     * @param context
     */
    public static DisplayMetrics getDisplayInfo(Context context) {
        Resources resources = context.getResources();
        return resources.getDisplayMetrics();
    }

    /**
     * Maps a density to a bucket name by closed ranges: 0–120 is ldpi, 121–187 mdpi, 188–299 hdpi,
     * and 300 or more xhdpi. For example, 160 gives "mdpi" and 240 gives "hdpi". Negative values
     * match no range and return an empty string.
     */
    public static String getDeviceDPI(int dpi) {
        if (dpi >= 0 && dpi <= 120) {
            return "ldpi";
        } else if (dpi >= 121 && dpi <= 187) {
            return "mdpi";
        } else if (dpi >= 188 && dpi <= 299) {
            return "hdpi";
        } else if (dpi >= 300) {
            return "xhdpi";
        }
        return "";
    }

    /**
     * 获取设备MAC地址
     * 
     * @param context
     * @return
     */
    public static String getDeviceMac(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String macAddress = info.getMacAddress();// MAC地址
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    /**
     * 获取客户端标识
     */
    public static String getClientID(Context context) {
        return context.getPackageName();
    }

    /**
     * Devices that ActivityUtil.isPad reports as pads get 14; other devices, and a null context,
     * get 8.
     */
    public static int getModuleMaxNum(Context context) {
        int MODULESELECT_MAXNUM = 8;
        if (context != null && ActivityUtil.isPad(context)) {
            MODULESELECT_MAXNUM = 14;
        }
        return MODULESELECT_MAXNUM;
    }


    /**
     * Rebuilds app state in a fixed order. The AppManager is cleared, the download database and
     * download statuses are initialized, and installed widgets are searched, with errors only
     * printed so the last step still runs. Downloaded apps are scanned last.
     */
    public static void initData(Context context) {
    	AppManager.getInstance().clear(2);
        //初始化下载应用
        AppBiz.initAppDownDb(context);
        AppDownloadBiz.initAppDownloadStatus(context);
        try {
            AppManager.getInstance().searchInstalledWidget();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppDownloadManager.getInstance().searchDownloadedApp(context);
    }
    
    public static boolean isNeedUpdateFace = false;//是否更新头像

    /**
     * 获取本地头像保存的路径
     * @param ctx
     * @return
     */
    public static String getLocalFaceImagePath(Context ctx){
    	isNeedUpdateFace = true;
    	return getFileRootPath(ctx)+"/faceimage.jpg";
    }
    
    public static boolean isNeedUpdateFace(){
    	return isNeedUpdateFace;
    }
    
    /**
     * 获取本地头像
     * @param context
     * @param isBorder
     * @return
     */
	public static Bitmap getLocalFace(Context context,boolean isBorder) {
		Bitmap faceBitmap = null;
		// Returns null without reading the file until getLocalFaceImagePath has been called at
		// least once in this process. If rounding throws, the error is printed and the unrounded
		// bitmap is returned.
		if (AppConstant.isNeedUpdateFace()) {
			try {
				String facePath = AppConstant.getLocalFaceImagePath(context);
				faceBitmap = BitmapFactory.decodeFile(facePath);
				if (isBorder) {
					faceBitmap = Utils.getRoundBitmap(faceBitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return faceBitmap;
	}
    
	
	public static String getCurrentContactLoginName(){
        // Builds "account@ecid" from the person and server settings cached in Global; for example,
        // account "user1" and ecid "100" give "user1@100".
        PersonInfo person = Global.getInstance().getPersonInfo();
        OaSetInfo setinfo = Global.getInstance().getSettinfo();
        String contactLoginName = person.getAccount() + "@" + setinfo.getEcid();
        
		return contactLoginName;
	}
	
	/**
	 * 是否显示服务器设置界面
	 */
	public static boolean isServerSettingDispaly(Context context) {
		return false;
	}
	
	/**
     * 日志压缩文件路径
     */
    public static String getUploadLogZipPath(Context context){
    	// The folder is created on demand; the result of mkdirs is not checked, and the absolute
    	// path is returned either way.
    	File checkindex_file = new File(getFileRootPath(context) + "/log/upload");
    	if (!checkindex_file.exists()) {
    		checkindex_file.mkdirs();
        }
    	return checkindex_file.getAbsolutePath();
    }
    
    /**
     * 上传日志压缩文件名
     * @param context
     * @return
     */
    public static String getUploadLogZipFile(Context context){
    	String filePath = getUploadLogZipPath(context);
    	// The file name carries the current time in the "yyyyMMddHHmmss" pattern, so the name
    	// changes from call to call. An empty file is created and the path is returned even if
    	// creation fails.
    	String fileName = "ArkLog_"+ DateUtil.formatDate(new Date(),"yyyyMMddHHmmss");

		File zippedFile = new File(filePath + "/" + fileName + ".zip");
		if (!zippedFile.exists()) {
    		try {
    			zippedFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		return zippedFile.getAbsolutePath();
    }
    
    /***
     * 获取crash日志文件夹
     * @param context
     * @return
     */
    public static String getCrashPath(Context context) {
        // Unlike the log paths, the crash, picture and IM log paths are only built, not created;
        // only the root folder is ensured, through getFileRootPath.
        return getFileRootPath(context) + "/crash/";
    }
    
    /**
     * 获取上传照片的路径
     */
    public static String getUploadPicturePath(Context context, String imageName) {
        return getFileRootPath(context) + "/" + imageName;
    }
    
	/**
	 * 获取上传照片打包路径
	 */
	public static String getUploadPicZipPath(Context context) {
		return getFileRootPath(context) + "/picture";
	}	
	
	public static String getIMLogPath(Context context) {
		return getFileRootPath(context) + "/" + "log" + "/" + "IMLOG.txt";
	}
	
	/**
	 * Gives the diagonal in inches from the pixel size divided by the physical dpi on each axis.
	 * For example, 1080×1920 pixels at 480 dpi on both axes gives 2.25 and 4 inches, and
	 * sqrt(2.25² + 4²) ≈ 4.59.
	 */
	public static double getScreenInches(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		return Math.sqrt(x+y);
	}
	
	/**
	 * 获取文档查看本地下载目录
	 * @return
	 */
	public static String getDocDirectory(){
		// The directory comes from Utils.getSysDirectory with the "doc" name and is created if
		// absent; getDocPreviewDirectory builds its localpreview folder inside it.
		String sdDirectory = Utils.getSysDirectory(Constant.SYSTEM_DIRECTORY_DOC);
		File docdir = new File(sdDirectory);
		if (!docdir.exists()) {
			docdir.mkdirs();
		}
		return sdDirectory;
	}
	
	/**
	 * 获取文档本地预览目录
	 * @return
	 */
	public static String getDocPreviewDirectory(){
		String sdDirectory = getDocDirectory();
		String docDir = sdDirectory + "/localpreview/";
		
		File docdir = new File(docDir);
		if (!docdir.exists()) {
			docdir.mkdirs();
		}
		return docDir;
	}
	
	/**
	 * 获取文件预览目录
	 * 
	 * @param url
	 *            文档地址
	 * @return 文件预览目录
	 */
	public static String getDocPreviewDirectory(String url) {
		// Each document URL gets its own folder, named by the 32-character MD5 hex of the URL
		// without its query string, so "a/b.pdf?t=1" and "a/b.pdf?t=2" share one folder. The base
		// already ends in "/", so the hash is appended directly. A null url leaves docDir empty,
		// and that empty string is returned.
		String sdDirectory = getDocPreviewDirectory();
		String docDir = "";
		if (url != null) {
			if (url.contains("?")) {
				String[] strs = url.split("\\?");
				String md5Url = DigestUtils.md5Hex(strs[0]);
				// 在文档下载的根目录下再去外一层目录
				docDir = sdDirectory + md5Url;
			} else {
				String md5Url = DigestUtils.md5Hex(url);
				// 在文档下载的根目录下再去外一层目录
				docDir = sdDirectory + md5Url;
			}
		}

		File docdir = new File(docDir);
		if (!docdir.exists()) {
			docdir.mkdirs();
		}
		return docDir;
	}
    
    /**
	 * 供闪屏页console 显示登录状态文字设置时所调用
	 */
    public static int getSplashLoginstateTextColor(Context context){
    	// Defaults to opaque black. The resource value replaces the default only when it is
    	// non-empty, and a missing resource is caught. Color.parseColor runs outside the try, so a
    	// malformed resource string still throws IllegalArgumentException.
    	String colorString="#ff000000";
    	try{
    		int colorId=Utils.getResourcesIdentifier(context, "R.string.mobark_loginstate_textcolor");
			String resColorString=context.getResources().getString(colorId);
            if(StringUtils.isNotEmpty(resColorString))
			     colorString=resColorString;
    	}
		catch(Exception e){
			e.printStackTrace();
		}
		return Color.parseColor(colorString);
    }
    
    /**
     * 供Tabbar选中/状态时引用
     */
    public static StateListDrawable getTabbarDrawable(Context context, int drawId_nor, int drawId_sel){
    	// A StateListDrawable uses the first state set that matches, so the order of these entries
    	// matters. The normal drawable shows only when the tab is neither focused, selected nor
    	// pressed; every combination with focus, selection or press shows the selected drawable.
    	StateListDrawable stateDraw = new StateListDrawable();
    	
    	stateDraw.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_nor));
    	stateDraw.addState(new int[]{-android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_sel));
    	stateDraw.addState(new int[]{ android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_sel));
    	stateDraw.addState(new int[]{ android.R.attr.state_focused,  android.R.attr.state_selected, -android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_sel));
    	stateDraw.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_sel));
    	stateDraw.addState(new int[] {android.R.attr.state_pressed},
    			context.getResources().getDrawable(drawId_sel));
    	
    	return stateDraw;
    }
}
