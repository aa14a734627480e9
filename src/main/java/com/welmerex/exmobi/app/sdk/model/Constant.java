/*
 * Shared constants with no behaviour: request type tags, upload and download state codes,
 * click-operation codes, a notification id, and subfolder and cache folder names.
 * SYSTEM_DIRECTORY_DOC is the name AppConstant.getDocDirectory passes to Utils.getSysDirectory.
 */
package com.welmerex.exmobi.app.sdk.model;

public class Constant {

    public static final String type_document = "document";
    public static final String type_checkImg = "client-img";
    public static final String type_checkIndex = "checkindex";
    public static final String type_checkLog = "client-log";

    /**
     * Upload states are compared as plain ints, so the values 0 to 7 must stay distinct within
     * this group.
     */
    public static class UPLOAD_STATUS {
        // 当前文件没有在上传
        public static final int UPLOAD_STATE_NONE = 0;
        // 表示开始上传
        public static final int UPLOAD_STATE_START = 1;
        // 表示文件在上传过程中
        public static final int UPLOAD_STATE_UPLOADING = 2;
        // 文件暂停上传
        public static final int UPLOAD_STATE_SUSPEND = 3;
        // 文件上传失败
        public static final int UPLOAD_STATE_FAIL = 4;
        // 文件上传成功
        public static final int UPLOAD_STATE_SUCCESS = 5;
        // 文件在上传队列或等待中
        public static final int UPLOAD_STATE_QUEEN = 6;
        public static final int UPLOAD_STATE_WAIT = 7;
    }

    /**
     * Download codes follow a different numbering from upload codes. Success is 6 here but 5 for
     * uploads, and 1 is unused, so codes from the two groups cannot be swapped.
     */
    public static class DOWNLOAD_STATUS {
        // 当前文件没有在下载
        public static final int DOWNLOAD_STATE_NONE = 0;
        // 文件在下载过程中
        public static final int DOWNLOAD_STATE_DOWNLOADING = 2;
        // 文件暂停下载
        public static final int DOWNLOAD_STATE_SUSPEND = 3;
        // 文件等待下载
        public static final int DOWNLOAD_STATE_WATTING = 4;
        // 文件下载失败
        public static final int DOWNLOAD_STATE_FAIL = 5;
        // 文件下载成功
        public static final int DOWNLOAD_STATE_SUCCESS = 6;
        // 文件开始下载
        public static final int DOWNLOAD_STATE_START = 7;
        // 文件在下载队列
        public static final int DOWNLOAD_STATE_QUEEN = 8;
    }

    /**
     * Chooses what tapping an app item does: 0 downloads it, 1 installs it.
     */
    public static class APP_OPERATE_TYPE {
        public static final int APP_OPERATE_DOWN = 0; // 应用点击操作为下载
        public static final int APP_OPERATE_INSTALL = 1; // 应用点击为安装
    }

    /**
     * The same 0/1 split for file items, where 1 opens an already downloaded file.
     */
    public static class FILE_OPERATE_TYPE {
        public static final int FILE_OPERATE_DOWN = 0; // 文件点击操作为下载
        public static final int FILE_OPERATE_OPEN = 1; // 文件点击操作为打开
    }

    public final static int CLIENTAPK_NOTIFY_ID = 1001; // notification id,
                                                        // 用来更新通知栏

    public static final String SYSTEM_DIRECTORY_ROOT = "";

    public static final String SYSTEM_DIRECTORY_IM = "im_files";
    public static final String SYSTEM_DIRECTORY_IMG = "img";
    public static final String SYSTEM_DIRECTORY_DATA = "data";
    /**
     * This resolves to "data/photoupload/" with a trailing slash, so file names can be appended
     * directly.
     */
    public static final String SYSTEM_DIRECTORY_DATA_PHOTOUPLOAD = SYSTEM_DIRECTORY_DATA
            + "/photoupload/";
    public static final String SYSTEM_DIRECTORY_SYS = "sys";
    public static final String SYSTEM_DIRECTORY_MODULES = "modules";
    public static final String SYSTEM_DIRECTORY_APPS = "apps";
    public static final String SYSTEM_DIRECTORY_TMP = "tmp";
    public static final String SYSTEM_DIRECTORY_WRAPPER = "wrapper";
    public static final String SYSTEM_DIRECTORY_DOWNLOAD = "download";
    public static final String SYSTEM_DIRECTORY_DOC = "doc";
    public static final String SYSTEM_DIRECTORY_RES = "res";
    public static final String SYSTEM_DIRECTORY_DATABASE = "db";
    public static final String SYSTEM_DIRECTORY_CAMERAUDO = "cameraudio";
    public static final String SYSTEM_DIRECTORY_NATIVE_APPS = "nativeapps";

    /**
     * These cache folder names are not final, so code can change them at runtime, unlike the
     * directory constants above.
     */
    public static String DOWNLOADCACHEDIR = "downloadcache";
    public static String DOWNLOADCACHEDIR_PUSH = "push";
    public static String DOWNLOADCACHEDIR_APP = "app";
    public static String DOWNLOADCACHEDIR_APP_EXMOBI = "appE";// 定制app目录名

    public static final String SYSTEM_DIRECTORY_NEWPUSH = "newpushfile";
    public static final String PROJECT_NAME = "MobileArk";
    public static final String TEMP_TMP_FILENAME = "temp.tmp";

}
