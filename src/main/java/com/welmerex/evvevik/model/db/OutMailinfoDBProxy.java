/*
 * Maps an OutMailinfo from the inherited provider to and from strings. Sent time uses yyyy-MM-dd
 * HH:mm:ss, recipient lists use the base array helpers, numeric fields go through integer parsing,
 * and read reply is coded as "y"/"n", unlike the "1"/"0" used by MailinfoDBProxy.
 */
package com.welmerex.evvevik.model.db;

import com.welmerex.evvevik.model.OutMailinfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class OutMailinfoDBProxy extends BaseDBProxy{
	public OutMailinfo getSentMailinfo(){
		return (OutMailinfo)provider;
	}
	
	
	/**
	 * Sent id is parsed to an integer by the base helper.
	 */
	public void setSentid(String sentid){
		getSentMailinfo().setSentid(parseInteger(sentid));
	}
	
	public void setMailsize(String mailsizestr) {
		getSentMailinfo().setMailsize(parseInteger(mailsizestr));
	}

	public String getSenttime() {
		// Sent time has no null guard here, so it must be set before formatting.
		return (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
				.format(getSentMailinfo().getSenttime());
	}
	
	public void setSenttime(String receivetimestr) {
		// A ParseException leaves the existing sent time in place and is not rethrown.
		try {
			getSentMailinfo().setSenttime(
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
							.parse(receivetimestr));
		} catch (ParseException e) {
			e.getMessage();
		}
	}
	
	public String getMailto() {
		return parseArrayToString(getSentMailinfo().getMailto());
	}
	
	public void setMailto(String mailtostr) {
		getSentMailinfo().setMailto((parseStringToArray(mailtostr)));
	}
	
	public String getMailcc() {
		
		return parseArrayToString(getSentMailinfo().getMailcc());
	}
	
	public void setMailcc(String mailccstr) {
		getSentMailinfo().setMailcc((parseStringToArray(mailccstr)));
	}
	
	public String getMailbcc() {
		return parseArrayToString(getSentMailinfo().getMailbcc());
	}
	
	public void setMailbcc(String mailccstr) {
		getSentMailinfo().setMailbcc(parseStringToArray(mailccstr));
	}
	
	public void setPriority(String prioritystr) {
		getSentMailinfo().setPriority(parseInteger(prioritystr));
	}


	/**
	 * n, no-readreply y, need read reply.
	 */
	public String isReadreply() {
		return getSentMailinfo().isReadreply() ? "y" : "n";
	}


	public void setReadreply(String readreplystr) {
		// Values other than "y" or "n" leave read reply as it was.
		if ("y".equals(readreplystr))
			getSentMailinfo().setReadreply(true);
		else if ("n".equals(readreplystr))
			getSentMailinfo().setReadreply(false);
	}
	
	public void setSenttype(String senttype){
		getSentMailinfo().setSenttype(parseInteger(senttype));
	}
	
	/**
	 * Reference and message ids are plain strings passed through without conversion.
	 */
	public String getReferenceid() {
		return getSentMailinfo().getReferenceid();
	}


	public void setReferenceid(String referenceid) {
		getSentMailinfo().setReferenceid(referenceid);
	}
	
	public String getMessageid() {
		return getSentMailinfo().getMessageid();
	}
	
	public void setMessageid(String messageid) {
		getSentMailinfo().setMessageid(messageid);
	}

}
