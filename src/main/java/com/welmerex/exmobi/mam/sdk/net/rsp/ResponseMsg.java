/*
 * Base type for command replies. It carries the message number naming the command, the resultcode
 * and resultmessage strings that a subclass's init fills from the HttpResponse, flags for network
 * and internal errors, and an error code. Subclasses set their msgno in the constructor, implement
 * init, and usually override isOK, which here always returns true. The int constants are the
 * message numbers: a decimal range from 1000 to 1067 and a group written in hex.
 */
package com.welmerex.exmobi.mam.sdk.net.rsp;

import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public abstract class ResponseMsg {
    
	public  static final int COMMON_MSGNO = 8888;//基础库返回的消息号
    /**
     * 消息号获取方法 <br />
     * 每个消息的唯一标识
     * 
     * @return 返回消息号
     */
    public int getMsgno() {
        return msgno;
    }

    public void setMsgno(int msgno) {
        this.msgno = msgno;
    }

    /**
     * 处理结果是否正确
     * 
     * @return
     */
    public boolean isOK() {
        // Default success when a subclass does not override it; each subclass shown redefines it
        // as a resultcode comparison.
        return true;
    }

    /**
     * 消息处理结果码
     */
    protected String resultcode = "";

    /**
     * 消息处理结果信息
     */
    protected String resultmessage = "";

    /**
     * Set by subclass constructors to one of the command constants below, for example 1001 for
     * login.
     */
    protected int msgno;

    /**
     * Starts false and changes only through setNetError.
     */
    protected boolean isNetError = false;

    protected boolean isInteralError = false;

    /**
     * Meaningful only while isInteralError is true; setInteralError(false) clears the flag but
     * keeps the old number.
     */
    protected int interalErrorNo;

	/**
	 * Collects all headers into a map keyed by name. With repeated names the later header
	 * overwrites the earlier one, and a null response gives an empty map rather than null.
	 */
	protected HashMap<String, String> getHttpReponseHead(HttpResponse response) {
        HashMap<String, String> hm = new HashMap<String, String>();
        if(response != null){
            Header[] headers = response.getAllHeaders();
            for (int i = 0; i < headers.length; i++) {
                hm.put(headers[i].getName(), headers[i].getValue());
            }
        }
        return hm;
    }

    /**
     * Called with the HTTP response of one reply; the subclasses shown first call their base init
     * and then read the parsed fields.
     */
    public abstract void init(HttpResponse httpresponse);

    /**
     * 网络错误结果判断
     * 
     * @return
     */
    public boolean isNetError() {
        return isNetError;
    }

    public void setNetError(boolean isNetError) {
        this.isNetError = isNetError;
    }

    public int getInteralErrorNo() {
        return interalErrorNo;
    }

    public void setInteralErrorNo(int interalErrorNo) {
        // Recording a number also raises the internal-error flag, so a separate
        // setInteralError(true) is not needed.
        this.isInteralError = true;
        this.interalErrorNo = interalErrorNo;
    }
    
    public static final int DEFAULTERRCODE = 11001;
    /**
     * Holds DEFAULTERRCODE (11001) until setErrCode changes it; nothing in this class resets it.
     */
    protected int errCode = DEFAULTERRCODE;

    public void setErrCode(int code) {
        this.errCode = code;
    }

    public int getErrCode() {
        return this.errCode;
    }

    /**
     * 消息处理是否由于发生异常而结束
     * 
     * @return
     */
    public boolean isInteralError() {
        return isInteralError;
    }

    public void setInteralError(boolean isInteralError) {
        this.isInteralError = isInteralError;
    }

    public String getResultcode() {
        return resultcode;
    }

    public void setResultcode(String resultcode) {
        this.resultcode = resultcode;
    }

    public String getResultmessage() {
        return resultmessage;
    }

    public void setResultmessage(String resultmessage) {
        this.resultmessage = resultmessage;
    }

    /**
     * 命令符号定义
     */
    public static final int GetModuelNumRsp = 1056;

    // 获取最新文档列表
    public static final int CMD_GetLATESTFILE_RSP = 1057;

    // 文档相关接口
    public static final int CMD_DocumentSearchlist = 1059;
    /**
     * The decimal commands are not declared in numeric order and leave gaps, for example 1024,
     * 1030 and 1047 to 1055.
     */
    public static final int CMD_GetDocumentlist = 1058;
    public static final int CMD_GetFolderlist = 1060;
    public static final int CMD_DocumentsOperator = 1061;
    public static final int CMD_GetDocDownloadUrlOrPreviewUrl = 1062;
    public static final int CMD_GetSharedFileDetail = 1063;
    public static final int CMD_VisibleUserSearch = 1064;
    public static final int CMD_CreateShareLink = 1065;
    public static final int CMD_SaveShareFiles = 1066;
    
    //用户属性查询接口
    public static final int Command_GetUserAttribute = 1067;

    // 通用登录组
    public static final int Command_Emp_CheckOrg = 1000;
    public static final int Command_Emp_Login = 1001;
    public static final int Command_Emp_GetApplist = 1002;
    public static final int Command_Emp_GetAppUpdatelist = 1003;
    public static final int Command_Emp_CheckFirstReq = 1004;
    public static final int Command_Emp_CheckUserReq = 1005;
    public static final int Command_Emp_CheckPasswordReq = 1006;
    public static final int Command_Emp_UserReq = 1007;
    public static final int Command_Emp_RegisterDevice = 1008;
    // 应用中心组
    public static final int Command_Emp_Download = 1009;// 应用下载
    public static final int Command_Emp_CheckAppInfo = 1010;
    public static final int Command_Emp_APPUNINSTALLREPORT = 1011;// 应用卸载上报
    public static final int Command_Emp_GetAppCategorylist = 1012;// 应用类别获取
    public static final int Command_Emp_Logout = 1013;// 注销
    public static final int Command_Emp_LogUpLoad = 1014;// 日志上传
    // 应用评价
    public static final int Command_Emp_AppEvaluation = 1015;
    public static final int Command_Emp_GetAppEvaluation = 1016;
    // 升级下载最新包
    public static final int Command_Emp_GetLatestClient = 1017;
    public static final int Command_Emp_DownloadClient = 1018;
    // 意见上报
    public static final int Command_Emp_ProposaReport = 1019;
    // app更新上报
    public static final int Command_Emp_APPUPDATEREPORT = 1020;	//更新上报
    public static final int Command_Emp_HandsetUnbinding = 1021;//取消绑定
    public static final int Command_Emp_ModifyPassword  = 1022;//修改密码
	
    public static final int Command_Emp_Error_LogUpLoad  = 1023;//错误日志上传
    
    // 文档中心
    public static final int Command_Emp_GetFilelist = 1025;
    public static final int Command_Emp_GetFileCategorylist = 1026;
    public static final int Command_Emp_CLIENTUPDATEREPORT = 1027;
    public static final int Command_Emp_GETAPPDOWNLOADURL = 1028;
    public static final int Command_Emp_ModifyFavicon = 1029;
    public static final int Command_Emp_SetPushTime = 1032;	//Push时间设置
    
    //信息接收
    public static final int Command_Emp_GetMessageList = 1031;//获取消息列表命令
    
 // 位置上报
 	public static final int Command_Emp_LocationReport = 1033;
 	// 数据权限
 	public static final int Command_Emp_DataAuth = 1034;
 	
 	public static final int Command_Emp_GETAPPDOWNLOADURLFORPUSH = 1035;	//推送消息应用下载
 	public static final int Command_Emp_GetAppListForKeyword = 1036;		//关键字查询应用列表命令
 	public static final int Command_Emp_GetAppListByCategory  = 1037;		//类别查询应用列表命令
 	
 	public static final int Command_Emp_LogFileUpLoad  = 1038;//日志文件上传命令
 	
 	//作息宝
 	public static final int Command_Emp_GetAssistLogs = 1039;
 	
 	//cms相关
 	public static final int Command_Emp_GetContent =1040; //请求文章详情
 	public static final int Command_Emp_GetBookMarkList=1041;//请求文章收藏列表
 	public static final int Command_Emp_GetDetail=1042;// 获取新闻详情
 	public static final int Command_Emp_GetProposalList=1043;//获取意见反馈列表
 	public static final int Command_Emp_GetProposal=1044;  //获得意见反馈
 	public static final int Command_Emp_DelProposal =1045;   //删除意见反馈消息
 	public static final int Command_Emp_ChannelAttention =1046;             //取消/添加通道标注信息
 	
	//访客通
	public static final int CMD_CHECKEVENTS       = 0x040012;
	public static final int CMD_CHECKEVENTINFO    = 0x040013;
	public static final int CMD_GETEVENTLIST      = 0x040014;
	public static final int CMD_CHECKAPPINFO_M    = 0x030010;
	public static final int CMD_GETDEVICEINFO	 =  0x040020;
	public static final int CMD_GETUSERINFO		 = 0x040010;
	public static final int CMD_GETVCARDINFO 	 = 0x040011;
	
	public static final int CMD_GETAPPDETAIL = 0x003001;
}
