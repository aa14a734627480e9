/*
 * Reuses the authentication event but sets command type 0 and sends a single-space body instead of
 * credentials.
 */
package com.welmerex.evvevik.http.event;

public class ReqCheckIPEvt extends ReqAccountAuthEvt
{
	public String gversion = "";
	public String gaccount = "";
	private String gpassword = "";
	 
	public ReqCheckIPEvt(String version,String account,String password)
	{
		super(version,account,password);
		cmdType = 0;
	}
	
	@Override
	public String getEventXML()
	{
		xmlContent = " ";
		
		return xmlContent;
	}
}
