/*
 * Loads an XML response and copies four node texts, resultcode, policymd5, maillistmd5 and
 * addresslistmd5, into fields. It sets the inherited isValid flag true unless loading fails or a
 * lookup throws. After a throw, the later fields keep their earlier values.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspCheckIpEvt extends RspAccountAuthEvt {
	private String resultcode = ""; // 结果

	public String policymd5 = "";
	public String maillistmd5 = "";
	public String addresslistmd5 = "";

	public RspCheckIpEvt() {
		cmdType = 0;
	}

	public boolean parserResponse(String xmlInfoStr) {
		XmlNode parser = new XmlNode();
		if (!parser.loadXml(xmlInfoStr)) {
			isValid = false;
			return isValid;
		}

		isValid = true;
		try {
			resultcode = parser.selectSingleNodeText("resultcode");
			policymd5 = parser.selectSingleNodeText("policymd5");
			maillistmd5 = parser.selectSingleNodeText("maillistmd5");
			addresslistmd5 = parser.selectSingleNodeText("addresslistmd5");
		} catch (Exception e) {
			isValid = false;
		}

		return isValid;
	}

	public String getResultCode() {
		return resultcode;
	}

}
