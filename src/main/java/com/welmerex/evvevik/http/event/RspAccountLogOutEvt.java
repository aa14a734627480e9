/*
 * Parses the logout response and keeps only its result code, exposed through getResultCode.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspAccountLogOutEvt extends RspMailEvent{

	private String resultcode = "";
	
	public RspAccountLogOutEvt() {
		super(RspMailEvent.RSP_ACCOUNTLOGOUT_EVENT);
	}
	
	@Override
	public boolean parserResponse(String sxnl) {
		
		XmlNode xmlnode = new XmlNode();
		if (!xmlnode.loadXml(sxnl)) {
			this.isValid = false;
			return this.isValid;
		}
		try {
			resultcode = xmlnode.selectSingleNodeText("resultcode");
		} catch (Exception e) {
			this.isValid = false;
		}
		return this.isValid;
	
		
	}
	
	public String getResultCode() {
        return resultcode;
    }

}
