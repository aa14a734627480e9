/*
 * Base type for parsed server responses. It holds the command-type code chosen by each subclass
 * constructor, a validity flag that parsing clears on failure, and result fields shared by every
 * response. Its own parserResponse marks the event invalid, so each subclass overrides it.
 * setPath, setMailuid, setPreviewKey and setPreviewParams do nothing here; RspPreviewEvt fills
 * setPath, setPreviewKey and setPreviewParams.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.store.SentMessageInfo;

public class RspMailEvent {
    /**
     * Codes run from 201 to 232. RspPollEvt and RspPushlistEvt both pass RSP_GETPUSHLIST_EVENT
     * (221), so getCmdType alone does not tell those two apart.
     */
    public static final int RSP_ACCOUNTAUTH_EVENT          = 201;
    public static final int RSP_ACCOUNTPWD_EVENT           = 202;
    public static final int RSP_GETMAILHEAD_EVENT            = 203;
    public static final int RSP_CLIENTCONFIRM_EVENT       = 204;
    public static final int RSP_GETBODY_EVENT              = 205;
    public static final int RSP_GETATTCH_EVENT             = 206;
    public static final int RSP_PREVIEW_EVENT         = 207;
    public static final int RSP_SETMAILBODY_EVENT          = 208;
    public static final int RSP_SETMAILHEAD_EVENT          = 209;
    public static final int RSP_ADDMAILACCOUNT_EVENT       = 210;
    public static final int RSP_DELMAILACCOUNT_EVENT       = 211;
    public static final int RSP_SETMAILACCOUNT_EVENT       = 212;
    public static final int RSP_GETMAILACCOUNT_EVENT       = 213;
    public static final int RSP_GETPOLICYVALUE_EVENT       = 214;
    public static final int RSP_SETPOLICYVALUE_EVENT       = 215;
    public static final int RSP_ACCOUNTMNG_EVENT           = 216;
    public static final int RSP_MAILACCOUNTMNG_EVENT       = 217;
    public static final int RSP_DOMAINMNG_EVENT            = 218;
    public static final int RSP_REGPUSHSERVER_EVENT        = 219;
    public static final int RSP_POLLTOPUSHSERVER_EVENT     = 220;
    public static final int RSP_GETPUSHLIST_EVENT     = 221;
    public static final int RSP_GETPUSHDOC_EVENT     = 222;
    public static final int RSP_UNREGPUSHSERVER_EVENT   = 223;
    public static final int RSP_NOTOFYPUSHSTATUS_EVENT   = 224;
    public static final int RSP_ACCOUNTLOGOUT_EVENT      = 225;
    public static final int RSP_GETCLIENTINFO_EVENT      = 226;
    public static final int RSP_GETCLIENTUPDATE_EVENT      = 227;
    public static final int RSP_SYNCADDRESS_EVENT = 228;    
    public static final int RSP_GETMAILDOMAIN_EVENT = 229;
    public static final int RSP_DELETEUPDATE_EVENT = 230;
    public static final int RSP_GETMAILEXT_EVENT = 231;
    public static final int RSP_NOTIFYLOGINBOMB_EVENT = 232;
    
    public SentMessageInfo messageInfo;
	/**
	 * Starts true. Several parsers only ever set it to false, so they report success by leaving
	 * this start value untouched, and a false from an earlier failure stays unless setisValid is
	 * called.
	 */
	protected boolean isValid= true;
    public long id_;
    public int result = -1;
    public String detail;
    /**
     * Compared with "1" by RspGetmialdomainEvt to choose its error-only parsing branch.
     */
    public String pms_exception="";
    protected int cmdType;
    public String accountid="";
    public int statuscode;
    /**
     * cmdType is fixed here; there is no setter.
     */
    public RspMailEvent(int type) {
        cmdType = type;
    }

    public int getCmdType(){
        return cmdType;
    }
    public void setisValid(boolean isValid)
    {
        this.isValid = isValid;
    }
    public void setPath(String value){
    }
    public void setMailuid(String mailuid){
    }
    
    
	/**
	 * Subclasses that do not override this always report an invalid result.
	 */
	public boolean parserResponse(String xml){
    	this.isValid=false;
        return isValid;
    }
	
    /**
     * A null message leaves the previous detail in place.
     */
    public void setDetailMsg(String msg) 
    {
        if(msg!=null)
        {
            this.detail = msg;
        }
    }
    
    public boolean isValidResult()
    {
        return isValid;
    }

	/**
	 * No-op here; RspPreviewEvt overrides it to store the attachment key.
	 */
	public void setPreviewKey(String attchid, String attchname, String md5) {
	}
	
	public void setPreviewParams(String type, String identifier, String filepath,
            String preidentifier, String prefilepath, int position, String returntype) {
    }
}
