/*
 * Gathers the shared constants of the contact client: dotted method-name strings, short key
 * strings, numeric result codes, preference and broadcast key names, charset names, a date pattern
 * and time zone, and the server address parts. Most result codes come in pairs, where the error
 * code is the OK code plus one. IP and PORT are mutable and start empty. URL and PHOTOURL are
 * built from them only once, when the class is initialized. The class is abstract and holds only
 * static members, so callers use it by name and cannot instantiate it directly.
 */
package com.welmerex.exmobi.mam.sdk.contact.connect;

public abstract class Constants {
    /**
     * Short key strings. FORMAT_XML, FORMAT_JSON and FORMAT_BIN are the value choices that go with
     * FORMAT.
     */
    public static final String VERSION = "v";
    
    public static final String FORMAT = "format";
    
    public static final String FORMAT_XML = "xml";
 
    public static final String FORMAT_JSON = "json";
    
    public static final String FORMAT_BIN = "bin";
    
    public static final String METHOD = "method";
    
    public static final String TYPE = "type";
    
    /**
     * Method names are dotted strings. Contact-book ones start with mapps.contact,
     * instant-messaging ones with mapps.im, and account ones with mapps.userservice.
     */
    public static final String METHOD_LOGIN = "mapps.userservice.login";
    
    public static final String METHOD_LOGOUT = "mapps.userservice.logout";

    public static final String METHOD_MEMBER_GET = "mapps.contact.member.get";
    
    public static final String METHOD_GROUP_GET = "mapps.contact.group.get";
    
    /**
     * Despite CHECK in its name, the value is the member getchange method, matching
     * METHOD_GROUP_GET_CHANGE below. METHOD_MEMBER_CHECK further down holds the separate check
     * method.
     */
    public static final String METHOD_MEMBER_GET_CHECK = "mapps.contact.member.getchange";
    
    public static final String METHOD_GROUP_GET_CHANGE = "mapps.contact.group.getchange";
    
    public static final String METHOD_MEMBER_GET_SYS_PARAM = "mapps.system.sysparam.get";
    
    public static final String METHOD_WHO_AM_I = "mapps.contact.member.whoami";
    
    public static final String METHOD_SET_MY_GROUP = "mapps.contact.mygroup.setgroup";
    
    public static final String METHOD_MY_GROUP_GET = "mapps.contact.mygroup.get"; 
    
    public static final String METHOD_MY_GROUP_ADD = "mapps.contact.mygroup.add";
    
    public static final String METHOD_MY_GROUP_UPDATE = "mapps.contact.mygroup.update";
    
    public static final String METHOD_MY_GROUP_DELETE = "mapps.contact.mygroup.delete";
    
    public static final String METHOD_MEMBER_CHECK = "mapps.contact.member.check";
    
    public static final String METHOD_PRIVILEGE_GET = "mapps.contact.privilege.get";
    
    /**
     * Two undisturb names: this one ends in .get, and the next is the bare mapps.im.undisturb
     * string.
     */
    public static final String METHOD_MEMBERUNDISTURB_GET = "mapps.im.undisturb.get";
    
    public static final String METHOD_NOTDISTURB_GET = "mapps.im.undisturb";
    
    public static final String METHOD_CHECK_GET = "mapps.contact.update.check";
    
    public static final String METHOD_UPDATEPHOTO="mapps.contact.member.updatearkphoto";
    
    public static final String METHOD_IMGROUP_GET = "mapps.im.group.get";
    
    public static final String METHOD_IMGROUPBYID_GET = "mapps.im.group.querygroupdetail";
    
    public static final String METHOD_IMFREQUENTCONTACTS_GET = "mapps.im.member.getfrequentcontacts";
    
    public static final String METHOD_IMFREQUENTCONTACTS_ADD = "mapps.im.member.addfrequentcontacts";
    
    public static final String METHOD_IMFREQUENTCONTACTS_DELETE = "mapps.im.member.deletefrequentcontacts";
    
    public static final String METHOD_IMGROUP_ADD = "mapps.im.group.creategroup";
    
    public static final String METHOD_IMGROUP_CHANGE = "mapps.im.group.modifygroup";
    
    public static final String METHOD_IMGROUP_DELETE = "mapps.im.group.deletegroup";
    
    public static final String METHOD_IMGROUPMEMBER_INVITE = "mapps.im.group.invitejoingroup";
    
