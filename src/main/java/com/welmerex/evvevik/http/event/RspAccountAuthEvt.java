/*
 * Parses the account-authentication response into public fields: the result code, three md5 values
 * for policy, mail list and address list, an encryption key, and a non-SSL port.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspAccountAuthEvt extends RspMailEvent {
    private String resultcode = "";

    public String policymd5 = "";

    public String maillistmd5 = "";

    public String addresslistmd5 = "";

    public String encrykey = "";
    
    public String nossl_port = "";

    public RspAccountAuthEvt() {
        super(RspMailEvent.RSP_ACCOUNTAUTH_EVENT);
    }

    @Override
    public boolean parserResponse(String sxnl) {

        XmlNode xmlnode = new XmlNode();
        if (!xmlnode.loadXml(sxnl)) {
            this.isValid = false;
            return this.isValid;
        }
        try {
        	this.isValid = true;
            resultcode = xmlnode.selectSingleNodeText("resultcode");
            policymd5 = xmlnode.selectSingleNodeText("policymd5");
            maillistmd5 = xmlnode.selectSingleNodeText("maillistmd5");
            addresslistmd5 = xmlnode.selectSingleNodeText("addresslistmd5");
            encrykey = xmlnode.selectSingleNodeText("encrykey");
            nossl_port = xmlnode.selectSingleNodeText("nossl_port");
        } catch (Exception e) {
            this.isValid = false;
        }
        return this.isValid;

    }

    public String getResultCode() {
        return resultcode;
    }
}
