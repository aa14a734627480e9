/*
 * Describes one document or folder entry, including its permissions, size and preview addresses.
 * parseFormJson builds an entry from a JSON object, and the permission methods turn string flags
 * into booleans, where "1" means yes. Sizes are kept as strings and converted on demand, for
 * display by getNetSize or as bytes by getSizeInByte. Identity rests on documentid alone through
 * equals and hashCode. The share state can come from JSON or be switched by setShareYes and
 * setShareNo.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentList implements Serializable{
  private String documentid;
  private String documentname;
  /**
   * Kind code compared against FILE_TYPE values; parseFormJson does not fill it, so it is set
   * through setfType.
   */
  private String fType;
  private String type;
  private String documenturl;
  private String downloadflag;
  private String createtime;
  private String size; 
  private String folderid;
  private String documentrole;
  private String documentdesc;
  private String documentcreater;
  private String preview;
  private String isShare;
  private String[] previewurl;
  private String fullpathfoldername;
  private String foldername;
  
 /**
  * Code strings for the kind of entry held in fType: "1" enterprise, "2" person, "3" share.
  */
 public enum FILE_TYPE{
	 ENTERPRISE("1"),PERSON("2"),SHARE("3");
	 private FILE_TYPE(String value){
		 this.value = value;
	 }
	 
	 private String value;
	 
	 public String getValue(){
		 return value;
	 }
 }
 
 /**
  * This flag test and the two like it are true only for exactly "1"; a null, empty or any other
  * value gives false.
  */
 public boolean isPermitDownload(){
	 return StringUtils.isNotEmpty(downloadflag)  ? "1".equals(downloadflag) : false;
 }
 
 public boolean isMorePermit(){
	 return StringUtils.isNotEmpty(documentrole)  ? "1".equals(documentrole) : false;
 }
 
 /**
  * True only when fType equals FILE_TYPE.SHARE ("3").
  */
 public boolean isShareFolder(){
	 return StringUtils.isNotEmpty(fType) && fType.equals(FILE_TYPE.SHARE.getValue());
 }
 
 public boolean isPreviewPermit(){
	 return StringUtils.isNotEmpty(preview)  ? "1".equals(preview) : false;
 }
 
 /**
  * True only when fType equals FILE_TYPE.PERSON ("2").
  */
 public boolean isSharePermit(){
	 return StringUtils.isNotEmpty(fType)  ? fType.equals(FILE_TYPE.PERSON.getValue()) : false;
 }
 
 public void setfType(String fType){
	 this.fType = fType;
 }
  
public String getFolderid() {
	return folderid;
}

public void setFolderid(String folderid) {
	this.folderid = folderid;
}


public String[] getPreviewurl() {
	return previewurl;
}

public void setPreviewurl(String[] previewurl) {
	this.previewurl = previewurl;
}

public String getCreatetime() {
	return createtime;
}

public void setCreatetime(String createtime) {
	this.createtime = createtime;
}

public String getDocumentname() {
	return documentname;
}
public void setDocumentname(String documentname) {
	this.documentname = documentname;
}
public String getDocumentid() {
	return documentid;
}
public void setDocumentid(String documentid) {
	this.documentid = documentid;
}
public String getType() {
	return type;
}
public void setType(String type) {
	this.type = type;
}
public String getDocumenturl() {
	return documenturl;
}
public void setDocumenturl(String documenturl) {
	this.documenturl = documenturl;
}
public String getDownloadflag() {
	return downloadflag;
}
public void setDownloadflag(String downloadflag) {
	this.downloadflag = downloadflag;
}
public String getSize() {
	return size;
}

/**
 * Converts size through Utils for display; a NumberFormatException leaves the result as an empty
 * string.
 */
public String getNetSize(){
	String netSize = "";
	try{
		float appSize = Utils.parseToFloat(size, 0);
		netSize = Utils.parseNetFileSize(appSize);
	}catch (NumberFormatException e) {
		e.printStackTrace();
	}
	return netSize;
}

public String getFullpathfoldername(){
	return fullpathfoldername;
}

public void setFullpathfoldername(String fullpathfoldername){
	this.fullpathfoldername = fullpathfoldername;
}

public void setSize(String size) {
	this.size = size;
}

public String getDocumentrole() {
	return documentrole;
}

