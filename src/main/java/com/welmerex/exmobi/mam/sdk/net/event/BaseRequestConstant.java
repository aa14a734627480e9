/*
 * Holds the string key names, command texts and integer event codes that the request classes in
 * this package use to build HTTP headers, query strings and JSON bodies. The pattern shows in the
 * three event classes here. Each passes an int code to its superclass constructor, puts a COMMAND_
 * text in the cmd header, and fills its body or query with PROPERTY_ keys. Besides these, it holds
 * HTTP header names and values, Content-Type strings, URL-type tags, and relative directory and
 * URL paths. Every member is a public static final constant, so there is no state and no call
 * order to respect.
 */
package com.welmerex.exmobi.mam.sdk.net.event;

/**
 * All members are compile-time constants, so Java copies their values into each class that uses
 * them when that class is compiled; after changing a value here, recompile every user or it keeps
 * the old text or number.
 */
public class BaseRequestConstant {

	/**
	 * CheckEventInfoEvent and CheckEventsEvent put this key into their JSON bodies with
	 * VERSION_PRO_30 as its value.
	 */
	public static final String PROPERTY_VERSION = "version";
	public static final String PROPERTY_INTERFACEVERSION = "interfaceversion";
	public static final String PROPERTY_CLIENTVERSION = "clientversion";
	public static final String PROPERTY_OSVERSION = "osversion";
	public static final String PROPERTY_DEVICETYPE = "devicetype";
	/**
	 * The key text is dpi, not devicedpi, so code building or reading the field must go through
	 * the constant rather than its name.
	 */
	public static final String PROPERTY_DEVICEDPI = "dpi";
	public static final String PROPERTY_SCREENWIDTH = "screenwidth";
	public static final String PROPERTY_SCREENHEIGHT = "screenheight";
	public static final String PROPERTY_RESOLUTION = "resolution";
	public static final String PROPERTY_OS = "os";
	public static final String PROPERTY_NETWORKTYPE = "networktype";// 网络类型
	public static final String PROPERTY_ESN = "esn";
	public static final String PROPERTY_IMSI = "imsi";
	public static final String PROPERTY_WIFIMAC = "wifimac";
	public static final String PROPERTY_LOGINNAME = "loginname";
	/**
	 * ChannelAttentionEvent sends this as a GET parameter name, with a value of the form
	 * account@ecid.
	 */
	public static final String PROPERTY_USERNAME = "username";

	// 注册==============================
	public static final int MEVENT_EMP_PROPOSAREPORT = 0x0066;// 提交意见反馈请求
	public static final String COMMAND_EMP_USERREQ = "REGISTERUSER";// 注册用户查询请求
	public static final String COMMAND_EMP_CHECKUSER = "REGISTERCHECKUSER";
	public static final String COMMAND_EMP_CHECKDEVICE = "REGISTERDEVICE";// 注册设备信息请求
	public static final String COMMAND_EMP_CHECKPASSWORD = "REGISTERCHECKPASSWD";// 注册口令查询请求
	public static final String PROPERTY_PASSWORD = "password";// 注册口令，注册口令验证请求时服务端需要的一项信息

	// 登录=======================================
	public static final int EVE_LOGIN = 0x3022;// 登陆请求
	public static final String COMMAND_EMP_LOGIN = "LOGIN";// 登陆请求Command

	/**
	 * Login sends its password under passwd, while registration uses PROPERTY_PASSWORD with the
	 * text password; they are two different keys.
	 */
	public static final String PROPERTY_PASSWD = "passwd";
	public static final String PROPERTY_MSGTYPE = "msgtype";
	public static final String PROPERTY_HSETNAME = "hsetname";
	public static final String PROPERTY_HSETMODEL = "hsetmodel";
	public static final String PROPERTY_OSTYPE = "ostype";
	/**
	 * The key texts are havegps and havewifi, not hasgps and haswifi.
	 */
	public static final String PROPERTY_HASGPS = "havegps";
	public static final String PROPERTY_HASWIFI = "havewifi";
	public static final String PROPERTY_DEVICETOKEN = "devicetoken";
	public static final String PROPERTY_REGISTERID = "registerid";

	/**
	 * Header name whose value selects the server command: CheckEventInfoEvent and CheckEventsEvent
	 * each add a cmd header carrying COMMAND_CHECKEVENTINFO or COMMAND_CHECKEVENTS.
	 */
	public static final String PROPERTY_CMD = "cmd";

