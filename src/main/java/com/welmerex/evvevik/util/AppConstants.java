/*
 * Names shared across the app: the string keys under which values are saved and read through
 * ActivityUtil's preference helpers, attachment directory names, and broadcast action strings.
 * Most fields are public static but not final, so any code can reassign them at run time, and a
 * key's field name and stored text often differ. isfromthird and isfromthirdsetpad, for example,
 * are read by ActivityUtil.isPad as "true"/"false" strings.
 */
package com.welmerex.evvevik.util;

/**
 * 常量到类
 * 
 * 
 */
public final class AppConstants {
    
    /**
     * The private constructor keeps the class from being instantiated; everything is reached
     * statically.
     */
    private AppConstants(){
        
    }


    /**
     * 是否开启log日志输出
     */
    public static boolean printLog = true;
    
    /**
     * 邮件选中列表文件夹
     */
    public static String currentMail = "currentMail";
    
    /**
     * 定义通知消息类型KEY
     */
    public static String notifymessagetype = "PUSH_MESSAGETYPE";
    
    /**
     * 定义通知消息标题
     */
    public static String notifytitle = "PUSH_TITLE";
    
    /**
     * 定义包名
     */
    public static String packageName ="com.welmerex.evvevik";
    
    /**
     * 加密KEY
     */
    public static final String AESSEED = "PLACEHOLDER16KEY";
    
    
    /**
     *  定义一些关于系统的Key
     */
    public static String  token = "token";
    public static String  ucm = "ucm";
    public static String  eid = "eid";
    public static String  encrykey = "encrykey";
    public static String  Localpasswordtimes = "localpasswordtimes";
    /**
     * These flags hold booleans stored as text, so they must be saved as "true" or "false" for
     * Boolean.valueOf to read them back.
     */
    public static String  istartpush_fromthird = "istartpush_fromthird";
    public static String  isfromthird = "isfromthird";
    /**
     * When isfromthird is "true", isPad returns this stored value instead of checking the package
     * name.
     */
    public static String  isfromthirdsetpad = "isfromthirdsetpad";//标记第三方更改设备界面为PAD
    public static String  startTime = "startTime";
    public static String  endTime = "endTime";
    public static String  userId = "userId";
    public static String  userpass = "userpass";
    public static String  version = "version";
    public static String  defaultmailaccount = "defaultmailaccount";//默认发件箱
    public static String  loginstatus = "loginstatus";
    public static String  fileMode = "fileMode";
    public static String  notifyMode = "notifymode";
    /**
     * From here on the stored key text is mostly upper case and differs from the field name;
     * receiveMode, for example, stores under "RECVTYPE", so lookups must go through the field, not
     * a string built from its name.
     */
    public static String  receiveMode = "RECVTYPE";
    public static String  filtrateOldmail = "CLEANMAILPOLICY";
    public static String  filtrate = "RANGFILTER";
    public static String  blacklist = "BLACKLIST";
    public static String  whitelist = "WHITELIST";
    public static String  sentme = "SENTME";
    public static String  pnsenable = "PNS_ENABLE";
    public static String  workDay = "WEEKFILTER";
    public static String  maxmail = "LOCALMAXMAIL";
    public static String  timefilter = "TIMEFILTER";
    public static String  enablesign = "ENABLESIGN";
    public static String  pushtype = "PNS_POLICY";
    public static String  authmode = "AUTHMODE";
    public static String  sign = "SIGN";
    public static String  msisdn = "MSISDN";
    public static String  pnsUrl = "PNS_URL";
    public static String  pnsTcp = "PNS_TCP";
    public static String  SYNCADDRESS = "SYNCADDRESS";
    public static String  username = "USERNAME";
    public static String  logoutpolicy = "CLIENT_RETURNPOLICY";
    public static String  mailext = "MAILEXT";
    public static String  attachmentrule = "ATTACHMENTRULE";
    public static String  offlinelogin = "OFFLINELOGIN";
    public static String  attachmentencrypt = "ATTACHMENT_ENCRYPT";
    /**
     * The field name and its key text are spelled differently, so match on the field when
     * searching.
     */
    public static String  aotusavepwd = "AUTOSAVEPWD";
    public static String  lastActivity = "lastActivity";
    public static String  localpassword = "localpassword";
    public static String  DEVICEBIND = "BINDCODE";
    public static String  SUBJECTSIGN = "SUBJECTSIGN";//主题标题签名
    public static String  SUBJECTVALUE = "SUBJECTVALUE";//主题标题签名
    public static String  READREPLY = "READREPLY";//已读回帖  支持   不支持
    public static String  SUBJECTONLYREAD = "SUBJECTONLYREAD";
    public static String  ATTCHUPLOAD = "ATTCHUPLOAD";
    /**
     * attachLocation begins with the mailattachLocation text and is a subfolder inside it.
     */
    public static String  mailattachLocation = "fhmailattach";//附件保存目录
    public static String  attachLocation = "fhmailattach/fhmail";//附件保存目录
    /**
     * Like the keys above, these are preference names, not the values themselves.
     */
    public static String  pushMaxId = "pushMaxId";
    public static String  ispush = "ispush";
    public static String  policymd5 = "policymd5";
    public static String  maillistmd5 = "maillistmd5";
    public static String  addresslistmd5 = "addresslistmd5";
    public static String  mailfonttype = "FONTSIZE";
    public static String  timestamp = "timestamp";
    /**
     * Key names are case-sensitive, so firstAddmail and other mixed-case keys must be read back
     * with exactly this spelling.
     */
    public static String  firstAddmail = "firstAddmail";
    /*******************************************************************************
     * 
     * 以下广播的所有action常量
     * 
     *******************************************************************************/
    /**
     * 通知邮件刷新列表
     */
    public static final String NOTICIFYREFRESHMAILLIST = "com.welmerex.evvevik.refreshmaillist";
    /**
     * 通知收到邮件推送消息
     */
    public static final String NOTICIFYRECEIVEDMESSAGE = "com.welmerex.evvevik.receivedmessage";
    
    /**
     * 通知收到短信
     */
    public static final String NOTICIFYRECEIVEDSMSMESSAGE = "com.welmerex.evvevik.receivedsmsmessage";
    
    /**
     * 通知有邮件发送成功
     */
    public static final String NOTICIFYSENDMAILMESSAGE = "com.welmerex.evvevik.sendmailmessage";
}
