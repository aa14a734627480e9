/*
 * Turns a mail-header listing response into MessageInfo objects. parserResponse loads the XML,
 * reads resultcode, then walks every maillists node: its mailcount and ismore attributes update
 * this event, and each mails child becomes one MessageInfo tagged with that list's mailaccount and
 * appended to infoList. A message field is copied only when its node exists, and several text
 * codes are mapped to small ints. A load failure or any exception during the walk clears isValid;
 * on success isValid is left as it was, true unless cleared earlier.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;

public class RspGetmailHeadEvt extends RspMailEvent { 
	private String resultcode="";
    /**
     * Overwritten by each maillists node, so after several lists it holds the last one's count;
     * Utils.parseToInt is given 0 as its default.
     */
    public int mailcount=0;
    /**
     * Becomes "Y" once any list reports exactly "Y" and is never set back within parsing.
     */
    public String ismore = "";
	/**
	 * Never cleared by parserResponse, so parsing twice on one event appends the second response's
	 * messages after the first.
	 */
	public ArrayList<MessageInfo> infoList = new ArrayList<MessageInfo>(0);
	
    public RspGetmailHeadEvt() {
        super(RSP_GETMAILHEAD_EVENT);
    }
    
    /**
     * Returns false when the XML does not load or an exception is thrown while walking it, and
     * otherwise the current isValid.
     */
    public boolean parserResponse(String xml){
    	XmlNode xmlnode = new XmlNode();
    	if(!xmlnode.loadXml(xml)){
    		isValid=false;
    		return isValid;
    	}
		try {
			resultcode = xmlnode.selectSingleNodeText("resultcode");

			XmlNodeList maillistlists = xmlnode.selectChildNodes("maillists");
			int mnodeLength = 0;
			if (maillistlists != null) {
				mnodeLength = maillistlists.count();
			}
			for (int m = 0; m < mnodeLength; m++) {
				XmlNode maillists = maillistlists.get(m);
				if (maillists != null) {
					String mcount = maillists.getAttribute("mailcount");
					mailcount = Utils.parseToInt(mcount, 0);
					String tmpmore = maillists.getAttribute("ismore");
					// Any other value, including a missing attribute, leaves ismore unchanged.
					if("Y".equals(tmpmore)){
					    ismore = "Y";
					}
					String mailaccount = maillists.getAttribute("mailaccount");
					
					XmlNodeList nodeList = maillists.selectChildNodes("mails");
					int nodeLength = 0;

					if (nodeList != null) {
						nodeLength = nodeList.count();
					} 
	
					for (int i = 0; i < nodeLength; i++) {
						MessageInfo info=new MessageInfo();
						// Every message from one maillists node shares that node's mailaccount
						// attribute.
						info.mailaccount = mailaccount;
						XmlNode nodeItem = nodeList.get(i);
						if(nodeItem != null){
							XmlNode mailsize = nodeItem.selectSingleNode("mailsize");
							if(mailsize != null){
								info.mailsize =mailsize.getText();
							}
							XmlNode mailuid = nodeItem.selectSingleNode("mailuid");
							if(mailuid != null){
								info.mailuid =mailuid.getText();
							}
							XmlNode time = nodeItem.selectSingleNode("time");
							if(time != null){
								info.receivetime =time.getText();
							}
							XmlNode subject = nodeItem.selectSingleNode("subject");
							if(subject != null){
								info.subject =subject.getText();
							}
							XmlNode from = nodeItem.selectSingleNode("from");
							if(from != null){
								info.from =from.getText();
							}
							XmlNode to = nodeItem.selectSingleNode("to");
							if(to != null){
								// The split does no trimming, so "a@x, b@y" yields "a@x" and "
								// b@y"; cc below is split the same way.
								info.to = to.getText().split(",");
							}
							XmlNode cc = nodeItem.selectSingleNode("cc");
							if(cc != null){
								info.cc = cc.getText().split(",");
							}
							// priority: 2 = high, 1 = low, 0 = normal
							XmlNode priority = nodeItem.selectSingleNode("priority");
							// Any text other than "H" or "L" maps to normal (0); a missing node
							// leaves MessageInfo's own default.
							if(priority != null){
								if("H".equals(priority.getText())){
									info.priority = 2;
								}else if("L".equals(priority.getText())){
									info.priority = 1;
								}else{
									info.priority = 0;
								}
							}
							XmlNode readreply = nodeItem.selectSingleNode("readreply");
							if(readreply != null){
								if("1".equals(readreply.getText())){
									info.readreply = 1;
								}else{
									info.readreply = 0;
								}
							}
							
							XmlNode readtype = nodeItem.selectSingleNode("read");
							if(readtype != null){
								// Only "1", "2" and "3" are kept; other text and a missing node
								// both give 0, unlike priority, which keeps its default when
								// absent.
								if("1".equals(readtype.getText())){
									info.isread = 1;
								}else if("2".equals(readtype.getText())){
									info.isread = 2;
								}else if("3".equals(readtype.getText())){
									info.isread = 3;
								}else{
									info.isread = 0;
								} 
							}else{
								info.isread = 0;
							}
							
							XmlNode messageidnode = nodeItem.selectSingleNode("messageid");
							if(messageidnode != null){
								info.messageid = messageidnode.getText();
							}
							
							// recvtype: 0 = title only, 1 = everything
							XmlNode recvtype = nodeItem.selectSingleNode("recvtype");
							if(recvtype!=null){
								// Only the exact text "title" gives 0; any other text, including
								// empty, gives 1, and a missing node leaves the default.
								if("title".equals(recvtype.getText())){
									info.recvtype= 0; 
								}else{
									info.recvtype= 1;
								}
							}
							
							XmlNode attchments = nodeItem.selectSingleNode("attchments");
							if(attchments!=null){
								XmlNodeList attchList = attchments.selectChildNodes("attchment");
								int attchCount = 0;
								if (attchList != null) {
									attchCount = attchList.count();
								}
								for (int j = 0; j < attchCount; j++) {
									AttchmentInfo attch = new AttchmentInfo();
									XmlNode attchment = attchList.get(j);
									if(attchment!=null){
										attch.attchid = attchment.getAttribute("attchid");
										// Attachments without an attchid are skipped and not added
										// to the message.
										if(attch.attchid==null||attch.attchid.length()==0){
											continue;
										}
										// Relies on mailuid having been read earlier in this loop;
										// moving that read below here would leave attachments with
										// the default mailuid.
										attch.mailuid = info.mailuid;
										String filesize = attchment.getAttribute("filesize");
										attch.filesize = filesize;
										attch.filename = attchment.getAttribute("filename");
										attch.preview = attchment.getAttribute("preview");
										info.attchments.add(attch);
									}
								}
							}
							XmlNode mailextNode = nodeItem.selectSingleNode("mailext");
							if(mailextNode!=null){
							   XmlNodeList mailextList = mailextNode.selectChildNodes("limitmail");
							   int mailextCount = mailextList.count();
							   // When there are several limitmail entries, each overwrites the two
							   // strings, so the last one wins.
							   for(int j=0;j<mailextCount;j++){
							       XmlNode mailext = mailextList.get(j);
							       if(mailext!=null){
							           info.timelimitstring = mailext.getAttribute("limittime");
							           info.reverttimestring = mailext.getAttribute("replytime");
							       }
							   }
							}
						}
						Log.d("mail title = "+ info.subject + "\nmail read="+info.isread);
						// Added even when nodeItem was null, so such an entry carries only
						// mailaccount and the defaults.
						infoList.add(info);
					}//for messages
				}//if maillists
			}
           
    		
    	} catch (Exception e) {
			isValid =false;
		}
    	return isValid;
    }

    
    public String getResultCode()
    {
    	return resultcode;
    }
}