	/**
	 * Carries a sys: prefix in front of the same relative path as SYSTEM_DIRECTORY_DATA_DOWNLOAD,
	 * so the two strings are not interchangeable.
	 */
	public static final String DOWNLOADDIR = "sys:data/download";
	/**
	 * The Java escapes make the actual text \data\tmp\appinfo.zip with single backslashes, unlike
	 * the forward-slash paths in the SYSTEM_DIRECTORY_ group.
	 */
	public static final String DOWNLOADAPPFILEPATH = "\\data\\tmp\\appinfo.zip";

	/**
	 * Relative directory names with no leading slash, to be joined under some root; the data/
	 * entries share one parent folder.
	 */
	public static final String SYSTEM_DIRECTORY_RES_IMG = "res/img";
	public static final String SYSTEM_DIRECTORY_RES_THEME = "res/theme";
	public static final String SYSTEM_DIRECTORY_RES_I18N = "res/i18n";
	public static final String SYSTEM_DIRECTORY_FILE_PUSH = "data/push";
	public static final String SYSTEM_DIRECTORY_DATA_TMP = "data/tmp";
	public static final String SYSTEM_DIRECTORY_DATA_DOWNLOAD = "data/download";
	public static final String SYSTEM_DIRECTORY_DATA_SYS = "data/sys";
	public static final String SYSTEM_DIRECTORY_DATA_DATABASE = "data/db";
	public static final String SYSTEM_DIRECTORY_LOGFILE_IM = "log";
	public static final String PROPRETY_NOMEDIAFILE = ".nomedia"; // 阻止文件的夹里被扫描

	// 获取请求编码===================================
	public static final String PROPERTY_ACCEPT_ENCODING = "Accept-Encoding";
	/**
	 * gzip and gzip,deflate are values for the Accept-Encoding header; the comma-separated form
	 * tells the server that either coding is acceptable.
	 */
	public static final String PROPERTY_GZIP = "gzip";
	public static final String PROPERTY_GZIPANDDEFLATE = "gzip,deflate";

	/**
	 * LOCATIONREPORT is the command text, and locationinfos on the next line is the field key that
	 * goes with it.
	 */
	public static final String CMD_LOCATION_REPORT = "LOCATIONREPORT";// 位置上报
	public static final String PROPERTY_LOCATION_REPORT = "locationinfos";
	public static final String CMD_EMP_CHECKAPPINFO = "CHECKAPPINFO";
	public static final String COMMAND_EMP_GETFILECATEGORYLIST = "GETFILECATEGORYLIST";// 获取文件分类列表
	/**
	 * These four paging keys are not aliases; pagenumber, pagenum, pagesize and pageid each send a
	 * different key text.
	 */
	public static final String PROPERTY_PAGENUMBER = "pagenumber";
	public static final String PROPERTY_PAGENUM = "pagenum";
	public static final String PROPERTY_PAGESIZE = "pagesize";
	public static final String PROPERTY_PAGEID = "pageid";
	public static final String COMMAND_EMP_PROPOSAREPORT = "PROPOSALREPORT";// 提交意见反馈信息的Command
	public static final String PROPERTY_CONTACTINFO = "contactinfo";// 联系方式，提交意见反馈信息时服务端需要的一项信息
	public static final String PROPERTY_CONTENT = "content";// 意见内容，提交意见反馈信息时服务端需要的一项信息

