/*
 * Base class for request and response events, plus the shared constants the HTTP path uses: event
 * types, command codes, header-name strings and HttpState result codes. ECReqEvent and ECRspEvent
 * pass their event type to the constructor. HttpReqInfo switches on the command codes to pick a
 * response handler, and ECHttp and HttpReqInfo compare results against HttpState values. Raw HTTP
 * status codes and HttpState codes share one int field, which is why success is 200.
 */
package com.welmerex.speedtong.im.core;

public class EventObj {
	
    /**
     * Passed by ECReqEvent and ECRspEvent to the constructor and kept in eventType.
     */
    public static final int MEVENT_ECREQUEST      = 1011;  // im请求事件类型
    public static final int MEVENT_ECRESPONSE     = 1012;  // im响应事件类型
    /**
     * Both user-info commands read the body, and both are answered by recvQuestUserInfosComplete.
     */
    public static final int Command_REQUESTUERINFO  = 11;
    public static final int Command_REQUESTUERINFOS  = 12;
    /**
     * The only command ECConnectManager sends as GET; its success event also carries the ImageView
     * and the URL.
     */
    public static final int Command_REQUESTUERICO  = 13;
    
	public static String ECREQID              = "id";
	public static String ECTOKEN              = "token";
	public static String ECVOIPID             ="voipId";
	public static String ECVOIPTOKEN          ="voipToken";
	public static String ECREQVOIPID          = "reqVoipId";
	
	
	  
	/**
	 * Header-name strings. ECHttp stores response header names in lower case, so a lookup must
	 * lower-case the constant first, as recvData does for PROPERTY_ENCODE.
	 */
	public static final String PROPERTY_GAEA_CLIENT             = "GAEA-Client";
	public static final String PROPERTY_USER_AGENT              = "User-Agent";
	public static final String PROPERTY_CONTENT                 = "content";
	public static final String PROPERTY_CL                      = "Content-Length";
	public static final String PROPERTY_CT                      = "Content-Type";
	public static final String PROPERTY_ENC_EC                  = "encec";
	public static final String PROPERTY_ENC_NAME                = "encname";
	public static final String PROPERTY_HOST                    = "Host";
	public static final String PROPERTY_PLATFORMID              = "platformid";
	public static final String PROPERTY_OSTYPE                  = "ostype";
	public static final String PROPERTY_OSVERSION               = "osversion";
	public static final String PROPERTY_DEVICETYPE              = "devicetype";
	public static final String PROPERTY_CLIENTID                = "clientid";
	public static final String PROPERTY_ISPAD                   = "ispad";
	public static final String PROPERTY_ESN                     = "esn";
	public static final String PROPERTY_IMSI                    = "imsi";
	public static final String PROPERTY_MAC                     = "mac";
	public static final String PROPERTY_MSISDN                  = "msisdn";	
	public static final String PROPERTY_INTERFACEVERSION        = "interfaceversion";
	public static final String PROPERTY_CLIENTVERSION           = "clientversion";
	public static final String PROPERTY_SCREENWIDTH             = "screenwidth";
	public static final String PROPERTY_SCREENHEIGHT            = "screenheight";
	public static final String PROPERTY_DEVICEDPI               = "dpi";
	public static final String PROPERTY_LOGUPLOAD               = "logupload";
	public static final String PROPERTY_LICENSE                 = "license";
	public static final String PROPERTY_SESSION_KEEPCOOKIE      = "session-keepcookie";
	public static final String PROPERTY_LOCATION_KEY            = "x-location-key";
	public static final String PROPERTY_ACCEPT_FEATURE          = "accept-feature";
	public static final String PROPERTY_TRANSFER_ENCODE         = "transfer-encoding";
	public static final String PROPERTY_CONNECTION              = "Connection";
	public static final String PROPERTY_KEEP_ALIVE              = "keep-alive";
	public static final String PROPERTY_CLOSE                   = "close";
	public static final String PROPERTY_PHONENUM                = "phonenumber";
	public static final String PROPERTY_OS                      = "os";
	public static final String PROPERTY_SETCOOKIE               = "Set-Cookie";
	public static final String PROPERTY_USERNAME                = "username";
	public static final String PROPERTY_EMAIL                   = "email";
	public static final String PROPERTY_NAME                    = "name";
	public static final String PROPERTY_PAGESIZE                = "pagesize";
	public static final String PROPERTY_PAGENUMBER              = "pagenumber";
	/**
	 * recvData compares the Content-Encoding value to this with equals, so only the exact value
	 * gzip triggers decompression; a combined value such as gzip,deflate does not.
	 */
	public static final String PROPERTY_GZIP                    = "gzip";
	public static final String PROPERTY_GZIPANDDEFLATE          = "gzip,deflate";
	public static final String PROPERTY_CD                      = "Content-Disposition";
	public static final String PROPERTY_ENCODE                  = "Content-Encoding";
	public static final String PROPERTY_SECRETFLAG              = "Secretflag";
	public static final String PROPERTY_EC                      = "ec";
	public static final String PROPERTY_COOKIE                  = "Cookie";
	public static final String PROPERTY_ACCEPT_CHARSET          = "Accept-Charset";
	public static final String PROPERTY_ACCEPT_LANGUAGE            = "Accept-Language";
	public static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * Set once by the constructor and returned by getEventType.
	 */
	public int eventType;

