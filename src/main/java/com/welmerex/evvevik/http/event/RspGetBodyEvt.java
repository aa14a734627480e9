/*
 * Reads resultcode from an XML response, marking isValid false on a load failure or a throwing
 * lookup and otherwise leaving it as it was. Separately it holds a path, which is null until
 * setPath is called, and a mail uid given through setMailuid.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspGetBodyEvt extends RspMailEvent {

	private String resultcode = "";
	private String path_ = null;
	
	public String mailuid_ = "";
	
	public int allcount =1;
	
	public RspGetBodyEvt() {
		super(RspMailEvent.RSP_GETBODY_EVENT);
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



	@Override
	public void setPath(String path) {
		path_ = path;
	}
	public String getPath(){
		return path_;
	}
	@Override
	public void setMailuid(String mailuid) {
		mailuid_ = mailuid;
	}

}
