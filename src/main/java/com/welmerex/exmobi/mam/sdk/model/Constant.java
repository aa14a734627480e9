/*
 * Shared names and codes: folder names used to build storage paths, document type labels, and
 * integer codes for app and file operations and for download and upload states. The download and
 * upload state sets reuse the same numbers with different meanings. For example, 2 means
 * downloading in one set and uploading in the other, and 6 means success in one and queued in the
 * other. A code is only meaningful together with the set it came from, and the download set has no
 * value 1. The directory fields near the top are not final and can be reassigned at run time.
 */
package com.welmerex.exmobi.mam.sdk.model;

public class Constant {
	public static final String PROJECT_NAME = "MobileArk";
	
	//定义目录
	public static String DOWNLOADCACHEDIR="downloadcache";
	public static String DOWNLOADCACHEDIR_APP="app";
	public static String DOWNLOADCACHEDIR_APP_EXMOBI="appE";
	public static String DOWNLOADCACHEDIR_PUSH="push";
	
	public static final String TEMP_TMP_FILENAME = "temp.tmp";
	public static final int CLIENTAPK_NOTIFY_ID = 1001;
	
    //定义上传照片目录
    public static final String SYSTEM_DIRECTORY_DATA_PHOTOUPLOAD="data/photoupload/";
	
	public static final String SYSTEM_DIRECTORY_ROOT="";
	public static final String SYSTEM_DIRECTORY_SYS="sys";
	public static final String SYSTEM_DIRECTORY_DATA="data";
	public static final String SYSTEM_DIRECTORY_IMG="img";
	public static final String SYSTEM_DIRECTORY_CAMERAUDO="cameraudio";
	public static final String SYSTEM_DIRECTORY_APPS="apps";
	public static final String SYSTEM_DIRECTORY_WRAPPER="wrapper";
	public static final String SYSTEM_DIRECTORY_RES = "res";
	public static final String SYSTEM_DIRECTORY_DOWNLOAD = "download";
	/**
	 * AppConstant.getDocDirectory passes this name to Utils.getSysDirectory to locate the document
	 * folder.
	 */
	public static final String SYSTEM_DIRECTORY_DOC = "doc";
	public static final String SYSTEM_DIRECTORY_TMP = "tmp";
	public static final String SYSTEM_DIRECTORY_NEWPUSH = "newpushfile";
	public static final String SYSTEM_DIRECTORY_NATIVE_APPS = "nativeapps";
	public static final String SYSTEM_DIRECTORY_DATABASE = "db";
	public static final String SYSTEM_DIRECTORY_MODULES = "modules";
	public static final String SYSTEM_DIRECTORY_IM = "im_files";
	
	/**定义DOC的type**/
	public static final String type_checkImg="client-img";
	public static final String type_checkLog="client-log";
	public static final String type_checkIndex="checkindex";
	public static final String type_document="document";

	//APP更新 操作类型
	public static class APP_OPERATE_TYPE{
		/**
		 * App update operation codes are 0 for download and 1 for install; the file set below
		 * reuses the same two numbers for download and open.
		 */
		public static final int APP_OPERATE_DOWN=0;
		public static final int APP_OPERATE_INSTALL=1;
	}

	//文档更新 操作类型
	public static class FILE_OPERATE_TYPE{
		public static final int FILE_OPERATE_DOWN=0;
		public static final int FILE_OPERATE_OPEN=1;
	}
	
	/**定义文件下载状态**/
	public static class DOWNLOAD_STATUS {
		/** 下载初始状态 **/
		public static final int DOWNLOAD_STATE_NONE=0;
		/** 下载中状态 **/
		public static final int DOWNLOAD_STATE_DOWNLOADING=2;
		/** 下载暂停状态 **/
		public static final int DOWNLOAD_STATE_SUSPEND=3;
		/** 下载等待状态 **/
		public static final int DOWNLOAD_STATE_WATTING=4;
		/** 下载失败状态 **/
		public static final int DOWNLOAD_STATE_FAIL=5;
		/** 下载成功状态 **/
		public static final int DOWNLOAD_STATE_SUCCESS=6;
		/** 下载开始状态 **/
		public static final int DOWNLOAD_STATE_START=7;
		/** 下载队列状态 **/
		public static final int DOWNLOAD_STATE_QUEEN=8;
	}
	
	/**定义文件上传状态**/
	public static class UPLOAD_STATUS {
		/** 上传初始状态 **/
		public static final int UPLOAD_STATE_NONE=0;
		/** 上传开始状态 **/
		public static final int UPLOAD_STATE_START=1;
		/** 上传中状态 **/
		public static final int UPLOAD_STATE_UPLOADING=2;
		/** 上传暂停状态 **/
		public static final int UPLOAD_STATE_SUSPEND=3;
		/** 上传失败状态 **/
		public static final int UPLOAD_STATE_FAIL=4;
		/** 上传成功状态 **/
		public static final int UPLOAD_STATE_SUCCESS=5;
		/** 上传队列状态 **/
		public static final int UPLOAD_STATE_QUEEN=6;
		/** 上传待机状态 **/
		public static final int UPLOAD_STATE_WAIT=7;

	}
}
