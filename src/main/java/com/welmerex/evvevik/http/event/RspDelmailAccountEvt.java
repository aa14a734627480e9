/*
 * Registers under RSP_DELMAILACCOUNT_EVENT and pulls resultcode out of an XML response. isValid is
 * cleared on a failed load or a throwing lookup, and is otherwise left as it stood.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspDelmailAccountEvt extends RspMailEvent {

	private String resultcode = "";
	public RspDelmailAccountEvt() {
		super(RspMailEvent.RSP_DELMAILACCOUNT_EVENT);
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
