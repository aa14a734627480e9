/*
 * Only checks that the response is well-formed XML; nothing is read from it, so policykey_ is
 * never filled by parsing.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

import java.util.HashMap;

public class RspNotifyLoginBombEvt extends RspMailEvent {
		public HashMap<String, String> policykey_ = new HashMap<String, String>();
    public RspNotifyLoginBombEvt() {
        super(RSP_NOTIFYLOGINBOMB_EVENT);
    }

	@Override
	public boolean parserResponse(String xml) {
        XmlNode xmlnode = new XmlNode();
        if(!xmlnode.loadXml(xml))
        {
            isValid =false;
            return isValid;
        }
        // A loadable document keeps the current isValid, which is true unless cleared earlier.
        return isValid;
	}
}
