/*
 * Base type for the request events in this package. It holds a numeric command code, shared XML
 * constants and the last generated XML string. Subclasses pass their code to the constructor and
 * override getEventXML to build the body, usually storing it in xmlContent. Callers use getCmdType
 * to tell requests apart, and may call getFileEntity, which returns null unless a subclass
 * overrides it.
 */
package com.welmerex.evvevik.http.event;

import org.apache.http.entity.FileEntity;

public class ReqMailEvent
{
	/**
	 * Codes are distinct but not declared in numeric order: GETATTCH_EVENT takes the value 6,
	 * which is otherwise unassigned, and is declared after the rest.
	 */
	public static final int TEST_EVENT          = 0;
	public static final int ACCOUNTAUTH_EVENT   = 1;
	public static final int ACCOUNTPWD_EVENT    = 2;
	public static final int GETMAILHEAD_EVENT   = 3;
	public static final int CLIENTCONFIRM_EVENT = 4;
	public static final int GETBODY_EVENT       = 5;
	public static final int PREVIEW_EVENT       = 7;

	public static final int SETMAILBODY_EVENT   = 8;
	public static final int SETMAILHEAD_EVENT   = 9;

	public static final int ADDMAILACCOUNT_EVENT   = 10;
	public static final int DELMAILACCOUNT_EVENT   = 11;
	public static final int SETMAILACCOUNT_EVENT   = 12;
	public static final int GETMAILACCOUNT_EVENT   = 13;
	public static final int GETPOLICYVALUE_EVENT   = 14;

	public static final int SETPOLICYVALUE_EVENT   = 15;

	public static final int ACCOUNTMNG_EVENT = 16;
	
	public static final int MAILACCOUNTMNG_EVENT = 17;
	public static final int DOMAINMNG_EVENT      = 18;

	public static final int REGPUSHSERVER_EVENT  = 19;
	public static final int POLLTOPUSHSERVER_EVENT  = 20;
	public static final int GETPUSHLIST_EVENT = 21 ;
	public static final int GETPUSHDOC_EVENT = 22;
	public static final int UNREGPUSHSERVER_EVENT  = 23;
	public static final int NOTIFYPUSHSTATUS_EVENT = 24;
	public static final int ACCOUNTLOGOUT_EVENT = 25;
	public static final int GETCLIENTINFO_EVENT = 26;
	public static final int GETCLIENTUPDATE_EVENT = 27;
	public static final int SYNCADDRESS_EVENT = 28;
	public static final int GETMAILDOMAIN   = 29;
	
	public static final int DELETEUPDATE_EVENT = 30;
	public static final int GETMAILEXT_EVENT = 31;
	
	public static final int NOTIFYLOGINBOMB_EVENT = 32;
	
	public static final int GETATTCH_EVENT = 6;
	
	/**
	 * Matches the version attribute that the subclasses write literally into their root element.
	 */
	public static final String SERVERXMLVERSION = "V1.1";
	protected static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>";
	
	public String downloadpath = "";
	protected int    cmdType    = TEST_EVENT;
	protected String xmlContent = "";

	public ReqMailEvent(int type)
	{
		this.cmdType = type;

		xmlContent = "";
	}

	public int getCmdType()
	{
		return cmdType;
	}

	/**
	 * Returns whatever xmlContent holds, which is an empty string until a subclass builds and
	 * stores one.
	 */
	public String getEventXML()
	{
		return xmlContent;
	}
	
	/**
	 * Null means the request has no file body to upload.
	 */
	public FileEntity getFileEntity(){
		return null;
	}

}
