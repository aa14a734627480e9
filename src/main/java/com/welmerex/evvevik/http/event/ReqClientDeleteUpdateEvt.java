package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.Log;

import java.util.ArrayList;

/**
 * Builds a delete/update request for mails. Each entry in gmailuid becomes one mailuid element in
 * the form uid|flag.
 */
public class ReqClientDeleteUpdateEvt extends ReqMailEvent {

	private String gversion = "";
	private String gaccount = "";
	private String gpassword = "";
	private ArrayList<String> gmailuid = new ArrayList<String>(0);

	public ReqClientDeleteUpdateEvt(String version, String account,
			String password) {
		super(ReqMailEvent.DELETEUPDATE_EVENT);
		gversion = version;
		gaccount = account;
		gpassword = password;
	}

	/**
	 * Null or empty input keeps the current list; otherwise the given list is stored by reference.
	 */
	public void setMailid(ArrayList<String> mailuid) {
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
		if (count > 0) {
			sb.append("<mails>");
			for (int i = 0; i < count; i++) {
				// Null entries are skipped, so the number of mailuid elements can be lower than
				// the list size.
				if (gmailuid.get(i) != null) {
					// 每项格式为 "uid,标识"，缺省标识为 4
					String[] info = gmailuid.get(i).split(",");
					// Examples: "a1,3" is written as a1|4, "a2,2" as a2|2, and "a3" as a3|4. Only
					// the first two comma-separated parts are used.
					sb.append("<mailuid>").append(info[0]);
					if (info.length > 1) {
						if("3".equals(info[1])){
							info[1]="4";                                         
						}
						sb.append("|"+ info[1]);
					}else{
						sb.append("|"+ "4");
					}
					sb.append("</mailuid>");
				}
			}
			sb.append("</mails>");
		}
		sb.append("</evvevik>");
		xmlContent = sb.toString();
		// Logged with the password element masked; the returned body still holds the real
		// password.
		Log.d(xmlContent.replace("<password>" + gpassword + "</password>", "<password>***</password>"));
		return xmlContent;
	}
}