	// HTTP请求Header
	public static final String PROPERTY_HOST = "Host";
	/**
	 * keep-alive and close are values for the Connection header, not header names, though they
	 * share the PROPERTY_ prefix.
	 */
	public static final String PROPERTY_KEEP_ALIVE = "keep-alive";
	public static final String PROPERTY_ACCEPT_FEATURE = "accept-feature";
	/**
	 * Range and Content-Range are the standard HTTP headers for partial transfers: a request Range
	 * of bytes=100- asks for everything from byte 100 on, and the response Content-Range states
	 * which bytes it carries.
	 */
	public static final String PROPERTY_RANGE = "Range";
	public static final String PROPERTY_CONTENT_RANGE = "Content-Range";
	/**
	 * CL, CT and CD abbreviate Content-Length, Content-Type and Content-Disposition; HTTP header
	 * names compare case-insensitively, so the mixed case across this group does not matter on the
	 * wire.
	 */
	public static final String PROPERTY_CL = "Content-Length";
	public static final String PROPERTY_CONNECTION = "Connection";
	public static final String PROPERTY_CLOSE = "close";
	public static final String PROPERTY_CT = "Content-Type";
	public static final String PROPERTY_ENCODE = "Content-Encoding";
	public static final String PROPERTY_CD = "Content-Disposition";
	public static final String PROPERTY_COOKIE = "Cookie";
	public static final String PROPERTY_USER_AGENT = "User-Agent";
	public static final String PROPERTY_GAEA_CLIENT = "GAEA-Client";
	/**
	 * force, srcfilemd5 and srcfileurl sit with the header names but are lower-case custom fields,
	 * not standard HTTP headers.
	 */
	public static final String PROPERTY_FORCE = "force";
	public static final String PROPERTY_SRCFILEMD5 = "srcfilemd5";
	public static final String PROPERTY_SRCFILEURL = "srcfileurl";

	// HTTP响应Header
	public static final String PROPERTY_SETCOOKIE = "Set-Cookie";

	// Content-Type
	public static final String PROPERTY_CT_BINARY = "application/octet-stream";
	/**
	 * This group mixes standard MIME types such as application/json, image/png and text/xml with
	 * bare tokens such as filepreview, xhtml, image and signature, which are not full Content-Type
	 * values; compare against the exact text each constant holds.
	 */
	public static final String PROPERTY_CT_FILEPREVIEW = "filepreview";
	public static final String PROPERTY_CT_GIF = "image/gif";
	public static final String PROPERTY_CT_HTML = "xhtml";
	public static final String PROPERTY_CT_IMG = "image";
	public static final String PROPERTY_CT_JPG = "image/jpeg";
	public static final String PROPERTY_CT_JSON = "application/json";
	public static final String PROPERTY_CT_PAGE = "application/uixml+xml";
	public static final String PROPERTY_CT_PNG = "image/png";
	public static final String PROPERTY_CT_SIGNATURE = "signature";
	public static final String PROPERTY_CT_XML = "text/xml";

	// 请求
	public static final String VERSION_PRO_30 = "3.0";
	/**
	 * CheckEventInfoEvent and CheckEventsEvent send VERSION_PRO_30 as the version field of their
	 * JSON bodies.
	 */
	public static final String VERSION_PRO_40 = "4.0";

	/**
	 * URL-type tags are plain strings, so tests must use equals rather than ==; signature here has
	 * the same text as PROPERTY_CT_SIGNATURE.
	 */
	public static final String URLTYPE_DOWNLOAD = "download";// 请求下载url的类型
	public static final String URLTYPE_PREVIEW = "preview";// 请求预览url的类型
	public static final String URLTYPE_OPENFILE = "openfile";// 请求浏览文件url的类型
	public static final String URLTYPE_USEPARENTTYPE = "useparenttype";// 使用父层的类型
	public static final String URLTYPE_COMMEND = "commend";// 请求推荐应用的类型
	public static final String URLTYPE_NORMAL = "normal";// 请求普通url的类型
	public static final String URLTYPE_SIGNPREVIEW = "signpreview";// 请求签名预览url的类型
	public static final String URLTYPE_SIGNATURE = "signature";// 请求签名url的类型

	//检查遇到事件==================================
	public static final int CHECKEVENTINFO = 0x3010;
	/**
	 * CHECKEVENTINFO and CHECKEVENTS are the codes CheckEventInfoEvent and CheckEventsEvent pass
	 * to BaseRequest, paired with the cmd texts on the next two lines.
	 */
	public static final int CHECKEVENTS = 0x3041;
	public static final String COMMAND_CHECKEVENTINFO = "CHECKEVENTINFO";
	public static final String COMMAND_CHECKEVENTS = "CHECKEVENTS";

	public static final String COMMAND_EMP_CHECKORG = "CHECKORG";//查询多租户组织相关信息请求
	public static final int EVE_CHECKORG = 0x3021;// 查询多租户组织相关信息
	public static final int EVE_CLIENTUPDATEREPORT = 0x3022;// 客户端版本更新上报
	public static final String COMMAND_CLIENTUPDATEREPORT = "CLIENTUPDATEREPORT";//客户端版本更新上报
	/**
	 * The command text sent is UNBINDING, shorter than the constant name.
	 */
	public static final String COMMAND_EMP_HANDSETUNBINDING = "UNBINDING";// 手机终端解除绑定Command
	public static final int EVE_HANDSETUNBINDING = 0x3026;// 终端解除绑定请求

