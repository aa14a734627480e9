/*
 * Builds the XML request that saves policy values for an account. It writes only entries whose
 * keys match a fixed set of AppConstants policy keys, and translates the old-mail filter index
 * into a period code first. The key/value map is kept by reference, and setPolicyLists can replace
 * it.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReqSetpolicyValueEvt extends ReqMailEvent{
	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	
	public HashMap<String, String> gpolicylists = new HashMap<String, String>();
	
	/**
	 * policylists must be non-null, because getEventXML calls size() on it.
	 */
	public ReqSetpolicyValueEvt(String version, String account, String password,
			HashMap<String, String> policylists){
		super(ReqMailEvent.SETPOLICYVALUE_EVENT);		
		
		gversion = version;
		gaccount = account;
		gpassword = password;
		
		gpolicylists = policylists;
	
	}
	/**
	 * A null or empty map is ignored, so the earlier map stays in place.
	 */
	public void setPolicyLists(HashMap<String, String> policylists){
		if(policylists != null && policylists.size() > 0){
			gpolicylists = policylists;
		}
	}
	
	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
		sb.append("<password>").append(gpassword).append("</password>");
		if(gpolicylists.size() > 0){
			sb.append("<policylists>");
			Iterator<Map.Entry<String, String>> iter = gpolicylists.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, String> entry = iter.next();
				String va = entry.getValue();
				
				// isok only groups the first set of keys. Both sets are written the same way
				// below.
				boolean isok = false;
				if(AppConstants.filtrateOldmail.equals(entry.getKey())
						||AppConstants.filtrate.equals(entry.getKey())
						||AppConstants.blacklist.equals(entry.getKey())
						||AppConstants.whitelist.equals(entry.getKey())
						||AppConstants.workDay.equals(entry.getKey())
						||AppConstants.sign.equals(entry.getKey())
						||AppConstants.timefilter.equals(entry.getKey())
						||AppConstants.SYNCADDRESS.equals(entry.getKey())
						||AppConstants.DEVICEBIND.equals(entry.getKey())){
					
					isok = true;
				}
				
				// only known policy keys are sent to the server
				if(isok||AppConstants.enablesign.equals(entry.getKey())
						||AppConstants.pnsenable.equals(entry.getKey())
						||AppConstants.pushtype.equals(entry.getKey())
						||AppConstants.receiveMode.equals(entry.getKey())
						||AppConstants.maxmail.equals(entry.getKey())){
					
					// The stored index is mapped to a code: 0 to D1, 1 to D3, 2 to W1, 3 to M1, 4
					// to ALL, and any other number to D3. For example, "2" is sent as "W1".
					if(AppConstants.filtrateOldmail.equals(entry.getKey())){
						int setvalue = Utils.parseToInt(entry.getValue(), 0);
						switch(setvalue){
						case 0:
							va = "D1";
							break;
						case 1:
							va = "D3";
							break;
						case 2:
							va = "W1";
							break;
						case 3:
							va = "M1";
							break;
						case 4:
							va = "ALL";
							break;
						default:
							va = "D3";
							break;
						}						
					}
					sb.append("<policylist policykey=\"").append(entry.getKey()).append("\">");
					sb.append(Utils.escapexml(va));
					sb.append("</policylist>");
				}
				
			}
			sb.append("</policylists>");
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}

}
