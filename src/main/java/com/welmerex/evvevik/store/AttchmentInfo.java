/*
 * Public string fields describing one attachment; each field starts as an empty string, not null.
 */
package com.welmerex.evvevik.store;

public class AttchmentInfo {
	public String attchid="";
	public String filesize="";
	public String filename="";
	public String mailuid="";
	public String mimetype="";
	public String contentUri="";
	public String downloadfilename="";
	public String preview="";

}