    public static final String METHOD_IMGROUPMEMBER_LOGOUT = "mapps.im.group.logoutgroup";
    
    public static final String METHOD_IMGROUPMEMBER_DELETE = "mapps.im.group.deletegroupmember";
    
    public static final String METHOD_IMGROUPMEMBER_GET = "mapps.im.member.querymember";
    
    public static final String METHOD_GETDB_GET = "mapps.contact.getdb";
    
    public static final String METHOD_GETFIELDATTRS_GET = "mapps.contact.getfieldattrs";
    
    
    /**
     * The ECID constant below is the key string ecid that goes with this feedback method.
     */
    public static final String SEND_FEEDBACK_REQUEST = "mapps.feedback.send";

    public static final String SEND_FEEDBACK_REQUEST_PARAM_ECID = "ecid";
    
    public static final String METHOD_RESETPASSWORD = "mapps.userservice.changepassword";
    
    public static final String METHOD_CHECK_NETWORK = "mapps.client.networkcheck";
    
    public static final String METHOD_ORGANIZATIONLOGO_GET = "mapps.contact.organization.getlogo";
    
    public static final String METHOD_MEMBERPHOTO_GET = "mapps.contact.member.getphoto";
    
    /**
     * Differs from METHOD_UPDATEPHOTO above, whose value ends in updatearkphoto, so the two are
     * distinct method strings.
     */
    public static final String METHOD_MEMBERPHOTO_UPDATE = "mapps.contact.member.updatemyphoto";
    
    public static final String METHOD_UPDATECHECK = "mapps.client.updatecheck";
    
    public static final String METHOD_UPDATE_MYINFO = "mapps.contact.member.updatemyinfo";
    
    /**
     * The two signing method names: hmac and md5.
     */
    public static final String SIGN_METHOD_HMAC = "hmac";
    
    public static final String SIGN_METHOD_MD5 = "md5";
    
    public static final String USERNAME = "username";
    
    public static final String PASSWORD = "password";
    
    public static final String DEVICE_MODEL = "device";
    
    public static final String DEVICE_OS = "os";
    
    public static final String DEVICE_RESOLUTION = "resolution";
    
    public static final String LOGIN_AUTOMATIC = "autologin"; 
    
    /**
     * Result codes start at 1000 and rise by one. For most calls the OK code is even and the
     * matching ERROR code is the next odd number, for example LOGIN_OK 1000 and LOGIN_ERROR 1001.
     * Any new code must avoid values already in use, because Java rejects duplicate case labels in
     * one switch.
     */
    public static final int LOGIN_OK = 1000;
    
    public static final int LOGIN_ERROR = 1001;
    
    public static final int GET_GROUP_OK = 1002;
    
    public static final int GET_GROUP_ERROR = 1003;
    
    public static final int GET_MEMBER_OK = 1004;
    
    public static final int GET_MEMBER_ERROR = 1005;
    
    public static final int CHECK_MEMBER_OK = 1006;
    
    public static final int CHECK_MEMBER_ERROR = 1007;
    
    public static final int GET_CHANGED_MEMBER_OK = 1008;
    
    public static final int GET_CHANGED_MEMBER_ERROR = 1009;
    
    public static final int GET_SYSPARAM_OK = 1010;
    
    public static final int GET_SYSPARAM_ERROR = 1011;
    
    public static final int GET_MY_GROUP_OK = 1012;
    
    public static final int GET_MY_GROUP_ERROR = 1013;
    
    public static final int WHO_AM_I_OK = 1014;
    
    public static final int WHO_AM_I_ERROR = 1015;
    
    public static final int ADD_MY_GROUP_OK = 1016;
    
    public static final int ADD_MY_GROUP_ERROR = 1017;
    
    public static final int UPDATE_MY_GROUP_OK = 1018;
    
    public static final int UPDATE_MY_GROUP_ERROR = 1019;
    
    public static final int DELETE_MY_GROUP_OK = 1020;

    public static final int DELETE_MY_GROUP_ERROR = 1021;
    
    public static final int LOGOUT_OK = 1022;
    
    public static final int LOGOUT_ERROR = 1023;
    
    public static final int FEEDBACK_OK = 1024;
    
    public static final int FEEDBACK_ERROR = 1025;
    