	/**
	 * Relative URL paths starting with a slash, so they can be appended directly to a base address
	 * that ends without one.
	 */
	public static final String DOWNLOADURL_EMP = "/clientdownload";
	public static final String RELATEURL_EMP = "/client";
	public static final String UPLOADURL_EMP = "/clientupload";

	public static final String PROPERTY_PATH = "path";

	// 行云接口=================
	public static final int EVE_LOCATIONREPORT = 0x4001;    // 位置上报
	public static final int EVE_DOCUMENTSEARCH = 0x4003;
	public static final int EVE_GETDOCUMENTLIST = 0x4002;   //获取文档列表
	public static final int EVE_GETFOLDERLIST = 0x4004;     //获取文件夹列表
	public static final int EVE_DOCUMENTSOPERATOR = 0x4005;   //发布评论
	/**
	 * 0x9005 belongs to the 0x9000 range alongside EVE_DOWNLOADCLIENT 0x9001, EVE_LOGFILEUPLOAD
	 * 0x9003 and EVE_FILE_PREVIEW 0x9004, although it is declared in this block.
	 */
	public static final int EVE_DOWNLOAD_IMG = 0x9005; // 浏览图片
	public static final int EVE_DATAAUTH = 0x4007;//用户权限验证请求
	public static final int EVE_GETDOCDOWNLOADURLORPREVIEWURL = 0x4006;     //获取文档的下载地址或预览地址
	public static final int EVE_SAVESHAREFILES = 0x4009;     //分享文档
	public static final int EVE_GETSHAREDFILEDETAIL = 0x4008;     //获取文档分享明细

	public static final String COMMAND_EMP_MODIFYPASSWORD = "MODIFYPASSWD";// 修改注册口令请求
	public static final String COMMAND_EMP_MODIFYFAVICON = "MODIFYFAVICON";// 用户换肤请求
	public static final String COMMAND_EMP_GETLATESTCLIENT = "GETLATESTCLIENT";//返回最新客户端版本号请求
	public static final String COMMAND_EMP_LOGOUT = "LOGOUT";// 终端登出请求Command

	public static final int EVE_LOGOUT = 0x3027;// 终端登出请求
	public static final int EVE_MODIFYFAVICON = 0x3028;// 换肤请求
	public static final int EVE_MODIFYPASSWORD = 0x3029;//修改注册口令请求
	public static final int EVE_GETLATESTCLIENT = 0x3025;// 返回最新客户端版本号请求
	// 版本升级关联的协议
	public static final int EVE_CHECKAPPINFO = 0x3012;// 查询应用信息版本更新
	public static final int EVE_GETAPPDETAIL = 0x3011;// 获取应用详细信息
	public static final int EVE_GETAPPLIST = 0x3013;// 获取应用版本信息，用于安装
	public static final int EVE_GETAPPLISTBYCATEGORY = 0x3014;// 获取子分类应用信息，用于安装
	public static final int EVE_GETAPPCATEGORYLIST = 0x3015;// 获取应用分类信息列表根据开发商属性.用于安装
	public static final int EVE_GETAPPDOWNLOADURLFORPUSH = 0x3016;// 获取下载地址，用于推送并自动下载
	public static final int EVE_GETAPPLISTFORKEYWORD = 0x3017;// 通过关键字查找应用列表，用于安装
	public static final int EVE_GETAPPUPDATELIST = 0x3018;// 查询应用列表版本更新
	/**
	 * This code has five hex digits and so belongs to the same width as 0x30201, 0x30203, 0x30204
	 * and 0x30205, not to the four-digit 0x30xx codes around it.
	 */
	public static final int EVE_GETAPPDOWNLOADURL = 0x30202;// 安装时获取下载地址信息

	// 推送关联的协议
	public static final String COMMAND_SETPUSHTIME = "SETPUSHTIME";// 更新消息推送配置
	public static final String COMMAND_EXITPUSHPROCESS = "EXITPUSHPROCESS";// 通知服务端终止指定推送消息
	public static final String COMMAND_GETPUSHPARAMS = "GETPUSHPARAMS";// 获取推送参数
	public static final int EVE_GETMESSAGELIST = 0x3021;// 获取消息列表
	public static final int EVE_SETPUSHTIME = 0x3023;// 终端配置推送消息
	public static final int EVE_LOGFILEUPLOAD = 0x9003;// 日志信息上传

