/*
 * Reads only resultcode from a mail-account management response. isValid is cleared when the XML
 * fails to load or the lookup throws, and is otherwise left as it was.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspMailAccountMngEvt extends RspMailEvent {

    private String resultcode="";
    
    public RspMailAccountMngEvt() {
        super(RSP_MAILACCOUNTMNG_EVENT);
    }

    public boolean parserResponse(String xml){
        XmlNode xmlnode = new XmlNode();
        if(!xmlnode.loadXml(xml)){
            isValid=false;
            return isValid;
        }
        try {
            resultcode = xmlnode.selectSingleNodeText("resultcode");
        } catch (Exception e) {
            isValid =false;
        }   
        // Success does not set isValid back to true, so a flag cleared earlier stays false.
        return isValid;
    }

    public String getResultCode()
    {
        return resultcode;
    }
}
