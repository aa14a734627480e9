/*
 * Parses the response to adding a mail account and keeps only the result code.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspAddmailAccountEvt extends RspMailEvent {
    private String resultcode = "";

    public RspAddmailAccountEvt() {
        super(RspMailEvent.RSP_ADDMAILACCOUNT_EVENT);
    }

    @Override
    public boolean parserResponse(String sxnl) {

        XmlNode xmlnode = new XmlNode();
        if (!xmlnode.loadXml(sxnl)) {
            this.isValid = false;
            return this.isValid;
        }
        try {
            resultcode = xmlnode.selectSingleNodeText("resultcode");
        } catch (Exception e) {
            this.isValid = false;
        }
        return this.isValid;

    }
    
    public String getResultCode() {
        return resultcode;
    }
}
