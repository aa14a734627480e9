/*
 * Parses a push registration response. It reads resultcode and msg, and from the pushtype node its
 * default attribute and the text of each non-blank type child, kept in document order in infoList.
 * The pushtype field is not assigned by this parser.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;

public class RspRegPushEvt extends RspMailEvent {
	public String resultcode="";
	public String msg="";
	public String defaulttype="";
	public String pushtype="";
	public ArrayList<String> infoList = new ArrayList<String>(0);
	
	public RspRegPushEvt() {
		super(RSP_REGPUSHSERVER_EVENT);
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
			XmlNode maillists = xmlnode.selectSingleNode("pushtype");
			if(maillists!=null)
			{
			    // Stays "" when pushtype is absent, since this line is then skipped.
			    defaulttype = maillists.getAttribute("default");
                XmlNodeList nodeList = maillists.selectChildNodes("type");
                int nodeLength = 0;
                if (nodeList != null) {
                    nodeLength = nodeList.count();
                } 
                for (int i = 0; i < nodeLength; i++) {                
                    XmlNode nodeItem = nodeList.get(i);
                    String type = nodeItem.getText();
                    // Empty or whitespace-only types are dropped, so infoList may hold fewer
                    // entries than there are type nodes.
                    if(type!=null&&type.trim().length()>0)
                    {
                    	infoList.add(type);
                    }
                }
			}
			// Set to true on every run that completes without an exception, even with no pushtype
			// node.
			isValid = true;
		} catch (Exception e) {
			isValid =false;
		}   
		return isValid;
	}
}