    public static final int CONVERT_ENTERMEMBERS_OK = 1026;
    
    public static final int CONVERT_ENTERMEMBERS_ERROR = 1027;
    
    public static final int GET_ORG_LOGO_OK = 1028;

    public static final int GET_ORG_LOGO_ERROR = 1029;
    
    /**
     * The pairing pauses here: 1030 to 1033 are single change and clear codes, not OK/ERROR pairs,
     * so the pairs resume at 1034 with the photo codes.
     */
    public static final int ENTER_MEMBER_DATA_CHANGED = 1030;
    
    public static final int CLEAR_SEARCH_INPUT = 1031;
    
    public static final int LOCAL_GROUP_DATA_CHANGED = 1032;
    
    public static final int ENTER_GROUP_DATA_CHANGED = 1033;
    
    public static final int GET_MEMBER_PHOTO_OK = 1034;

    public static final int GET_MEMBER_PHOTO_ERROR = 1035;
    
    public static final int UPLOAD_MEMBER_PHOTO_OK = 1036;
    
    public static final int UPLOAD_MEMBER_PHOTO_ERROR = 1037;
    
    public static final int SET_MY_GROUP_OK = 1038;

    public static final int SET_MY_GROUP_ERROR = 1039;
    
    public static final int SET_LOCAL_GROUP_OK = 1040;

    public static final int SET_LOCAL_GROUP_ERROR = 1041;
    
    public static final int UPDATE_MYINFO_OK = 1042;

    public static final int UPDATE_MYINFO_ERROR = 1043;
    
    public static final int CHECK_NETWORK_OK = 1044;

    public static final int CHECK_NETWORK_ERROR = 1045;
    
    public static final int RESET_PASSWORD_OK = 1046;
    
    public static final int RESET_PASSWORD_ERROR = 1047;
    
    /**
     * 1048 to 1051 are HASMORE codes with no matching error code. The group-change pair follows at
     * 1052 and 1053, apart from the member-change pair at 1008 and 1009.
     */
    public static final int GET_CHANGED_MEMBER_HASMORE = 1048;
    
    public static final int GET_CHANGED_GROUP_HASMORE = 1049;
    
    public static final int GET_GROUP_HASMORE = 1050;
 
    public static final int GET_MEMBER_HASMORE = 1051;
    
    public static final int GET_CHANGED_GROUP_OK = 1052;
    
    public static final int GET_CHANGED_GROUP_ERROR = 1053;
    
    public static final int GET_IMFREQUENTCONTACT_OK = 1054;
    
    public static final int GET_IMFREQUENTCONTACT_ERROR = 1055;
    
    public static final int ADD_IMFREQUENTCONTACT_OK = 1056;
    
    public static final int ADD_IMFREQUENTCONTACT_ERROR = 1057;
    
    public static final int DELETE_IMFREQUENTCONTACT_OK = 1058;
    
    public static final int DELETE_IMFREQUENTCONTACT_ERROR = 1059;
    
    public static final int GET_IMGROUP_OK = 1060;
    
    public static final int GET_IMGROUP_ERROR = 1061;
    
    public static final int ADD_IMGROUP_OK = 1062;
    
    public static final int ADD_IMGROUP_ERROR = 1063;
    
    public static final int CHANGE_IMGROUP_OK = 1064;
    
    public static final int CHANGE_IMGROUP_ERROR = 1065;
    
    public static final int DELETE_IMGROUP_OK = 1066;
    
    public static final int DELETE_IMGROUP_ERROR = 1067;
    
    public static final int INVITE_IMGROUPMEMBER_OK = 1068;
    
    public static final int INVITE_IMGROUPMEMBER_ERROR = 1069;
    
    public static final int LOGOUT_IMGROUPMEMBER_OK = 1070;
    
    public static final int LOGOUT_IMGROUPMEMBER_ERROR = 1071;
    
    public static final int DELETE_IMGROUPMEMBER_OK = 1072;
    
    public static final int DELETE_IMGROUPMEMBER_ERROR = 1073;
    
    public static final int QUERY_IMGROUPMEMBER_OK = 1074;
    
    public static final int QUERY_IMGROUPMEMBER_ERROR = 1075;

    public static final int UPDATEPHOTO_OK = 1076;
   
    public static final int UPDATEPHOTO_ERROR = 1077;
    