	// ----------------------------------------------------------------------
	// 统一通讯录
	public static final int EVE_GETVCARDINFO = 0x30205;// 获取通讯录用户
	public static final int EVE_GETUSERINFO = 0x30204;// 获取通讯详情

	/**
	 * These are the cmd texts that go with the two codes just above.
	 */
	public static final String CMD_GETVCARDINFO = "GETVCARDINFO"; // 获取通讯录
	public static final String CMD_GETUSERINFO = "GETUSERINFO"; // 获取用户明细

	// GET 请求----------------------------------------------------------------
	public static final String PROPERTY_COMMENT = "description";

	public static final String COMMAND_GETCLIENTSTARTUPIMAGE = "GETCLIENTSTARTUPIMAGE";// 获取客户端启动画面事件
	public static final String COMMAND_GETCHANNELLIST = "GETCHANNELLIST";// 获取频道列表事件
	public static final String COMMAND_GETAPPLIST = "GETAPPLIST";// 获取应用版本信息，用于安装
	public static final String COMMAND_GETAPPLISTBYCATEGORY = "GETAPPLISTBYCATEGORY";// 获取子分类应用信息，用于安装
	public static final String COMMAND_GETAPP = "GETAPP";// 安装下载应用事件
	public static final String COMMAND_GETAPPCATEGORYLIST = "GETAPPCATEGORYLIST";// 获取应用分类信息列表
	public static final String COMMAND_APPUPDATEREPORT = "APPUPDATEREPORT";// 应用更新上报
	public static final String COMMAND_EXITAPP = "EXITAPP";// 应用退出上报
	public static final String COMMAND_APPUNINSTALLREPORT = "APPUNINSTALLREPORT";// 应用卸载上报
	public static final String COMMAND_GETAPPDOWNLOADURL = "GETAPPDOWNLOADURL";// 安装时获取下载地址信息事件ID
	public static final String COMMAND_GETAPPDOWNLOADURLFORPUSH = "GETAPPDOWNLOADURLFORPUSH";// 获取下载地址
	public static final String COMMAND_GETAPPLISTFORKEYWORD = "GETAPPLISTFORKEYWORD";// 通过关键字查找应用列表，用于安装
	public static final String COMMAND_GETAPPUPDATELIST = "GETAPPUPDATELIST";// 查询应用列表版本更新
	public static final String COMMAND_QUERYLATESTAPP = "QUERYLATESTAPP";
	/**
	 * The text sent is QUERYLATESTCLIENT, which differs from the constant name; search by the
	 * string when tracing what the server receives.
	 */
	public static final String COMMAND_CLIENTUPDATEQUERY = "QUERYLATESTCLIENT";// 查询客户端是否有更新版本
	public static final String COMMAND_FORMSUBMIT = "FORMSUBMIT";// 表单提交
	public static final String COMMAND_QUERYFORMSUBMITSTAT = "QUERYFORMSUBMITSTAT";// 查询表单提交状态信息
	public static final String COMMAND_SIGNATURESUBMIT = "SIGNATURESUBMIT";// 签名信息提交
	public static final String COMMAND_DOWNLOAD = "DOWNLOAD";// 下载
	public static final String COMMAND_URLREQ = "URLREQ";// URL请求
	public static final String COMMAND_DATAAUTH = "DATAAUTH";// 应用数据权限认证
	public static final String COMMAND_AJAXREQ = "AJAXREQ";// 异步请求
	public static final String COMMAND_PREVIEW = "PREVIEW";// 预览
	public static final String COMMAND_SUBSCRIBE = "SUBSCRIBE";// 频道订阅
	public static final String COMMAND_GETBOOKMARKLIST = "GETBOOKMARKLIST";// 主题应用列表获取事件
	public static final String COMMAND_GETEVENTLIST = "GETEVENTLIST";// 获取相关事件列表
	public static final String COMMAND_GETFILELIST = "GETFILELIST";// 获取文件列表事件
	public static final String COMMAND_GETMESSAGELIST = "GETMESSAGELIST";// 获取消息列表
	public static final String COMMAND_GETPROPOSALLIST = "GETPROPOSALLIST";// 获取意见反馈信息
	public static final String COMMAND_EXITCLIENT = "EXITCLIENT";// 客户端退出
	public static final String COMMAND_GETASSISTLOGS = "GETASSISTLOGS";// 用户辅助日志信息获取
	public static final String COMMAND_LOGUPLOAD = "LOGUPLOAD";// 用户日志上传
	public static final String COMMAND_NORMALLOGUPLOAD = "NORMALLOGUPLOAD";// 普通日志上传
	public static final String COMMAND_ERRORLOGUPLOAD = "ERRORLOGUPLOAD";// 错误日志上传
	public static final String COMMAND_UNINSTALLAPP = "UNINSTALLAPP";// 删除应用
	public static final String COMMAND_SIGNATURE = "SIGNATURE";// 签名信息获取
	public static final String COMMAND_USERREGISTER = "USERREGISTER";

