/*
 * Parses an XML response in a way that depends on the inherited pms_exception string. The results
 * land in public fields that have no getters. isValid turns false on a load failure or a throwing
 * lookup, and otherwise stays as it was before the call.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspGetClientinfoEvt extends RspMailEvent {

	public String resultcode = ""; 
	public String version_ = "";
	public String clientidentified = "";
	
	public RspGetClientinfoEvt() {
		super(RspMailEvent.RSP_GETCLIENTINFO_EVENT);
	}

	public boolean parserResponse(String xmlInfoStr) {

		// When pms_exception equals "1", ignoring case, only resultcode is read, so version_ and
		// clientidentified stay empty strings.
		if("1".equalsIgnoreCase(pms_exception)){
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
		}else{
			XmlNode parser = new XmlNode();
			if (!parser.loadXml(xmlInfoStr)) {
				isValid = false;
				return isValid;
			}

			try {
				resultcode = parser.selectSingleNodeText("resultcode");
				version_ = parser.selectSingleNodeText("version");
				clientidentified = parser.selectSingleNodeText("clientIdentified");
			} catch (Exception e) {
				isValid = false;
			}
		}
		
		
		return isValid;
	}
	
}
