/*
 * Defines integer result codes as public constants. The first group reuses HTTP status numbers
 * (200 for success, 404, and 500 to 502 for server-side failures). The second group, 5001 to 5014,
 * covers SDK-level conditions such as security, missing users or groups, call limits, file I/O and
 * the outcome of uploads and downloads.
 */
package com.welmerex.imsdk;

public class IMErrCode {
    public final static int SUCCESS = 200;
    public final static int SERVER_BUSY = 500;  //服务繁忙
    public final static int SERVER_CONNECT_FAIL = 501;
    public final static int SERVER_RSP_FORMAT_ERROR = 502; //服务应答格式错误
    public final static int URI_ERROR = 404;

    public final static int SECURITY_ERROR = 5001;
    public final static int MEDIA_NOT_FOUND = 5002;  //在配置的服务器上找不到资源
    public final static int INVALID_REQUEST = 5003; //无效的请求，如参数缺失。
    public final static int REACH_LIMIT = 5004; //达到调用限制。
    public final static int USER_NOT_EXIST = 5005;
    public final static int API_KEY_ERROR = 5006;
    public final static int GROUP_NOT_EXISTS = 5007;
    public final static int USER_NOT_IN_GROUP = 5008;
    public final static int FILE_IO_FAIL = 5009;
    public final static int USER_CANCEL_UPLOAD = 5010; // 上传被用户取消
    public final static int TIMEOUT = 5011;  //上传下载超时
    public final static int UPLOAD_FAIL = 5012; //上传失败
    public final static int DOWNLOAD_FAIL = 5013; //下载失败
    public final static int USER_CANCEL_DOWNLOAD = 5014; // 下载被用户取消

}
