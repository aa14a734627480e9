/*
 * Public record of one file's details; each field defaults to an empty string.
 */
package com.welmerex.evvevik.store;

public class FileInfo {
	public String	type		= "";
	public String	filename	= "";
	public String	filepath	= "";
	public String	preview		= "";
	public String   extension	= "";
	public String	identifier	= "";

}
