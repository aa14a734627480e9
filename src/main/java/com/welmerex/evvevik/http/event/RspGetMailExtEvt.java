package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.mail.MailItem;
import com.welmerex.evvevik.model.MailExtinfo;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.List;

public class RspGetMailExtEvt extends RspMailEvent {

	private ArrayList<MailExtinfo> infoList = new ArrayList<MailExtinfo>(0);// 信箱信息（下行）
	private ArrayList<MailItem> unreadList = new ArrayList<MailItem>(0);
	private ArrayList<String>unreadListold=new ArrayList<String>(0);//未读邮件列表
	private boolean hasmail = false;// 是否有邮件出现
	private String resultcode = ""; // 结果
	
	public String timestamp = "";// 时间戳
	public String isincrement = "";

	public RspGetMailExtEvt() {
		super(RspMailEvent.RSP_GETMAILEXT_EVENT);
	}
	
	/**
	 * 是否有邮件出现
	 * @return
	 */
	public boolean isHasmail() {
		return hasmail;
	}

	public ArrayList<String> getUnreadListold() {
		return unreadListold;
	}

	/**
	 * The argument must be an ArrayList; any other List type fails the cast. The same list object
	 * is kept.
	 */
	public void setUnreadListold(List<String> unreadListold) {
		this.unreadListold = (ArrayList<String>) unreadListold;
	}

	/**
	 * 返回未读邮件
	 * @return
	 */
	public ArrayList<MailItem> getUnreadList() {
		//如果已读列表中存在邮件，则直接认为其为已读邮件
		if(unreadListold != null && unreadListold.size() > 0){
			// Every call appends these uids again as read items; unreadList is not reset, so two
			// calls give duplicates.
			for(String uid:unreadListold){
				MailItem item = new MailItem();
				item.emailid=uid;
				item.isread=true;
				unreadList.add(item);
			}
		}
		return unreadList;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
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
				XmlNodeList nodeList = null;				
				// The first maillists node, when present, supplies the mailext entries and sets
				// hasmail; otherwise top-level mailext nodes are used and hasmail stays false.
				if(parser.selectChildNodes("maillists").get(0)!=null){
					nodeList = parser.selectChildNodes("maillists").get(0).selectChildNodes("mailext");
				}else{
					nodeList = parser.selectChildNodes("mailext");
				}
				if(parser.selectChildNodes("maillists").get(0)!=null){
					hasmail = true;
				}
				int nodeLength = 0;
				if (nodeList != null) {
					nodeLength = nodeList.count();
				}
				for (int i = 0; i < nodeLength; i++) {
					MailExtinfo info = new MailExtinfo();
					XmlNode nodeItem = nodeList.get(i);
					if (nodeItem != null) {
						info.setMailuid(nodeItem.getAttribute("mailuid"));
						XmlNodeList limitList;
						limitList = nodeItem.selectChildNodes("limitmail");
						if(limitList != null){
							// Each limitmail overwrites the previous one, so only the last one's
							// times are kept.
							for(int ff = 0; ff<limitList.count(); ff++){
								info.setLimittime(limitList.get(ff).getAttribute("limittime"));
								info.setReplytime(limitList.get(ff).getAttribute("replytime"));
							}
						}
					}

					// An entry is added even for a null node, with no fields set.
					infoList.add(info);
				}
				
				XmlNodeList mailuidList = null;
				if(parser.selectChildNodes("unreadlists").get(0)!=null){
					mailuidList = parser.selectChildNodes("unreadlists").get(0).selectChildNodes("mailuid");
				}
				
				int nodeLength1 = 0;
				// Without maillists, or with no unreadlists at all, the local list is emptied
				// first, so every reported uid counts as new and unread.
				if (mailuidList != null) {
					nodeLength1 = mailuidList.count();				
					//没有邮件列表时清空本地未读列表
					if(!hasmail){
						unreadListold.clear();
					}
				}
				else
				{
					unreadListold.clear();
				}
				// Afterwards unreadListold holds only uids not reported this time. Example: old
				// [a, b], server unread [b, c] with maillists present: old becomes [a], c is added
				// as unread, and getUnreadList later adds a as read.
				for (int i = 0; i < nodeLength1; i++) {
					MailItem info = new MailItem();
					XmlNode nodeItem = mailuidList.get(i);
					if (nodeItem != null) {
						info.emailid = nodeItem.getText();
						//如果邮件已读，在页面刷新时就将其从unreadListold中移除
						if(unreadListold!=null && unreadListold.contains(info.emailid)){
							unreadListold.remove(info.emailid);
						}
						else
						{
							//如果本地列表中不存在该未读邮件，则将其加入本地未读列表
							info.isread=false;
							unreadList.add(info);
						}
					}
				}
				
			} catch (Exception e) {
				// A failure midway leaves infoList, unreadList and unreadListold partly updated.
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
	public ArrayList<MailExtinfo> getInfoList() {
		return infoList;
	}

	/**
	 * 返回获取的结果条目
	 * 
	 * @return
	 */
	public String getResultCode() {
		return resultcode;
	}

}
