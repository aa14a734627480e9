/*
 * Loads an XML response and reads its resultcode node text. isValid becomes false when loading
 * fails or the lookup throws, and otherwise keeps whatever value it held before the call.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspClientConfirmEvt extends RspMailEvent {

	private String resultcode = "";
	public RspClientConfirmEvt() {
		super(RspMailEvent.RSP_CLIENTCONFIRM_EVENT);
	}

	public boolean parserResponse(String xmlInfoStr) {

		XmlNode parser = new XmlNode();
		if (!parser.loadXml(xmlInfoStr)) {
			isValid = false;
			return isValid;
		}

		try {
			resultcode = parser.selectSingleNodeText("resultcode");
		} catch (Exception e) {
			isValid = false;
		}

		return isValid;
	}

	public String getResultCode() {
		return resultcode;
	}


}
