/*
 * Parses one push poll response. It always reads resultcode and msg; only when resultcode is "0"
 * does it extract msgcontent and id and strip a dollar-delimited wrapper from the content. isValid
 * is set to true whenever reading finishes without an exception, whatever the result code.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

public class RspPollEvt extends RspMailEvent {
    public String resultcode="";
    public String msg="";
    public String msgcontent="";
    public String msgid = "";
    
    public RspPollEvt() {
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
            if("0".equals(resultcode))
            {
				msgcontent = xmlnode.selectSingleNodeText("msgcontent");
				// fall back to the CDATA section when the plain text is empty
				XmlNodeList nodeList = xmlnode.selectChildNodes("msgcontent");
				// The CDATA fallback applies only when the plain text is null or blank and at
				// least one msgcontent node exists; the first such node is used.
				if((msgcontent == null || msgcontent.trim().length() <=0) && nodeList.count() > 0)
				{
					msgcontent = nodeList.get(0).getCDATA();
				}
				msgid = xmlnode.selectSingleNodeText("id");

                if (msgcontent != null)
                {
                    Log.i("PUSH MESSAGE------" + msgcontent);
                    // Unwraps content only when the first "$" is at index 2 or later, the text
                    // ends with "$", and first and last "$" differ. For "ab$hello$" the indexes
                    // are 2 and 8, giving substring(3, 8) = "hello"; "$x$" has its first "$" at 0
                    // and stays unchanged.
                    if(msgcontent.indexOf("$")>1 && msgcontent.endsWith("$") && msgcontent.indexOf("$") < msgcontent.lastIndexOf("$"))
                    {
                        msgcontent = msgcontent.substring(msgcontent.indexOf("$") + 1, msgcontent.lastIndexOf("$"));
                        Log.i("PUSH msgcontent------" + msgcontent);
                    }
                }
                // After this msgid is never null, so callers can compare it without a null check.
                if (msgid == null) {
                	Log.e("push message miss id");
					msgid = "";
				}
            }
            else
            {
                Log.i("PUSH msg------" + msg);
            }
            // Set even for a non-"0" result code, so validity means only that the XML was read.
            isValid = true;
        } catch (Exception e) {
            isValid =false;
        }   
        return isValid;
    }
}
