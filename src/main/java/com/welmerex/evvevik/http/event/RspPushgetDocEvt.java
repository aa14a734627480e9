/*
 * Reads resultcode and msg from a push document response. It sets isValid to true on success and
 * to false when the XML does not load or reading throws.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspPushgetDocEvt extends RspMailEvent {
	
	public String resultcode="";
	public String msg="";
	
	public RspPushgetDocEvt() {
		super(RSP_GETPUSHDOC_EVENT);
	}
	
	 public boolean parserResponse(String xml){
		XmlNode xmlnode = new XmlNode();
		if(!xmlnode.loadXml(xml)){
			isValid=false;
			return isValid;
		}
		try {
			resultcode = xmlnode.selectSingleNodeText("resultcode");
			msg = xmlnode.selectSingleNodeText("msg");
			isValid = true;
		} catch (Exception e) {
			isValid =false;
			
			
		}   
		return isValid;
	 }
}
