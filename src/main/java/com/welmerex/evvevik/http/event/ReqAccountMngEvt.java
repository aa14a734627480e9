/*
 * Builds an account management request. The body carries the account, password, account status,
 * user name and operator flag, all taken from the constructor.
 */
package com.welmerex.evvevik.http.event;

public class ReqAccountMngEvt extends ReqMailEvent
{
	@SuppressWarnings("unused")
	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	private String accountstatus = "";
	private String gusername = "";
	private String goperatorflag = "";
	
	public ReqAccountMngEvt(String version,String account,String password,String paccountstatus,
			String username,String operatorflag)
	{
		super(ReqMailEvent.ACCOUNTMNG_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
		accountstatus = paccountstatus;
		gusername = username;
		goperatorflag = operatorflag;
	}
	
	@Override
	public String getEventXML()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		// The account and user name are wrapped in CDATA. The password, status and operator flag
		// are appended as raw text, so they must not contain XML markup characters.
		sb.append("<account>").append("<![CDATA[").append(gaccount).append("]]>").append("</account>");
		sb.append("<password>").append(gpassword).append("</password>");
		sb.append("<account_status>").append(accountstatus).append("</account_status>");
		sb.append("<user_name>").append("<![CDATA[").append(gusername).append("]]>").append("</user_name>");
		sb.append("<operatorflag>").append(goperatorflag).append("</operatorflag>");
		sb.append("</evvevik>");
		// Kept in xmlContent as well as returned.
		xmlContent = sb.toString();
		return xmlContent;
	}
}
