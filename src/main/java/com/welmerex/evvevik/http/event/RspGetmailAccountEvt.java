/*
 * Turns an XML response into MailAccountInfo entries or, when the inherited pms_exception string
 * is "1" in any case, reads only a result code. In the normal path each child of the mails node
 * yields one entry whose fields copy the texts of whichever child nodes are present, with flag
 * nodes turned into 0 or 1. Entries accumulate in the list returned by getInfoList. isValid goes
 * false on a load failure or a throwing lookup and otherwise keeps its prior value.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.store.MailAccountInfo;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetmailAccountEvt extends RspMailEvent {

	/**
	 * This list is never cleared, so a second parse appends its entries after those from the first
	 * call.
	 */
	private ArrayList<MailAccountInfo> infoList = new ArrayList<MailAccountInfo>(0);// 信箱信息（下行）

	private String resultcode = ""; // 结果

	public RspGetmailAccountEvt() {
		super(201);
	}

	public boolean parserResponse(String xmlInfoStr) {
		
		if("1".equalsIgnoreCase(pms_exception)){
			XmlNode parser = new XmlNode();
			if (!parser.loadXml(xmlInfoStr)) {
				isValid = false;
				return isValid;
			}

			try {
				resultcode = parser.selectSingleNodeText("resultcode");
				
			} catch (Exception e) {
				isValid = false;
			}
		}else{
			XmlNode parser = new XmlNode();
			if (!parser.loadXml(xmlInfoStr)) {
				isValid = false;
				return isValid;
			}

			// parse regular
			try {
				// With no mails nodes the count stays 0, the list gains nothing and isValid is
				// untouched.
				XmlNodeList nodeList = parser.selectChildNodes("mails");
				int nodeLength = 0;
				if (nodeList != null) {
					nodeLength = nodeList.count();
				}
				for (int i = 0; i < nodeLength; i++) {
					// An entry is added even when the item is null, leaving it with
					// MailAccountInfo's default field values.
					MailAccountInfo info = new MailAccountInfo();
					XmlNode nodeItem = nodeList.get(i);
					if (nodeItem != null) {
						XmlNode node;
						node = nodeItem.selectSingleNode("mailname");
						if (node != null) {
							info.mailname = node.getText();
						}
		
						node = nodeItem.selectSingleNode("name");
						if(node != null){
							info.name = node.getText();
						}
						node = nodeItem.selectSingleNode("mailaccount");
						if(node != null){
							info.mailaccount = node.getText();
						}
						node = nodeItem.selectSingleNode("mailpassword");
						if(node != null){
							info.mailpassword = node.getText();
						}
						// Only the text "1" gives 1 and any other text gives 0, while an absent
						// node leaves the field at its default.
						node = nodeItem.selectSingleNode("defaultfrom");
						if(node != null){
							if ("1".equals(node.getText())) {
								info.defaultfrom = 1;
							}else{
								info.defaultfrom = 0;
							}
						}
						node = nodeItem.selectSingleNode("authstatus");
						if(node != null){
							if ("1".equals(node.getText())) {
								info.authStatus = 1;
							}else{
								info.authStatus = 0;
							}
						}
						node = nodeItem.selectSingleNode("sign");
						if(node != null){
							info.mailsigntext = node.getText();
						}
						node = nodeItem.selectSingleNode("recvserver");
						if(node != null){
							info.recvserver = node.getText();
						}
						node = nodeItem.selectSingleNode("recvserverport");
						if(node != null){
							info.recvserverport = node.getText();
						}
						node = nodeItem.selectSingleNode("sentserver");
						if(node != null){
							info.sentserver = node.getText();
						}
						node = nodeItem.selectSingleNode("sentserverport");
						if(node != null){
							info.sentserverport = node.getText();
						}
						// Here the flag text is "Y" rather than "1": "Y" gives sendssl 1, and "N"
						// or any other text gives 0.
						node = nodeItem.selectSingleNode("sent_ssl");
						if(node != null){
							if("Y".equals(node.getText()))
								info.sendssl = 1;
							else
								info.sendssl = 0;
						}
						node = nodeItem.selectSingleNode("smtpaccount");
						if(node != null){
							info.smtpaccountid = node.getText();
						}
						node = nodeItem.selectSingleNode("recvaccount");
						if(node != null){
							info.recvaccount = node.getText();
						}
						node = nodeItem.selectSingleNode("smtppassword");
						if(node != null){
							info.smtppassword = node.getText();
						}
						node = nodeItem.selectSingleNode("recvtype");
						if(node != null){
							info.recvtype = node.getText();
						}
					}

					// If a lookup throws partway through, the entries added for earlier items
					// remain in the list.
					infoList.add(info);
					Log.debugMessage("RspGetmailAccountEvt \n" + info.accountid + ":" + info.mailaccount +
							"\nrecvtype="+info.recvtype);
				}
			} catch (Exception e) {
				isValid = false;
			}
		}				
		return isValid;
	}

	/**
	 * 返回信箱信息
	 * 
	 * @return
	 */
	public ArrayList<MailAccountInfo> getInfoList() {
		// Returns the field itself, so changes made by callers show up in this event.
		return infoList;
	}

	/**
	 * 返回获取的结果条目
	 * 
	 * @return
	 */
	public String getResultCode() {
		// This is set only in the pms_exception branch, so after a normal parse it stays an empty
		// string.
		return resultcode;
	}

}
