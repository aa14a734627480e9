/*
 * Registers under RSP_DOMAINMNG_EVENT and takes resultcode from an XML response. A load that fails
 * or a lookup that throws marks isValid false, and success does not change it.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspDomainMngEvt extends RspMailEvent {

	private String resultcode = ""; 

	public RspDomainMngEvt() {
		super(RspMailEvent.RSP_DOMAINMNG_EVENT);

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
