/*
 * Parses the XML reply to a set-mail-head request into the mail uid, the resultcode, and the
 * limittime and replytime attributes of limitmail entries under mailext. Any exception during the
 * lookups, or XML that will not load, sets the inherited isValid false, and parserResponse returns
 * that flag.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

public class RspSetmailHeadEvt extends RspMailEvent{
	private String mailuid_ = "";
	private String resultcode = "";
	private String timelimitstring = "";
	private String reverttimestring = "";

	public String getTimelimitstring() {
		return timelimitstring;
	}

	public String getReverttimestring() {
		return reverttimestring;
	}

	public String getResultcode() {
		return resultcode;
	}
	
	public RspSetmailHeadEvt(){
		super(RspMailEvent.RSP_SETMAILHEAD_EVENT);
	}
	
	public boolean parserResponse(String xml){
		XmlNode xmlnode = new XmlNode();
		
		if(xmlnode.loadXml(xml)){
			try{
				mailuid_ = xmlnode.selectSingleNodeText("mailuid");
				resultcode = xmlnode.selectSingleNodeText("resultcode");

				XmlNode node = xmlnode.selectSingleNode("mailext");
				if (null != node) {
					XmlNodeList nodelist = node.selectChildNodes("limitmail");
					int dataCount = nodelist.count();
					// Each limitmail entry overwrites both strings, so the last one wins: with two
					// entries, the second one's limittime and replytime are kept. With no mailext
					// node both stay empty.
					for (int i = 0; i < dataCount; i++) {
						XmlNode node_ = nodelist.get(i);
						if (null != node_) {
							String limittime = node_.getAttribute("limittime");
							String replytime = node_.getAttribute("replytime");
							timelimitstring = limittime;
							reverttimestring = replytime;
						}
					}
				}


			}catch (Exception e) {
				isValid = false;
			}
		}else{
			isValid = false;
		}
		return isValid;
	}
	public String getMailUid(){
		return mailuid_;
	}
}