	/**
	 * Same text as COMMAND_GETAPPCATEGORYLIST, so a cmd value of GETAPPCATEGORYLIST matches both
	 * constants.
	 */
	public static final String COMMAND_NATIVE_GETAPPCATEGORYLIST = "GETAPPCATEGORYLIST";// 获取应用分类信息列表
	public static final String COMMAND_NATIVE_GETCATEGORYAPPLIST = "GETCATEGORYAPPLIST";
	public static final String COMMAND_NATIVE_GETOFFICEAPPLIST = "GETOFFICEAPPLIST";// 获取可供本地安装的应用列表

	//和终端能力相关
	public static final int EVE_GETDEVICEINFO = 0x3024;// 获取设备信息请求
	public static final String COMMAND_EMP_APPEVALUATION = "APPEVALUATION";//应用评价请求
	public static final String COMMAND_EMP_GETAPPEVALUATION = "GETAPPEVALUATION";// 获取应用评价请求
	public static final String COMMAND_EMP_CHECKFIRSTREQ = "CHECKFIRST";//签到请求
	public static final int MEVENT_EMP_GETPROPOSALLIST = 0x0081;// 获取意见反馈请求
	public static final String COMMAND_GETDEVICEINFO = "GETDEVICEINFO";

	// emp获取应用评价------------------------------------------------------
	public static final int EVE_GETAPPEVALUATION = 0x30201; //获取应用评价
	public static final int EVE_GETEXMOBIAPPNUM = 0x30203; //获取客户端最新版本号

	// 频道
	public static final int EVE_DOWNLOADCLIENT = 0x9001;// 客户端下载
	public static final int EVE_FILE_PREVIEW = 0x9004; // 文件预览
	public static final int EVE_CHANNEL_ATTENTION = 0x9006; // 频道关注
	public static final int EVE_GETUSERATTRIBUTE = 0x9006;
	public static final int EVE_QUERYCHANNEL = 0x3008;// 查询频道内容
	public static final int EVE_GETCONENTLIST = 0x3007;// 频道内容应用请求
	public static final int EVE_GETCHANNELLIST = 0x3006;// 获取频道列表
	public static final int GETEVENTLIST = 0x3009;// 获取相关事件列表事件

	// 请求命令参数------------------------------------------------------
	public static final String PROPERTY_CLIENTCONFIGURL = "clientconfigurl";
	public static final String PROPERTY_ACTION = "action";
	public static final String PROPERTY_ACTIONID = "actionid";
	public static final String PROPERTY_PORT = "port";
	public static final String PROPERTY_CHANNELID = "channelid";// 频道编号
	public static final String PROPERTY_SERVERIP = "serverip";
	public static final String PROPERTY_CLIENTIP = "clientip";

	public static final String PROPERTY_DOWNLOAD_APPID = "downloadappid";
	public static final String PROPERTY_VERSIONID = "versionid";
	public static final String PROPERTY_TARGET = "target";
	public static final String PROPERTY_SERVICEIP = "serviceip";

