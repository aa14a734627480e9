/*
 * Parses the password-change response and keeps only its result code. When parsing succeeds,
 * isValid is returned unchanged, because only a load failure or exception sets it to false.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspAccountPwdEvt extends RspMailEvent {
	private String resultcode = "";
	
	public RspAccountPwdEvt() {
		super(RspMailEvent.RSP_ACCOUNTPWD_EVENT);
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
