/*
 * Public mutable fields describing an account; password and offlogin default to empty strings.
 */
package com.welmerex.evvevik.store;

public class AccountInfo {
	public String name;
	public String password="";
	public String mempassword;
	public String autologin;
	public String offlogin="";
	public String status;
	public String accountid;
}