public void setDocumentrole(String documentrole) {
	this.documentrole = documentrole;
}

public String getDocumentdesc() {
	return documentdesc;
}

public void setDocumentdesc(String documentdesc) {
	this.documentdesc = documentdesc;
}

public String getDocumentcreater() {
	return documentcreater;
}

public void setDocumentcreater(String documentcreater) {
	this.documentcreater = documentcreater;
}

public String getPreview() {
	return preview;
}

public void setPreview(String preview) {
	this.preview = preview;
}

/**
 * Returns null for a null object. Each key sits in its own try, so a missing key leaves only that
 * field null while the rest still load. getString throws on an absent key.
 */
public static DocumentList parseFormJson(JSONObject jso){
	 DocumentList doc = null;
	 if(jso!=null){
			doc = new DocumentList();
			try
			{
				String documentname = jso.getString("documentname");
				doc.setDocumentname(documentname);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String documentdesc = jso.getString("documentdesc");
				doc.setDocumentdesc(documentdesc);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			try
			{
				String documentid = jso.getString("documentid");
				doc.setDocumentid(documentid);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String foldername = jso.getString("foldername");
				doc.setFoldername(foldername);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String type = jso.getString("type");
				doc.setType(type);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String folderid = jso.getString("folderid");
				doc.setFolderid(folderid);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String documenturl = jso.getString("documenturl");
				doc.setDocumenturl(documenturl);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String downloadflag = jso.getString("downloadflag");
				doc.setDownloadflag(downloadflag);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String preview = jso.getString("preview");
				doc.setPreview(preview);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String createtime = jso.getString("createtime");
				doc.setCreatetime(createtime);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String size = jso.getString("size");
				doc.setSize(size);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			try
			{
				String documentrole = jso.getString("documentrole");
				doc.setDocumentrole(documentrole);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			try
			{
				String documentcreater = jso.getString("documentcreater");
				doc.setDocumentcreater(documentcreater);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				String isshare = jso.getString("isshare");
				doc.setIsShare(isshare);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			try
			{
				String fullpathfoldername = jso.getString("fullpathfoldername");
				doc.setFullpathfoldername(fullpathfoldername);
			} catch (Exception e1)
			{
				e1.printStackTrace();

			}
			
			try
			{
				// Copied element by element into a new array of the same length; if the key is
				// absent or is not an array, previewurl stays null.
				JSONArray filepreviewurl = jso.getJSONArray("previewurl");
				String filepreviewurls[] = new String[filepreviewurl.length()];
				for (int k = 0; k < filepreviewurl.length(); k++)
				{
					filepreviewurls[k] = filepreviewurl.getString(k);
				}
				doc.setPreviewurl(filepreviewurls);
			} catch (Exception e)
			{
				e.printStackTrace();

			}
			
	 }	
			return doc;
}
	
/**
 * Truncates the parsed size to a whole number before multiplying by 1024. If parseToFloat yields
 * 2.7, the cast gives 2 and the result is 2048. A null or empty size gives 0.
 */
public int getSizeInByte() {
	int appSize = 0;
	if (StringUtils.isNotEmpty(size))
		try {
			float appSize2 = Utils.parseToFloat(size, 0);
			appSize = (int) appSize2;
			appSize = appSize * 1024;
		} catch (Exception e) {
			e.printStackTrace();
		}
	return appSize;
}

@Override
public boolean equals(Object obj) {
	// Matches on documentid only; the other entry's id must be non-null.
	if(obj instanceof DocumentList){
		DocumentList doc = (DocumentList) obj;
		if(doc.getDocumentid() != null && doc.getDocumentid().equals(documentid)){
			return true;
		}
	}
	return false;
}

@Override
public int hashCode() {
	// Consistent with equals: entries with the same documentid hash alike.
	return documentid == null ? 0 : documentid.hashCode();
}

public String getFoldername() {
	return foldername;
}

public void setFoldername(String foldername) {
	this.foldername = foldername;
}

/**
 * True only when isShare is exactly "1", the value setShareYes sets; setShareNo sets "0".
 */
public boolean isShare() {
	return StringUtils.isNotEmpty(isShare) && "1".equals(isShare);
}

public void setIsShare(String isShare) {
	this.isShare = isShare;
}

public void setShareYes(){
	this.isShare = "1";
}

public void setShareNo(){
	this.isShare = "0";
}



}
