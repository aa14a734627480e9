/*
 * Builds the GETMAILEXT_EVENT request, which can list unread mail uids, in two forms. getEventXML
 * returns it as a string. getFileEntity writes the same document to a file under the SD card path
 * and wraps that file as an HTTP entity. Both builders read the same hasmail flag and unread list,
 * so callers must set these before calling either one. The list is held by reference and can be
 * replaced through setUnreadresult.
 */
package com.welmerex.evvevik.http.event;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.FileEntity;

public class ReqGetMailExtEvt extends ReqMailEvent{
	
	private String gaccount = "";
	
	/**
	 * While false, no unreadlists element is written, even if unreadresult holds uids.
	 */
	private boolean hasmail = false ;
	
	/**
	 * Starts empty; it may be set to null through setUnreadresult, and both builders check for
	 * that.
	 */
	private List<String> unreadresult = new ArrayList<String>();

	private String gpassword = "";
	
	
	
	public ReqGetMailExtEvt(String version, String account, String password) {
		super(ReqMailEvent.GETMAILEXT_EVENT);
    	this.gaccount = account;
    	this.gpassword = password;
	}
	
	public void setHasmail(boolean hasmail) {
        this.hasmail = hasmail;
    }

	public List<String> getUnreadresult() {
		return unreadresult;
	}

	public void setUnreadresult(List<String> unreadresult) {
		this.unreadresult = unreadresult;
	}

	public String getGaccount() {
		return gaccount;
	}

	public void setGaccount(String gaccount) {
		this.gaccount = gaccount;
	}
	
	@Override
	public String getEventXML() {
		 StringBuffer sb = new StringBuffer();
	     sb.append(XML_HEADER);
	     sb.append("<evvevik version=\"V1.1\">");
	     sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
	     sb.append("<password>").append(gpassword).append("</password>");;
	     
	     // With hasmail true, a null or empty list still yields an empty unreadlists element. For
	     // example, the uids a and b give
	     // <unreadlists><mailuid>a</mailuid><mailuid>b</mailuid></unreadlists>.
	     if (hasmail)
	     {
	     	 sb.append("<unreadlists>");
	     	 if(unreadresult != null && unreadresult.size() > 0)
		     	{
		     		for (String uid : unreadresult) 
		     		{
		     			sb.append("<mailuid>").append(uid).append("</mailuid>");
		 			}
		     	}
	     	 sb.append("</unreadlists>");
	     }

	     sb.append("</evvevik>");
	     xmlContent = sb.toString();
	     return xmlContent;
	}
	
	/**
	 * Writes the request to a file named uploadfile under the attachment folder. Because the
	 * FileOutputStream is opened without append, each call truncates the file. Returns a
	 * FileEntity over the file, or null if writing throws or the file is missing or is a
	 * directory.
	 */
	public FileEntity getFileEntity(){
		FileEntity fileEntity = null;

	     File upfile = FileUtil.createFile(Global.mSdCardPath	+ AppConstants.attachLocation + "/" + "uploadfile", true);
	     String encoding = "UTF-8";
	     FileOutputStream out = null;
	     try
	     {
	          out = new FileOutputStream(upfile);
	          StringBuffer sb = new StringBuffer();
	          // The header is spelled out here instead of using XML_HEADER, but the text is the
	          // same, so both builders produce the same document.
	          sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
	  	      sb.append("<evvevik version=\"").append("V1.1").append("\">");
	  	      sb.append("<account><![CDATA[").append(gaccount).append("]]></account>");
	  	      sb.append("<password>").append(gpassword).append("</password>");

	  	      if (hasmail)
	  	      {
	  	      	 sb.append("<unreadlists>");
	  	      	 if(unreadresult != null && unreadresult.size() > 0)
	  		     	{
	  		     		for (String uid : unreadresult)
	  		     		{
	  		     			sb.append("<mailuid>").append(uid).append("</mailuid>");
	  		 			}
	  		     	}
	  		     	sb.append("</unreadlists>");

	  	      }

	  		 sb.append("</evvevik>");
	          // Encoded as UTF-8 so the bytes match the charset declared in the header and in the
	          // entity's content type.
	          out.write( sb.toString().getBytes(encoding) );
	          sb.delete(0, sb.length());//把sb对象清空
	     }
	     catch (Exception e)
	     {
	     	// Any failure, including a failed open, makes the method return null; the finally
	     	// block still closes the stream before the return takes effect.
	     	fileEntity = null;
	     	return fileEntity;
	     }
	     finally
	     {
	    	 // out is still null when the open itself failed; errors while closing are ignored.
	    	 if(out != null){
	    		 try
		         {
		              out.close();
		         }
		         catch (IOException e2)
		         {
		         }
	    	 }

	     }
		if (upfile != null && upfile.exists() && !upfile.isDirectory()) 
		{
			
			fileEntity = new FileEntity(upfile, "multipart/form-data;charset=UTF-8");
		}
		return fileEntity;
	}

}
