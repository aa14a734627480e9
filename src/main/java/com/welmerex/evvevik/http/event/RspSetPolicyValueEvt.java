/*
 * Parses the XML reply to a set-policy-value request, keeping its resultcode text for
 * getResultCode. XML that will not load, or a failed lookup, sets the inherited isValid false; on
 * success isValid is left as it was.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspSetPolicyValueEvt extends RspMailEvent {
	private String resultcode = "";
	public RspSetPolicyValueEvt()
	{
		super(RspMailEvent.RSP_SETPOLICYVALUE_EVENT);
	}
	
	public boolean parserResponse(String xml){
		XmlNode xmlnode = new XmlNode();
		
		if (xmlnode.loadXml(xml)) {
			try{
				this.resultcode = xmlnode.selectSingleNodeText("resultcode");
			}catch (Exception e) {
				isValid = false;
			}
		}else{
			isValid = false;
		}
		return isValid;
	}
	
	
	public String getResultCode(){
		return resultcode;
	}
}
