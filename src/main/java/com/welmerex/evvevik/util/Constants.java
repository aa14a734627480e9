/*
 * Run-time settings held in public static fields: a fixed client id and type, service settings
 * that start as null, and error message texts. initConstants fills the five error fields from the
 * app's string resources, looking each one up by name through ActivityUtil.getResourcesIdentifier,
 * so they stay null until it has been called with a Context.
 */
package com.welmerex.evvevik.util;

import android.content.Context;

/**
 * 常量到类
 * 
 * 
 */
public class Constants {

    /**
     * Only CLIENT_ID and NGCS_TYPE start with a value; the other fields here stay null until
     * assigned.
     */
    public static String CLIENT_ID = "androidgc";
    public static String CLIENT_VERSION = null;
    public static String NGCS_TYPE = "ngcs";
    public static String GET_SRC_LIST_SERVER = null;
    public static String NGCS_GETVERSION_IP = null;
    public static String NGCS_REGISTER_URL = null;
    public static String NGCS_SENDLOG_URL = null;
    public static String NGCS_DEFAULT_UPDATE = null;
    public static String CTCC_NAME = null;
    public static String NGCS_DEFAULT = null;

    /**
     * service 返回信息
     */
    public static String ERROR_SOCKET_TIMEOUT = null;
    public static String ERROR_SOCKET_EXCEPT = null;
    public static String ERROR_SOCKET_SERVER_ERROR = null;
    public static String ERROR_UNKNOWN_SERVER = null;
    public static String ERROR_IO_EXCEPT = null;

    /**
     * 初始化常量
     * 
     * @param context
     */
    public static void initConstants(Context context) {
        // A resource name that does not resolve gives id 0, and getString(0) throws
        // Resources.NotFoundException, which stops the remaining fields from being set.
        ERROR_SOCKET_TIMEOUT = context.getString(ActivityUtil.getResourcesIdentifier(context,
                "R.string.evvevik_error_socket_timeout"));
        ERROR_SOCKET_EXCEPT = context.getString(ActivityUtil.getResourcesIdentifier(context,
                "R.string.evvevik_error_socket_except"));
        ERROR_SOCKET_SERVER_ERROR = context.getString(ActivityUtil.getResourcesIdentifier(context,
                "R.string.evvevik_error_socket_server_error"));
        ERROR_UNKNOWN_SERVER = context.getString(ActivityUtil.getResourcesIdentifier(context,
                "R.string.evvevik_error_unknown_server"));
        // ERROR_IO_EXCEPT reads the same string resource as ERROR_SOCKET_EXCEPT, so both hold the
        // same text.
        ERROR_IO_EXCEPT = context.getString(ActivityUtil.getResourcesIdentifier(context,
                "R.string.evvevik_error_socket_except"));
    }

}
