/*
 * Parses the XML reply to a push-server unregistration into the public resultcode and msg fields.
 * Unlike the sibling responses, it sets isValid true on success, so a reused instance can recover
 * from an earlier failure.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspUnregPushEvt extends RspMailEvent {

	public String resultcode = "";
	public String msg = "";
	public RspUnregPushEvt()
	{
		super(RspMailEvent.RSP_UNREGPUSHSERVER_EVENT);
	}

	@Override
	public boolean parserResponse(String xml) {
		XmlNode xmlnode = new XmlNode();
		if(xmlnode.loadXml(xml))
		{
			try{
				resultcode = xmlnode.selectSingleNodeText("resultcode");
				msg = xmlnode.selectSingleNodeText("msg");
				isValid = true;
			}catch (Exception e) {
				isValid = false;
			}
		}else 
		{
			isValid = false;
		}
		return isValid;
	}
}
