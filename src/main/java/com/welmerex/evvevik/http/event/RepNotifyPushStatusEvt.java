package com.welmerex.evvevik.http.event;

/**
 * Command type 24: tells the push server that message id has been received.
 */
public class RepNotifyPushStatusEvt extends RepPushServerEvt {

	public String id = "";

	public RepNotifyPushStatusEvt() {
		super(ReqMailEvent.NOTIFYPUSHSTATUS_EVENT);
		addressUrl += "/services/notify";
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<notify><id>").append(id).append("</id></notify>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