    public EventObj(int eType) {
        eventType = eType;
    }

    public int getEventType() {
        return eventType;
    }
	/**
	 * HTTP返回状态
	 */
	public static class HttpState {
		/**
		 * Values 0 to 23 are all below 100, the lowest HTTP status code, so a resultcode_ in that
		 * range was set by the client code rather than read from a server reply.
		 */
		public static final int HTTPSTATE_NULL = 0; // 初始状态
		public static final int HTTPSTATE_Connecting = 1; // 正在连接
		public static final int HTTPSTATE_Connected = 2; // 已连接
		public static final int HTTPSTATE_Sending = 3; // 正在发送数据包
		public static final int HTTPSTATE_ReadRsp = 4; // 正在HTTP读取responserHead
		public static final int HTTPSTATE_Finish = 5; // 接受完成

		public static final int HTTPSTATE_SendHead = 6;
		public static final int HTTPSTATE_SendReq  = 7;
		public static final int HTTPSTATE_SendFile = 8;
		/**
		 * Equal to the HTTP 200 status because ECHttp passes raw status codes through; only
		 * exactly 200 counts as success, so a 204 reply, for example, ends in a failure event with
		 * resultcode_ 204.
		 */
		public static final int HTTPSTATE_SUCCESS = 200;
		public static final int HTTPSTATE_NOPERMISSION = 100; // 没有权限
		public static final int HTTPSTATE_GetContentLengthError = 9;
		public static final int HTTPSTATE_ConnectWirelessFail = 10; // 网络连接失败
		/**
		 * Reported when execute throws ConnectTimeoutException.
		 */
		public static final int HTTPSTATE_ConnectServerFail = 11; // 连接到服务器失败
		public static final int HTTPSTATE_SendHeadFail = 12; // Head发送失败（和服务器连接失败）
		/**
		 * Used for every other exception during the request or the body read, including the
		 * IOException that recvData throws.
		 */
		public static final int HTTPSTATE_SendBodyFail = 13; // Body发送失败（发送数据包失败）
		public static final int HTTPSTATE_SendFileFail = 14; // SendFile未完成
		/**
		 * Returned by recvHttpHead when there is no response or its body stream could not be
		 * opened.
		 */
		public static final int HTTPSTATE_GetHttpHeadersFail = 15;// 获取HttpHeader失败
		/**
		 * Returned by processData on a read failure; recvData turns it into an IOException, so the
		 * resulting event carries SendBodyFail instead.
		 */
		public static final int HTTPSTATE_GetHttpDataFail = 16; // 获取HttpBody失败
		/**
		 * Returned by recvHttpHead once ECHttp.cancel has set isCancel_, and then stored in
		 * httpState_ by sendRequest.
		 */
		public static final int HTTPSTATE_Cancel = 17; // 取消发送http请求。
		public static final int HTTPSTATE_MoveReqToDownLoadCmm = 18; // 转到下载任务
		public static final int HTTPSTATE_NeedReSend = 19;
		public static final int HTTPSTATE_FILECHANGEED = 20;
		public static final int HTTPSTATE_InsufficientMemory = 21; //内存不足
		public static final int HTTPSTATE_CONNSERVERTIMEOUT  = 22;//连接服务器超时
		public static final int HTTPSTATE_CONNSERVERERROR  = 23;//服务器异常
		public static final int HTTPSTATE_Fail = -200;
	}
	
}
