/*
 * Parses a mail-domain list response. When pms_exception is "1" (any case) only resultcode is
 * read; otherwise each non-blank domain child becomes an "@"-prefixed name. That name is appended
 * to domaimlist in document order and mapped in domaiminfolist to a three-entry array of smtpauth,
 * fullauth and emailisaccount values. The block comment at the end shows the expected response
 * shape.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;
import com.welmerex.evvevik.xml.XmlNodeList;

import java.util.ArrayList;
import java.util.HashMap;

public class RspGetmialdomainEvt extends RspMailEvent {

    private String resultcode="";
    
    /**
     * A domain that appears twice is listed twice here, while the map keeps only the later array.
     */
    private ArrayList<String> domaimlist = new ArrayList<String>();
    private HashMap<String,String[]>  domaiminfolist = new HashMap<String,String[]>();
    
    public RspGetmialdomainEvt() {
        super(RSP_GETMAILDOMAIN_EVENT);
    }

    /**
     * Returns the field itself, so changes by the caller show up in this event.
     */
    public ArrayList<String> getDomaimlist(){
        for(int i=0;domaimlist!=null&&i<domaimlist.size();i++){
        }
        return domaimlist;
    }
    
    public HashMap<String,String[]> getDomaiminfolist(){
        return domaiminfolist;
    }

    public boolean parserResponse(String xml){
        // pms_exception is set from outside before parsing and selects the error-only branch.
        if(("1").equalsIgnoreCase(this.pms_exception)){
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
        }else{            
            XmlNode xmlnode = new XmlNode();
            if(!xmlnode.loadXml(xml)){
                isValid=false;
                return isValid;
            }
            try {
                XmlNodeList nodeList = xmlnode.selectChildNodes("domain");
                int nodeLength = 0;
                if (nodeList != null) {
                    nodeLength = nodeList.count();
                } 
                for (int i = 0; i < nodeLength; i++) {                
                    XmlNode nodeItem = nodeList.get(i);
                    if(nodeItem!=null){
                        String name = nodeItem.getText();
                        // defaults: smtpauth, fullauth, emailisaccount
                        String[] domainfoStrings = {"0","1","1"};
                        
                        // Empty or whitespace-only domain text is skipped entirely and goes into
                        // neither collection.
                        if(name!=null&&name.trim().length()>0){
                            // For example "139.com" becomes the key "@139.com".
                            name = "@"+name;
                            String smtpauthtype = nodeItem.getAttribute("smtpauth");
                            // Blank attributes keep the defaults; with only smtpauth="1", as in
                            // the sample below, the array becomes {"1","1","1"}.
                            if(smtpauthtype!=null&&smtpauthtype.trim().length()>0){
                                domainfoStrings[0]=smtpauthtype;
                            }
                            String fullauth = nodeItem.getAttribute("fullauth");
                            if(fullauth!=null&&fullauth.trim().length()>0){
                                domainfoStrings[1]=fullauth;
                            }
                            String emailisaccount = nodeItem.getAttribute("emailisaccount");
                            if(emailisaccount!=null&&emailisaccount.trim().length()>0){
                                domainfoStrings[2]=emailisaccount;
                            }    
                            
                            domaiminfolist.put(name, domainfoStrings);
                            domaimlist.add(name);
                        }
                    }
                    
                }
                
            } catch (Exception e) {
                isValid =false;
            }
            
        }
        
        return isValid;
    }

    public String getResultCode(){
        return resultcode;
    }
}

/*
<?xml version="1.0" encoding="utf-8"?>
<pmscontent resultcode="0">
	<domain smtpauth="1" >139.com</domain>
</pmscontent>
*/
