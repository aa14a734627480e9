/*
 * Collects the policylist children of the policylists node into a map from each policykey
 * attribute to its text. If either node is missing, the map is left as it was and isValid is not
 * touched. A load failure or a throwing call sets isValid false.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.HashMap;

public class RspGetPolicyValueEvt extends RspMailEvent{	
	 
	/**
	 * Entries are never cleared, so a repeated parse adds new keys or overwrites earlier ones, and
	 * a duplicate key keeps its last value.
	 */
	public HashMap<String,String> policykey_ = new HashMap<String, String>();
	
	public RspGetPolicyValueEvt() {
		super(RspMailEvent.RSP_GETPOLICYVALUE_EVENT);
	}

	public boolean parserResponse(String xmlInfoStr) {

		XmlNode parser = new XmlNode();
		if (!parser.loadXml(xmlInfoStr)) {
			isValid = false;
			return isValid;
		}

		try {
			XmlNode policylistsparser = parser.selectSingleNode("policylists");
			if(policylistsparser != null){
				XmlNodeList policylistX = null;
				policylistX = policylistsparser.selectChildNodes("policylist");
				if(policylistX != null){
					int nodeLength = 0;
					if (policylistX != null) {
						nodeLength = policylistX.count();
					}
					for (int i=0;i<nodeLength;i++) {
						XmlNode nodeItem = policylistX.get(i);
						if (nodeItem != null) {
							String key =nodeItem.getAttribute("policykey");
							String value = nodeItem.getText();
							// Only for the AppConstants.filtrateOldmail key, the values D1, D3,
							// W1, M1 and ALL become "0" to "4" in that order, so W1 is stored as
							// "2". Any other value passes through unchanged.
							if(AppConstants.filtrateOldmail.equals(key)){
								if("D1".equals(value)){
									value = Integer.toString(0);
								}else if("D3".equals(value)){
									value = Integer.toString(1);
								}else if("W1".equals(value)){
									value = Integer.toString(2);
								}else if("M1".equals(value)){
									value = Integer.toString(3);
								}else if("ALL".equals(value)){
									value = Integer.toString(4);
								}
							}
							policykey_.put(key, value);
						}					
					}
				}
			}
			
		} catch (Exception e) {
			isValid = false;
		}

		return isValid;
	}
}
