/*
 * Gives string access to the Mailinfo held in the inherited provider, so mail rows can be read and
 * written as text. Dates use the pattern yyyy-MM-dd HH:mm:ss, address lists go through the base
 * array helpers, and boolean fields use either the base encoding or fixed codes: read reply as
 * "1"/"0" and flag as "2"/"0".
 */
package com.welmerex.evvevik.model.db;

import com.welmerex.evvevik.model.Mailinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class MailinfoDBProxy extends BaseDBProxy{
   

	public Mailinfo getMailinfo(){
		return (Mailinfo)provider;
	}
	

	public void setMailsize(String mailsizestr) {
		getMailinfo().setMailsize(parseInteger(mailsizestr));
	}

	public String getTimelimitstring() {
		// A missing time limit yields null instead of a formatted string; a new formatter is built
		// on each call.
		return getMailinfo().getTimelimitstring() != null ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(getMailinfo()
				.getTimelimitstring()) : null;
	}

	public String getReverttimestring() {
		return getMailinfo().getReverttimestring() != null ? (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(getMailinfo()
				.getReverttimestring()) : null;
	}

	public String getReceivetime() {
		// Receive time has no null guard here, so it must be set before this getter is called.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(getMailinfo().getReceivetime());
	}

	public void setTimelimitstring(String timelimitstring) {
		// On a ParseException nothing is stored and nothing is thrown, so the previous time limit
		// stays in place.
		try {
			getMailinfo().setTimelimitstring((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(timelimitstring));
		} catch (ParseException e) {
			e.getMessage();
		}
	}

	public void setReverttimestring(String reverttimestring){
		try {
			getMailinfo().setReverttimestring((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(reverttimestring));
		} catch (ParseException e) {
			e.getMessage();
		}
	}
	public void setReceivetime(String receivetimestr) {
		try {
			// As with the other date setters, unparseable input leaves receive time unchanged.
			getMailinfo().setReceivetime((new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).parse(receivetimestr));
		} catch (ParseException e) {
			e.getMessage();
		}
	}

	public String getMailfrom(){
		// Address fields are stored as arrays and converted by the base helpers in both
		// directions.
		return parseArrayToString(getMailinfo().getMailfrom());
	}
	
	public void setMailfrom(String mailfromstr){
		getMailinfo().setMailfrom((parseStringToArray(mailfromstr)));
	}
	
	public String getMailto() {
		return parseArrayToString(getMailinfo().getMailto());
	}
	

	public void setMailto(String mailtostr) {
		getMailinfo().setMailto((parseStringToArray(mailtostr)) );
	}

	public String getMailcc() {
		return parseArrayToString(getMailinfo().getMailcc());
	}
	
	public void setMailcc(String mailccstr) {
		getMailinfo().setMailcc(parseStringToArray(mailccstr));
	}

	
	public void setPriority(String prioritystr) {
		getMailinfo().setPriority(parseInteger(prioritystr));
	}
	
	/**
	 *  0, no-readreply 1, need read reply.
	 */
	public String isReadreply() {
		return getMailinfo().isReadreply()?"1":"0";
	}
	
	public void setReadreply(String readreplystr) {
		// Only exactly "1" sets read reply; any other value, including null, clears it.
		if("1".equals(readreplystr))
			getMailinfo().setReadreply(true);
		else
			getMailinfo().setReadreply(false);	
	}
	public void setAttachmentcount(String attachmentcountstr) {
		getMailinfo().setAttachmentcount(parseInteger(attachmentcountstr));
	}
	
	public String isread() {
		return parseBooleanToString(getMailinfo().isRead());
	}
	
	public void setIsread(String isreadstr) {
		getMailinfo().setIsread(parseStringToBoolean(isreadstr));
	}

	/**
	 * 
	 * @return 2, flagged; 0, normal
	 */
	public String isFlag() {
		return getMailinfo().getFlag()?"2":"0";
	}
	
	public void setFlag(String flagstr) {
		// Unlike setReadreply, values other than "2" or "0" leave the flag unchanged; for example
		// "1" has no effect.
		if("2".equals(flagstr))
			getMailinfo().setFlag(true);
		else if("0".equals(flagstr))
			getMailinfo().setFlag(false);
	}
	

	
	public String isdelete() {
		return parseBooleanToString(getMailinfo().isdelete());
	}
	
	public void setIsdelete(String isdeletestr) {
		getMailinfo().setIsdelete(parseStringToBoolean(isdeletestr));
	}
	
	public String isHasbody() {
		return parseBooleanToString(getMailinfo().isHasbody());
	}
	
	public void setIshasbody(String ishasbodystr) {
		getMailinfo().setIshasbody(parseStringToBoolean(ishasbodystr));
	}

	

	

}
