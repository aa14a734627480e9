/*
 * Builds the XML request for an address-book sync. It carries the account, the password and a
 * fixed type of json. version and timestamp are stored in public fields but are not written to the
 * XML.
 */
package com.welmerex.evvevik.http.event;

public class ReqSyncAddressEvt extends ReqMailEvent{
	public String version = "";
    public String account = "";
    private String password = "";
    public String timestamp = "";

    public ReqSyncAddressEvt(String version, String account,
            String password, String timestamp) {
        super(ReqMailEvent.SYNCADDRESS_EVENT);
        this.version = version;
        this.account = account;
        this.password = password;
        // A null timestamp keeps the "" default.
        if(timestamp != null){
        	this.timestamp = timestamp;
        }   
    }
    
    @Override
    public String getEventXML() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
    	sb.append("<evvevik version=\"V1.1\">");
    	sb.append("<account><![CDATA[").append(account).append("]]></account>");
    	sb.append("<password>").append(password).append("</password>");
    	sb.append("<type>").append("json").append("</type>");
    	sb.append("</evvevik>");
    	
    	xmlContent = sb.toString();
        return xmlContent;
    }
}
