/*
 * Reads the attchid element from the XML reply to a set-mail-body request, exposed by getAttchID.
 * Unloadable XML or a failed lookup marks the inherited isValid false; otherwise it passes through
 * unchanged.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspSetmailBodyEvt extends RspMailEvent{
	private String  attchid = "";
	
	public RspSetmailBodyEvt(){
		super(RspMailEvent.RSP_SETMAILBODY_EVENT);
	}
	
	public boolean parserResponse(String xml){
		XmlNode xmlnode = new XmlNode();
		
		if(xmlnode.loadXml(xml)){
			try{
				this.attchid = xmlnode.selectSingleNodeText("attchid");
			}catch (Exception e) {
				isValid = false;
			}
		}else{
			isValid = false;
		}
		return isValid;
	}
	
	public String getAttchID() {
		return attchid;
	}
}
