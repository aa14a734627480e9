/*
 * Describes a downloadable module of an application through its id, type, checksum, version and
 * location. getDownloadUrl turns a relative appmoduleurl into a full address through Global.
 * isLocalFolderExist asks Utils whether the module's folder is already on disk.
 */
package com.welmerex.exmobi.mam.sdk.net.obj;

import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.util.Utils;

public class AppModule {
	private String applicationid ;
	private String apptype;
	private String modulemd5;
	private String appversion;
	private String appmoduleurl;
	
	
	public String getApplicationid() {
		return applicationid;
	}
	public void setApplicationid(String applicationid) {
		this.applicationid = applicationid;
	}
	public String getApptype() {
		return apptype;
	}
	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
	public String getModulemd5() {
		return modulemd5;
	}
	public void setModulemd5(String modulemd5) {
		this.modulemd5 = modulemd5;
	}
	
	public String getAppversion() {
		return appversion;
	}
	public void setAppversion(String appversion) {
		this.appversion = appversion;
	}
	
	public String getAppmoduleurl() {
		return appmoduleurl;
	}
	public void setAppmoduleurl(String appmoduleurl) {
		this.appmoduleurl = appmoduleurl;
	}
	
	/**
	 * appmoduleurl must be set; values starting with "http" are returned unchanged.
	 */
	public String getDownloadUrl() {
		String downloadurl2 = appmoduleurl;
		if (!downloadurl2.startsWith("http"))
			downloadurl2=Global.getInstance().getFileDownloadUrl(appmoduleurl);			
		return downloadurl2;
	}	
	
	public boolean isLocalFolderExist(){
		
		// The folder is looked up by applicationid and apptype together.
		return Utils.isModuleFolderExist(applicationid,apptype);
	}

}
