/*
 * Registers the device with the push server through the register service path.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.main.Global;

public class RepRegpushServerEvt extends RepPushServerEvt{

	public String pushtype = "";
	
	public RepRegpushServerEvt() {
		super(ReqMailEvent.REGPUSHSERVER_EVENT);
		addressUrl += "/services/register";
	}
	
	@Override
	public String getEventXML()
	{
		// The body names the push type and sends the device IMEI as both the UDP and the TCP
		// token. The result is also kept in xmlContent as well as returned.
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<reg pushtype=\"").append(pushtype).append("\">");
		sb.append("<pushtoken type=\"UDP\">").append(Global.getGlobal().imei_).append("</pushtoken>");
		sb.append("<pushtoken type=\"TCP\">").append(Global.getGlobal().imei_).append("</pushtoken>");
		sb.append("</reg>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
