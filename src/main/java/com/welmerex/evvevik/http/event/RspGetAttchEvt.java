/*
 * Parses an XML response for its resultcode and assigns isValid directly from the load result, so
 * a successful load sets it true and a throwing lookup sets it false. A path passed to setPath is
 * kept for getPath, and the result code stays null until a parse succeeds.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspGetAttchEvt extends RspMailEvent {

	private String mResultCode; 
	public String mFileName;
	private String mPath;
	public String mAttchid;
	public RspGetAttchEvt(){
		super(RspMailEvent.RSP_GETATTCH_EVENT);
	}
	
	@Override
	public boolean parserResponse(String xmlInfoStr) {
		XmlNode parser = new XmlNode();
		isValid = parser.loadXml(xmlInfoStr);
		if (!isValid) {
			return isValid;
		}
		
		try {
			mResultCode = parser.selectSingleNodeText("resultcode");
		} catch (Exception e) {
			isValid = false;
		}

		
		return isValid;
	}
	public String getResultCode() {
		return mResultCode;
	}
	@Override
	public void setPath(String path){
		mPath = path;
	}
	public String getPath(){
		return mPath;
	}
}
