/*
 * Carries the context of an attachment preview request together with the response. Callers fill
 * the path, the attachment key and the preview parameters through the base-class hooks overridden
 * here, and parserResponse reads only resultcode. htmluri and totalpage are not assigned anywhere
 * in this class.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.xml.XmlNode;

public class RspPreviewEvt extends RspMailEvent {
    public int position;
    private String resultcode="";  
    public String path_=null;
    public String md5_ = null;
    public String attchid_ = null;
    public String attchname_ = null;
    public String type_ = "";
    public String filepath_ = "";
    public String identifier_ = "";
    public String preidentifier_ = "";
    public String prefilepath_ = "";
    public String returntype_= "";
    public String htmluri = null;
    public String totalpage = "";
    public RspPreviewEvt() {
        super(RSP_PREVIEW_EVENT);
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
        // A load failure or exception clears isValid; otherwise the current flag is returned
        // unchanged.
        return isValid;
    }

    public String getResultCode()
    {
        return resultcode;
    }
    
    /**
     * Overrides the base no-op so that a caller holding a plain RspMailEvent can still record the
     * path.
     */
    public void setPath(String value){
        path_ = value;
    }
    
    public String getPath(){
        return path_;
    }
    
    public String getMD5()
    {
        return md5_;
    }
    
    /**
     * Stores the attachment id, name and md5 that identify which preview this response belongs to.
     */
    public void setPreviewKey(String attchid, String attchname, String md5)
    {
    	attchid_ = attchid;
    	attchname_ = attchname;
        md5_ = md5;
    }
    
	/**
	 * Copies each argument into its matching field; position goes to the field of the same name
	 * through this.
	 */
	public void setPreviewParams(String type, String identifier,String filepath, String preidentifier,
            String prefilepath, int position, String returntype) {
		type_ = type;
		identifier_ = identifier;
		filepath_ = filepath;
		preidentifier_ = preidentifier;
		prefilepath_ = prefilepath;
		this.position = position;
		returntype_ = returntype;
    }
}