    public static final int DOWNLOADCONTACTDB_OK = 1078;
    
    public static final int DOWNLOADCONTACTDB_ERROR = 1079;
    
    public static final int GET_IMGROUPBYID_OK = 1080;
    
    public static final int GET_IMGROUPBYID_ERROR = 1081;
    
    public static final int NOTDISTURB_OK = 1082;    
    
    public static final int NOTDISTURB_ERROR = 1083;
    
    public static final int GET_UNTDISTURB_OK = 1084;
  
    public static final int GET_UNTDISTURB_ERROR = 1085;

    public static final int GET_FIELDATTRS_OK = 1086;
    
    public static final int GET_FIELDATTRS_ERROR = 1087;
    
    public static final int GET_PRIVILEGE_OK = 1088;
    
    public static final int GET_PRIVILEGE_ERROR = 1089;
    
    public static final int GET_CHECK_OK = 1090;
    
    public static final int GET_CHECK_ERROR = 1091;
    
    /**
     * 3001 lies outside both the 1000-range result codes and the 2000-range change codes further
     * down.
     */
    public static final int SET_WIRELESS_CODE = 3001;

	public static final String SHOWGUIDE = "showguide";
    
    /**
     * Each value is the lower-case constant name with its underscores removed, for example
     * MY_GROUP_VERSION becomes mygroupversion.
     */
    public final static String MEMBER_VERSION = "memberversion";

    public final static String UPDATE_MEMBER_VERSION = "updatememberversion";

    public final static String NEW_MEMBER_VERSION = "newmemberversion";

    public final static String DELETE_MEMBER_VERSION = "deletememberversion";
    
    public final static String GROUP_VERSION = "groupversion";
 
    public final static String MY_GROUP_VERSION = "mygroupversion";
    
    /**
     * Charset names in the form String.getBytes(String) and new String(byte[], String) accept.
     */
    public final static String CHARSET_UTF8 = "UTF-8";
    
    public final static String CHARSET_GBK = "GBK";
    
    public final static String SDK_VERSION = "1.0";

    public final static String AESSEED = "AESSEED_16_CHARS";
    
    /**
     * HH gives a 24-hour clock, matching the pattern Log.debugMessage2 passes to
     * DateUtil.formatDate. GMT+8 is a fixed offset eight hours ahead of UTC and has no daylight
     * saving.
     */
    public final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public final static String DATE_TIMEZONE = "GMT+8";
    
    /**
     * IP and PORT are public and not final, so they can be assigned at run time.
     */
    public static String IP = "";

    public static String PORT = "";

    /**
     * The key strings ip and port. SERVER_IP and SERVER_PORT further down hold different strings,
     * serverip and server_port.
     */
    public static String IP_KEY = "ip";

    public static String PORT_KEY = "port";
    
    /**
     * Concatenated once, from whatever IP and PORT hold when Constants is first initialized. Later
     * assignments to IP or PORT do not change URL or PHOTOURL, so those two must be reassigned
     * themselves to use new values. Both use https and the /mos prefix; URL ends in /api and
     * PHOTOURL in /files.
     */
    public static String URL = "https://" + Constants.IP + ":"+ Constants.PORT + "/mos/api";
    
    public static String PHOTOURL = "https://" + Constants.IP + ":"+ Constants.PORT + "/mos/files";
    
    /**
     * Holds 1007, the same value as CHECK_MEMBER_ERROR, so the two cannot be told apart by value
     * and cannot both be case labels in one switch.
     */
    public static final int CONTACT_SERVER_RESPONSE_FORBIDDEN_REQUEST = 1007;
    
    public static final String ORGLOGO="organizationlogo";
    
    /**
     * One comma-separated string of lower-case field names, some with underscores such as
     * member_id and group_id. It has no spaces, so splitting on commas needs no trimming.
     */
    public static final String ENTER_MEMBER_ALL_FEILDS_LOWER_CASE="member_id,sn,givenname,cn,pinyin,nickname,sex,birthday,photo,description,physicaldeliveryofficename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,mail,othermail,qq,msn,wwwhomepage,postaladdress,postalcode,directreports_id,title,info,sequ,group_id,photo_sign,ipphone,t9pinyin,managers,submembers,open_flag,phone_open,photo_open,streetaddress,photo,imaccount,username";
  
