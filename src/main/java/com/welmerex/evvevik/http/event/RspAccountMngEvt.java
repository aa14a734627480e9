/*
 * Parses the account-management response and keeps only its result code. When parsing succeeds,
 * isValid is returned as it was, because only failures set it to false.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspAccountMngEvt extends RspMailEvent {
	private String resultcode = "";
	
	public RspAccountMngEvt() {
		super(RspMailEvent.RSP_ACCOUNTMNG_EVENT);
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
