/*
 * Holds SDK-wide settings as mutable static fields and builds storage folders under the app's
 * internal files directory. createCommonDirectory sets the shared local path.
 * createPrivateDirByUser points the database file name and the data and image paths at one user's
 * folders, and deletePrivateDirByUser removes those folders again. Later readers of mDataBasePath,
 * mImagePath and mDataFileName see whichever user was set up last, so per-user setup must run
 * before they are used.
 */
package com.welmerex.exmobi.mam.sdk.connect.config;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class GlobalConfig {
    /**
     * SDK配置全局对象
     */
    private static GlobalConfig mGlobalConfig = null;

    // 常量定义
    public static final String GROUP_NEW_VERSION = "group.newvertion";
    public static final String GROUP_UPDATE_VERSION = "group.updatevertion";
    public static final String GROUP_DELETE_VERSION = "group.deletevertion";
    public static final String isFirstRun = "isfirstrun";

    public static boolean mIsDispalyPhotoOn = false; //// 显示头像
    public static boolean mIsDispalySIMOn = false; //// 显示所在SIM卡
    public static boolean mIsDispalyNumberOn = false; //// 是否显示号码
    public static boolean mIsDialerVibrateOn = false; //// 开启拨号盘震动
    public static boolean mIsDialerSoundOn = false; //// 开启拨号盘声音
    public static boolean mIsDialerOpenOn = false; //// 启动拨号盘
    public static String syncStrategy = null;    // 通讯录同步策略
    public static String mClientsyncstrategy = null;        // 客户端同步策略
    public static String mSessionId = null; // Session ID
    public static String mOrgAuthType = null;    // 组织架构认证方式

    public static boolean enableVirtualGroup = false;        // 虚拟群组功能是否开启

    public static String autoLoginDay = "1";
    public static String dbkey = "";    // 数据库key

    public static String im_isusable = "0";
    public static String im_ipaddress = "";
    public static String im_port = "";
    public static String im_fileport = "";
    public static String im_dsport = "";
    public static String im_avport = "";
    public static String im_appid = "";
    public static String im_apptoken = "";
    public static String im_account = "";
    public static String im_password = "";
    public static String im_grouptype = "-1";
    public static String im_mainaccount = "";//主账号
    public static String im_maintoken = "";//主账号Token
    public static String im_aessecretkey = "";

    public static String LAYER = "1";
    public static String NOTLAYER = "0";
    public static String showType = NOTLAYER;
    public static String isShowAll = "1";

    /**
     * 获取Global设置对象
     *
     * @param context
     * @return 返回设置对象
     */
    public static GlobalConfig getGlobalConfig(Context context) {
        return mGlobalConfig;
    }

    /**
     * 获取设置内容
     *
     * @param context
     */
    public static void getSettings(Context context) {
    }

    /**
     * 设备信息
     */
    public static DeviceInfo mDeviceInfo = new DeviceInfo();

    public static void initDeviceInfo(Context context) {
        // A new DeviceInfo is made only if the field was cleared to null; in every case the
        // instance is then refreshed from the context.
        if(mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
            // 创建客户端信息
        }
        mDeviceInfo.initDeviceInfo(context);
    }

    public static final String External_Storage_Directory_Root = "welmerex" + File.separator + "contact";
    public static final String External_Storage_Directory_Update = "Update";
    public static final String External_Storage_Directory_Logger = "Logger";
    /**
     * These path fields start as bare relative names and are replaced with absolute paths once
     * createCommonDirectory or createPrivateDirByUser has run.
     */
    public static String mLocalDataPath = "local";        // Local数据本地存储路径
    public static String mDataBasePath = "data";        // 数据存储本地存储路径
    public static String mImagePath = "image";        // 图片存储本地存储路径
    public static String mDataFileBaseName = "contacts.db";// 通讯录BaseName
    /**
     * Equals the base name until a user is set up, after which it carries that user's prefix.
     */
    public static String mDataFileName = "contacts.db";// 通讯录名
    public static String mOrgName = "";    // 组织架构名称
    public static ArrayList<String> mPersonSet = null;

    /// 目录的创建
    public static void createCommonDirectory(Context context) {

        String fileSeparator = System.getProperty("file.separator");
        String dtpath = context.getFilesDir().getAbsolutePath();
        // With files directory F this gives F/AllUsers/local/ with a trailing separator, so a file
        // name can be appended directly.
        mLocalDataPath = dtpath + fileSeparator + "AllUsers" + fileSeparator + "local" + fileSeparator;

        File data = new File(mLocalDataPath);
        if (!data.exists()) {
            // mkdirs also creates the missing AllUsers parent; its return value is not checked
            // here.
            data.mkdirs();
        }

    }

    /**
     * 创建对应用户个人存储数据目录
     *
     * @param context
     * @param user    基础用户名
     * @return 处理结果
     */
    public static boolean createPrivateDirByUser(Context context, String user) {
        boolean results = false;

        // A null or all-whitespace user returns false before any field changes, so the previous
        // user's paths stay in place.
        if (user == null || user.trim().length() == 0) {
            return results;
        }

        results = true;
        // For user "alice" the name becomes alice_contacts.db and the paths become F/alice/data/
        // and F/alice/image/, where F is the app's files directory.
        mDataFileName = user + "_" + mDataFileBaseName;

        String fileSeparator = System.getProperty("file.separator");
        String dtpath = context.getFilesDir().getAbsolutePath();
        mDataBasePath = dtpath + fileSeparator + user + fileSeparator + "data" + fileSeparator;
        mImagePath = dtpath + fileSeparator + user + fileSeparator + "image" + fileSeparator;

        // The fields already point at the new user even if a mkdirs below fails; a folder that
        // already exists keeps results true, while a failed creation turns it false.
        File data = new File(mDataBasePath);
        if (!data.exists()) {
            results &= data.mkdirs();
        }
        File image = new File(mImagePath);
        if (!image.exists()) {
            results &= image.mkdirs();
        }

        return results;
    }

    /**
     * 删除对应用户个人存储数据目录
     *
     * @param context
     * @param user    基础用户名
     * @return 处理结果
     */
    public static boolean deletePrivateDirByUser(Context context, String user) {
        boolean results = true;

        String fileSeparator = System.getProperty("file.separator");
        String dtpath = context.getFilesDir().getAbsolutePath();
        // These paths are built exactly as in createPrivateDirByUser, so the two methods must
        // change together to keep pointing at the same folders.
        String dbpath = dtpath + fileSeparator + user + fileSeparator + "data" + fileSeparator;
        String imagePath = dtpath + fileSeparator + user + fileSeparator + "image" + fileSeparator;

        File data = new File(dbpath);
        if (data.exists()) {
            // Only direct children are deleted and their own results are ignored; a child that
            // remains, such as a non-empty subfolder, makes the folder delete below return false.
            if (data.isDirectory() && data.listFiles() != null)
                for (File deletef : data.listFiles())
                    deletef.delete();
            // The result is combined, so it is false if either directory delete fails. When
            // neither exists, it stays true.
            results &= data.delete();
        }

        File image = new File(imagePath);
        if (image.exists()) {
            if (image.isDirectory() && image.listFiles() != null)
                for (File deletef : image.listFiles())
                    deletef.delete();
            results &= image.delete();
        }

        return results;
    }

}
