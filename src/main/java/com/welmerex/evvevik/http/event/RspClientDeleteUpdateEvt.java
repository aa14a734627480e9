/*
 * Reads the resultcode node text from an XML response under the RSP_DELETEUPDATE_EVENT type. A
 * load failure or a throwing lookup sets isValid false, while success leaves isValid untouched.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspClientDeleteUpdateEvt extends RspMailEvent {

	private String resultcode = "";

	public RspClientDeleteUpdateEvt() {
		super(RspMailEvent.RSP_DELETEUPDATE_EVENT);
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
