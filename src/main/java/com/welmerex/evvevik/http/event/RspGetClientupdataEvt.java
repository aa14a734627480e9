/*
 * Extracts resultcode from an XML response and keeps a path set through setPath, which is null
 * until then. A failed load or a throwing lookup sets isValid false, and success leaves it
 * unchanged.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspGetClientupdataEvt extends RspMailEvent{
private String resultcode = "";
	
	private String path_ = null;
	
	public RspGetClientupdataEvt() {
		super(RspMailEvent.RSP_GETCLIENTUPDATE_EVENT);
	}

	@Override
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

	@Override
	public void setPath(String path) {
		path_ = path;
	}
	public String getPath(){
		return path_;
	}
	
}