	public static final String PROPERTY_APPID = "appid";
	public static final String PROPERTY_APPLICATIONID = "applicationid";
	public static final String PROPERTY_APPNAME = "appname";
	public static final String PROPERTY_APPVERSION = "appversion";
	public static final String PROPERTY_APPTYPE = "apptype";
	public static final String PROPERTY_GETTYPE = "gettype";
	public static final String PROPERTY_ENC_NAME = "encname";
	public static final String PROPERTY_ENC_EC = "encec";
	public static final String PROPERTY_EC = "ec";
	public static final String PROPERTY_LICENSE = "license";
	public static final String PROPERTY_CLIENTID = "clientid"; // 移动应用ID
	/**
	 * The only key here starting with a capital letter; any lookup by exact string must keep the
	 * capital S.
	 */
	public static final String PROPERTY_SECRETFLAG = "Secretflag";
	public static final String PROPERTY_SECRETTOKEN = "secrettoken";
	public static final String PROPERTY_ENCTYPE = "enctype";
	public static final String PROPERTY_TRANSID = "transid";
	public static final String PROPERTY_PLATFORMID = "platformid";
	/**
	 * Unlike most PROPERTY_ entries, these two hold values, 2 and 1, rather than key names.
	 */
	public static final String PROPERTY_GETAPP = "2";
	public static final String PROPERTY_GETSRVLIST = "1";
	/**
	 * The command text is GETAPPDETAILS, plural, while the EVE_GETAPPDETAIL code name is singular.
	 */
	public static final String CMD_MOBARK_GETAPPDETAIL = "GETAPPDETAILS";

	public static final String PROPERTY_CONTENTTYPE = "contenttype";
	public static final String PROPERTY_CID = "cid";
	public static final String PROPERTY_NEWPASSWD = "newpasswd";
	public static final String PROPERTY_NEWVER = "newver";
	public static final String PROPERTY_CTRLNAME = "ctrlname";
	public static final String PROPERTY_CTRLID = "ctrlid";
	public static final String PROPERTY_METHOD = "method";

	public static final String PROPERTY_SESSIONID = "sessionid";
	/**
	 * ChannelAttentionEvent reads an ecid from the settings to build account@ecid, but it sends
	 * that under username rather than under this key.
	 */
	public static final String PROPERTY_ECID = "ecid";

	public static final String PROPERTY_PUSHIDENTIFIER = "pushidentifier"; // Push消息标识
	public static final String PROPERTY_SSID = "ssid";
	public static final String PROPERTY_NETWORK = "network";
	public static final String PROPERTY_SCRIPT = "script";
	public static final String PROPERTY_MD5 = "md5";
	public static final String PROPERTY_FILENAME = "filename";
	public static final String PROPERTY_CHARSET = "charset";

	// POST 请求
	public static final String PROPERTY_CREATETIME = "createtime";
	public static final String PROPERTY_TITLE = "title";
	public static final String PROPERTY_MESSAGE = "message";
	public static final String PROPERTY_NAME = "name";

	public static final String PROPERTY_TYPE = "type";
	public static final String PROPERTY_MSISDN = "msisdn";
	public static final String PROPERTY_IP = "ip";
	public static final String PROPERTY_EMAIL = "email";
	public static final String PROPERTY_PHONENUM = "phonenumber";
	public static final String PROPERTY_FOPMSUBMITID = "formsubmitid";
	public static final String PROPERTY_MANIFESTDATAPATH = "manifes.data.path";
	public static final String PROPERTY_CERTOWNER = "certowner";
	public static final String PROPERTY_DATATYPE = "datatype";
	public static final String PROPERTY_URL = "url";

	/**
	 * Same text as PROPERTY_PUSHIDENTIFIER, so a window type of pushidentifier equals that key
	 * string.
	 */
	public static final String WINDOWTYPE_PUSH = "pushidentifier";// 请求消息文件类的类型
	public static final String WINDOWTYPE_PUSHLIST = "pushlist";// 请求消息列表的类型

	//初始化应用后，取各种请求需要的属性
	public static final String PROPERTY_ISVPN = "isvpn";
	public static final String PROPERTY_ISROOT = "isroot";
	public static final String PROPERTY_ISPAD = "ispad";

	/**
	 * Camel-case userToken, unlike the lower-case keys around it; exact matching must keep the
	 * capital T.
	 */
	public static final String PROPERTY_USERTOKEN = "userToken";

	public static final String PROPERTY_STARNUMBER = "starnumber";
	public static final String PROPERTY_STARTTIME = "starttime";
	public static final String PROPERTY_ENDTIME = "endtime";
	public static final String PROPERTY_UPDATETIEM = "updatetime";

}
