/*
 * Public fields for one contacter; strings start empty, addresstype starts at 2, type and status
 * at 1.
 */
package com.welmerex.evvevik.store;

public class ContacterInfo {

	public String name="";
	public String domain="";
	public String pinyin="";
	public int addresstype=2;
	public String email="";
	public int type=1;
	public int status=1;

	
}
