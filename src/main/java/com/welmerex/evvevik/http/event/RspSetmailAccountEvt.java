/*
 * Parses the XML reply to a set-mail-account request into resultcode. isValid is only ever set
 * false here, on unloadable XML or a failed resultcode lookup, so on success the inherited value
 * is returned.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspSetmailAccountEvt extends RspMailEvent{
	private String resultcode = "";
	public RspSetmailAccountEvt()
	{
		super(RspMailEvent.RSP_SETMAILACCOUNT_EVENT);
	}
	
	public boolean parserResponse(String xml){
		XmlNode xmlnode = new XmlNode();
		if(xmlnode.loadXml(xml))
		{
			try{
				resultcode = xmlnode.selectSingleNodeText("resultcode");
			}catch (Exception e) {
				isValid = false;
			}
		}else 
		{
			isValid = false;
		}
		return isValid;
	}
	
	public String getResultCode(){
		return resultcode;
	}
}
