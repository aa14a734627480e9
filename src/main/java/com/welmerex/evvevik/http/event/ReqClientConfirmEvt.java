package com.welmerex.evvevik.http.event;

import java.util.ArrayList;

/**
 * Builds a request confirming mail uids. Each uid is listed under maillists with a count
 * attribute.
 */
public class ReqClientConfirmEvt extends ReqMailEvent {
	@SuppressWarnings("unused")
	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	private ArrayList<String> gmailuid = new ArrayList<String>(0);

	public ReqClientConfirmEvt(String version, String account, String password) {
		super(ReqMailEvent.CLIENTCONFIRM_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
	}

	public void setMailUid(ArrayList<String> mailuid) {
		// A null or empty list keeps the current list, so earlier uids stay. The given list is
		// stored by reference, so later changes to it show up in the body.
		if (mailuid == null || mailuid.size() == 0)
			return;
		gmailuid = mailuid;
	}

	@Override
	public String getEventXML() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
		sb.append("<evvevik version=\"V1.1\">");
		sb.append("<account>").append("<![CDATA[").append(gaccount). append("]]>").append("</account>");
		sb.append("<password>").append(gpassword).append("</password>");
		int count = gmailuid.size();
		// With no uids the maillists element is left out. With two uids it becomes mailcount="2"
		// followed by two mailuid elements.
		if (count > 0) {
			sb.append("<maillists mailcount=\"").append(count).append("\">");
			for (int i = 0; i < count; i++) {
				sb.append("<mailuid>").append(gmailuid.get(i)).append("</mailuid>");
			}
			sb.append("</maillists>");
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		return xmlContent;
	}
}
