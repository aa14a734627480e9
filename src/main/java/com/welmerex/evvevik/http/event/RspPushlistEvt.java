/*
 * Parses a push-list response. After reading resultcode and msg, and only when resultcode is not
 * empty, each push child under pushlist becomes a PushMessageInfo. msgcontent, pushid and
 * hasattach are copied into it only when those nodes exist. isValid is set to true whenever
 * reading finishes without an exception.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.store.PushMessageInfo;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;

public class RspPushlistEvt extends RspMailEvent {
    public String resultcode="";
    public String msg="";
    /**
     * Never cleared by parsing, so a second parse on the same event appends after the first list.
     */
    public ArrayList<PushMessageInfo> infoList = new ArrayList<PushMessageInfo>(0);
    
    public RspPushlistEvt() {
        super(RSP_GETPUSHLIST_EVENT);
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
            // Only an empty resultcode skips the list; a null resultcode is not equal to "" and so
            // goes on to parse pushlist.
            if("".equals(resultcode)){
                //do nothing
            }else{
                XmlNode maillists = xmlnode.selectSingleNode("pushlist");
                if(maillists!=null)
                {
                    XmlNodeList nodeList = maillists.selectChildNodes("push");
                    int nodeLength = 0;
                    if (nodeList != null) {
                        nodeLength = nodeList.count();
                    } 
                    for (int i = 0; i < nodeLength; i++) {
                        XmlNode nodeItem = nodeList.get(i);
                        // Created before the null check, so a null item still adds an empty
                        // PushMessageInfo and infoList grows by exactly nodeLength entries.
                        PushMessageInfo info = new PushMessageInfo();
                        if(nodeItem!=null)
                        {
                            XmlNode msgcontent = nodeItem.selectSingleNode("msgcontent");
                            if(msgcontent!=null)
                            {
                                info.msgcontent = msgcontent.getText();
                            }
                            XmlNode pushid = nodeItem.selectSingleNode("pushid");
                            if(pushid!=null)
                            {
                                info.pushid = pushid.getText();
                            }
                            XmlNode hasattach = nodeItem.selectSingleNode("hasattach");
                            if(hasattach!=null)
                            {
                            	info.hasattach = hasattach.getText();
                            }
                        }
                        infoList.add(info);
                    }
                }
            }
            // Set to true even when the list was skipped or pushlist was absent.
            isValid = true;
        } catch (Exception e) {
            isValid =false;
        }   
        return isValid;
    }

}
