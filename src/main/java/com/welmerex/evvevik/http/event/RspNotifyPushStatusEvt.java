/*
 * Reads resultcode and msg from a push-status notification response and logs the message text.
 * Unlike parsers that rely on the initial flag, it sets isValid to true on success, which also
 * undoes an earlier false.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.xml.XmlNode;

public class RspNotifyPushStatusEvt extends RspMailEvent {
    public String resultcode="";
    public String msg="";
    
    public RspNotifyPushStatusEvt() {
        super(RSP_NOTOFYPUSHSTATUS_EVENT);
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
            Log.i("PUSH msg------" + msg);
            // Explicitly set so that a parse after an earlier failure reports success again.
            isValid = true;
        } catch (Exception e) {
            isValid =false;


        }   
        return isValid;
    }
}