    /**
     * 2000 and 2001 form a range separate from the 1000-range result codes.
     */
    public static final int SYS_GROUP_DATA_CHANGED = 2000;
    
    public static final int SYS_CONTACTS_DATA_CHANGED = 2001;
    
    /**
     * Each value from here to the end is the lower-case constant name, except three. SERVER_IP is
     * serverip, SESSIONID is sessionId and BROADCAST_REFRESH_ENTER_LOGO is refresh_enter_logo.
     */
    public static final String ENABLE_SYSTEM_CONTACTS_OBSERVER = "enable_system_contacts_observer";
    
    public static final String CONTACT_LOGIN_ENTERID = "contact_login_enterid";
    
    public static final String SERVER_IP = "serverip";
 
    public static final String SERVER_PORT = "server_port";
    
    public static final String SESSIONID = "sessionId"; 
    
    public static final String CONTACTS_DATABASE_DELETED = "contacts_database_deleted";
    
    public static final String BROADCAST_REFRESH_LICENSE_MODULES = "broadcast_refresh_license_modules";
    
    public static final String PREFERENCE_IS_PUSH_SERVICE_OPEN = "preference_is_push_service_open";
    
    public static final String PREFERENCE_UPDATE_PRELOAD_LOCALEDATA = "preference_update_preload_localedata";
    
    public static final String PREFERENCE_CREATE_SHORTCUT = "preference_create_shortcut";

    public static final String LAST_REFRESH_GROUP_FROM_SYSTEM = "last_refresh_group_from_system";
    
    /**
     * 存储上一次程序刷新联系人到本地的时间（程序存入）
     */
    public static final String LAST_REFRESH_CONTACTS_FROM_SYSTEM = "last_refresh_contacts_from_system";
    
    /**
     * 存储上一次程序刷新通话记录到本地的时间（程序存入）
     */
    public static final String LAST_REFRESH_CALLLOG_FROM_SYSTEM = "last_refresh_calllog_from_system";
    
    /**
     * 设置 - 控制拨号盘显示SIM卡标识
     */
    public static final String SETTING_CONTACT_DISPALY_SIM_ON = "setting_contact_dispaly_sim_on";
    
    /**
     * 设置 - 控制拨号盘显示手机号
     */
    public static final String SETTING_CONTACT_DISPALY_NUMBER_ON = "setting_contact_dispaly_number_on";
    
    /**
     * 设置 - 控制拨号盘显示联系人头像
     */
    public static final String SETTING_CONTACT_DISPALY_PHOTO_ON = "setting_contact_dispaly_photo_on";
    
    /**
     * 设置 - 控制拨号盘拨号提示音
     */
    public static final String SETTING_DIALER_SOUND_ON = "setting_dialer_sound_on";
    
    /**
     * 设置 - 控制拨号盘震动
     */
    public static final String SETTING_DIALER_VIBRATE_ON = "setting_dialer_vibrate_on";
    
    /**
     * This key follows the setting_..._on form of the dial-pad settings above.
     */
    public static final String SETTING_DIALER_OPEN_ON = "setting_dialer_open_on";

    /**
     * The innner spelling here, like dispaly above, appears in both the name and the value. Stored
     * entries are found by the value, so changing the string would stop lookups of entries already
     * saved under it.
     */
    public static final String RESET_INNNER_GUIDE="reset_innner_guide";
    
    public static final String INNNER_GUIDE_CONTACTS="innner_guide_contacts";
    
    public static final String INNNER_GUIDE_DETAIL="innner_guide_detail";
    
    /**
     * 用于启动邮箱Activity的广播
     */
    public static final String BROADCAST_GOTO_EVVEVIK_MAIN_ACTIVITY = "broadcast_goto_evvevik_main_activity";

    /**
     * Broadcast action strings must match exactly between sender and receiver, so these values
     * cannot change on one side only.
     */
    public static final String BROADCAST_ON_ACTIVITY_RESULT = "broadcast_on_activity_result";

    public static final String BROADCAST_REFRESH_ENTER_LOGO = "refresh_enter_logo";
    
    /**
     * The key string availability; the broadcast below carries the same word in its longer name.
     */
    public static final String AVAILABILITY = "availability";
    
    public static final String BROADCAST_ON_EVVEVIK_AVAILABILITY_CHANGED = "broadcast_on_evvevik_availability_changed";
    
}
