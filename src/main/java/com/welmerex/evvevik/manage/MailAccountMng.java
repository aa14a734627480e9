/*
 * Saves, removes and reads mail account rows and mail domain rows through the shared Database.
 * Each add method first deletes the row with the same key and then inserts, so calling it again
 * replaces the row rather than adding a second one. Three account values (recvserver, recvaccount
 * and smtpaccountid) are stored together in the recvserver column, joined by "|". Both account
 * readers split that column back into its three parts, using the same padding steps. Numeric
 * columns are read back with Integer.parseInt, so they must hold integer text.
 */
package com.welmerex.evvevik.manage;

import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.DomainInfo;
import com.welmerex.evvevik.store.MailAccountInfo;

import java.util.ArrayList;
import java.util.List;

public class MailAccountMng {

	MailAccountMng() {

	}

	/**
	 * Deletes any row with this mailaccount and accountid, then inserts the new one. It returns
	 * only the insert's update result and ignores the delete's result. Note the column mapping:
	 * name goes to mailusername and authStatus goes to recv_ssl, and the readers map them back the
	 * same way.
	 */
	public int addMailAccount(MailAccountInfo mailAccountinfo) {
		
		Database db = Database.getDatabase();
		
		db.update(
				"delete  FROM mailaccountinfo WHERE mailaccount=? and accountid=? ;", new String[] {
						mailAccountinfo.mailaccount, mailAccountinfo.accountid,});
		
		return db
				.update(
						"INSERT INTO mailaccountinfo(accountid,mailaccount, mailpassword, mailname, mailusername, defaultfrom, recvserver, recvserverport,recv_ssl,sentserver,sentserverport,send_ssl,mailsigntext,recvtype) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
						new Object[] { mailAccountinfo.accountid,
								mailAccountinfo.mailaccount,
								mailAccountinfo.mailpassword,
								mailAccountinfo.mailname, mailAccountinfo.name,
								mailAccountinfo.defaultfrom,
								mailAccountinfo.recvserver+"|"+mailAccountinfo.recvaccount+"|"+mailAccountinfo.smtpaccountid,
								mailAccountinfo.recvserverport,
								mailAccountinfo.authStatus, mailAccountinfo.sentserver,
								mailAccountinfo.sentserverport,
								mailAccountinfo.sendssl,mailAccountinfo.mailsigntext,mailAccountinfo.recvtype});
	}

	/**
	 * Deletes any existing row for this mailserver before inserting, so this path keeps one domain
	 * row per mailserver. It returns the insert's update result.
	 */
	public int addDomain(DomainInfo domaininfo) {
		
		Database db = Database.getDatabase();
		
		db.update("delete  FROM domaininfo WHERE mailserver=? ;",new String[]{domaininfo.mailserver});
		
		return db
				.update(
						"INSERT INTO domaininfo(mailserver,version, recvserver, recvtype, recvport, recv_ssl, sendserver, sendtype,sendport,send_ssl,queryinterval,smtp_auth,fullauth,recvmailsize,proxy_useable,proxy_protocol,proxy_addr,proxy_port,proxy_user,proxy_passwd) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
						new Object[] { 
								domaininfo.mailserver,
								domaininfo.version,
								domaininfo.recvserver,
								domaininfo.recvtype,
								domaininfo.recvserverport,
								domaininfo.recvssl,
								domaininfo.sendserver,
								domaininfo.sendtype,
								domaininfo.sendport,
								domaininfo.sendssl,
								domaininfo.queryinterval,
								domaininfo.smtpauth, 
								domaininfo.fullauth, 
								domaininfo.recvmailsize,
								domaininfo.proxyuseable,
								domaininfo.proxyprotocol, 
								domaininfo.proxyaddr, 
								domaininfo.proxyport, 
								domaininfo.proxyuser, 
								domaininfo.proxypasswd});
	}

	/**
	 * Removes every row for this mail address under any accountid, and returns what
	 * Database.update reports.
	 */
	public int deleteMailAccountbyMailaccount(String mailaccount) {
		Database db = Database.getDatabase();
		return db.update(
				"DELETE FROM mailaccountinfo WHERE mailaccount=?", new String[] { mailaccount });
	}

	/**
	 * Removes every mail account row that belongs to the given accountid.
	 */
	public int deleteAllMailAccountbyAccountid(String accountid) {
		Database db = Database.getDatabase();
		return db.update(
				"DELETE FROM mailaccountinfo WHERE accountid=?", new String[] { accountid });
	}

	public int deleteDomain(String mailserver) {
		Database db = Database.getDatabase();
		return db.update(
				"DELETE FROM domaininfo WHERE mailserver=?", new String[] { mailserver });
	}

	/**
	 * Rows come back sorted by defaultfrom descending, then by mailaccount descending. A null
	 * query result gives an empty list.
	 */
	public List<MailAccountInfo> getMailAccountInfoListByAccountId(
			String accountid) {
		Database db = Database.getDatabase();

		List<String[]> rows = db
				.querys(
						"SELECT mailaccount,accountid, mailpassword, mailname, mailusername, defaultfrom, recvserver, recvserverport,recv_ssl,sentserver,sentserverport,send_ssl,mailsigntext,recvtype FROM mailaccountinfo WHERE accountid=? ORDER BY defaultfrom DESC,mailaccount DESC;",
						new String[] { accountid }, 0);

		List<MailAccountInfo> result = new ArrayList<MailAccountInfo>();
		if (rows != null) {
			for (String[] row : rows) {
				MailAccountInfo mailAccountinfo = new MailAccountInfo();
				mailAccountinfo.mailaccount = row[0];
				mailAccountinfo.accountid = row[1];
				mailAccountinfo.mailpassword = row[2];
				mailAccountinfo.mailname = row[3];
				mailAccountinfo.name = row[4];
				// Integer.parseInt throws NumberFormatException on a null or non-numeric value,
				// which ends the whole call.
				mailAccountinfo.defaultfrom = Integer.parseInt(row[5]);
				// A null or empty column leaves recvserver, recvaccount and smtpaccountid at their
				// defaults.
				if (row[6]!=null&&row[6].length()>0){
					// recvserver column holds "recvserver|recvaccount|smtpaccountid"
					String[] tmp = row[6].split("\\|");
					if (tmp!=null){
						if(tmp.length==3){
							mailAccountinfo.recvserver = tmp[0];
							mailAccountinfo.recvaccount = tmp[1];
							mailAccountinfo.smtpaccountid = tmp[2];
						}else{
							// pad empty parts with a space so the split yields three fields
							int f=row[6].indexOf("|");
							int e=row[6].lastIndexOf("|");
							if(e==row[6].length()-1){
								row[6]=row[6]+" ";
							}
							// Worked example: "host||" gives f=4 and e=5. The end padding makes it
							// "host|| ", then this step inserts a space before the first bar,
							// giving "host || ". That splits into "host ", "", " ". The spaces are
							// kept and not trimmed.
							if(f+1==e){
								row[6]=row[6].substring(0, row[6].indexOf("|"))+" "+row[6].substring(row[6].indexOf("|"));
							}
							if(f==0){
								row[6]=" "+row[6];
							}
							tmp = row[6].split("\\|");
							// If padding still does not give exactly three parts, the three fields
							// stay unset.
							if (tmp.length==3){
								mailAccountinfo.recvserver = tmp[0];
								mailAccountinfo.recvaccount = tmp[1];
								mailAccountinfo.smtpaccountid = tmp[2];
							}
						}
						
					}else if(row[6]!=null&&row[6].indexOf("|")>-1){
						if(row[6].indexOf("|")>1){
							mailAccountinfo.recvserver=row[6].substring(0, row[6].indexOf("|")-1);
						}else{
							mailAccountinfo.recvserver="";
						}
					}else{
						mailAccountinfo.recvserver = row[6];
					}
				}
				mailAccountinfo.recvserverport = row[7];
				// authStatus is read from recv_ssl, matching where addMailAccount writes it.
				mailAccountinfo.authStatus = Integer.parseInt(row[8]);
				mailAccountinfo.sentserver = row[9];
				mailAccountinfo.sentserverport = row[10];
				mailAccountinfo.sendssl = Integer.parseInt(row[11]);
				mailAccountinfo.mailsigntext = row[12];
				mailAccountinfo.recvtype = row[13];
				result.add(mailAccountinfo);
			}
		}
		return result;
	}

	/**
	 * A null or empty mailaccount drops the mailaccount filter, so the call returns the first of
	 * the account's rows by mailaccount descending. recvtype is not selected here, so it stays
	 * unset. The rows list is iterated without a null check.
	 */
	public MailAccountInfo getMailAccountInfoListByAccountIdandMailAccount(
			String accountid, String mailaccount) {
		Database db = Database.getDatabase();

		String selectmailaccountid=" and mailaccount=? ";
		
		String[] args = new String[]{accountid,mailaccount};
		
		if(mailaccount==null||mailaccount.length()==0){
			selectmailaccountid="";
			args = new String[]{accountid};
		}
		
		List<String[]> rows = db
				.querys(
						"SELECT mailaccount,accountid, mailpassword, mailname, mailusername, defaultfrom, recvserver, recvserverport,recv_ssl,sentserver,sentserverport,send_ssl,mailsigntext FROM mailaccountinfo WHERE accountid=? "+selectmailaccountid+" ORDER BY mailaccount DESC;",
						args, 0);

		List<MailAccountInfo> result = new ArrayList<MailAccountInfo>();
		for (String[] row : rows) {
			MailAccountInfo mailAccountinfo = new MailAccountInfo();
			mailAccountinfo.mailaccount = row[0];
			mailAccountinfo.accountid = row[1];
			mailAccountinfo.mailpassword = row[2];
			mailAccountinfo.mailname = row[3];
			mailAccountinfo.name = row[4];
			mailAccountinfo.defaultfrom = Integer.parseInt(row[5]);
			if (row[6]!=null&&row[6].length()>0){
				// recvserver column holds "recvserver|recvaccount|smtpaccountid"
				String[] tmp = row[6].split("\\|");
				if (tmp!=null){
					if(tmp.length==3){
						mailAccountinfo.recvserver = tmp[0];
						mailAccountinfo.recvaccount = tmp[1];
						mailAccountinfo.smtpaccountid = tmp[2];
					}else{
						// pad empty parts with a space so the split yields three fields
						int f=row[6].indexOf("|");
						int e=row[6].lastIndexOf("|");
						if(e==row[6].length()-1){
							row[6]=row[6]+" ";
						}
						if(f+1==e){
							row[6]=row[6].substring(0, row[6].indexOf("|"))+" "+row[6].substring(row[6].indexOf("|"));
						}
						if(f==0){
							row[6]=" "+row[6];
						}
						tmp = row[6].split("\\|");
						if (tmp.length==3){
							mailAccountinfo.recvserver = tmp[0];
							mailAccountinfo.recvaccount = tmp[1];
							mailAccountinfo.smtpaccountid = tmp[2];
						}
					}
				}else if(row[6]!=null&&row[6].indexOf("|")>-1){
					if(row[6].indexOf("|")>1){
						mailAccountinfo.recvserver=row[6].substring(0, row[6].indexOf("|")-1);
					}else{
						mailAccountinfo.recvserver="";
					}
				}else{
					mailAccountinfo.recvserver = row[6];
				}
			}
			mailAccountinfo.recvserverport = row[7];
			mailAccountinfo.authStatus = Integer.parseInt(row[8]);
			mailAccountinfo.sentserver = row[9];
			mailAccountinfo.sentserverport = row[10];
			mailAccountinfo.sendssl = Integer.parseInt(row[11]);
			mailAccountinfo.mailsigntext = row[12];
			result.add(mailAccountinfo);
		}
		// Returns null when no row matched. Otherwise only the first mapped row is returned.
		return result==null||result.size()<=0?null:result.get(0);
	}

	public List<DomainInfo> getDomainInfoList(String mailserver) {
		Database db = Database.getDatabase();

		// SELECT * is read by position. row[0] to row[19] assume the table's column order matches
		// the INSERT column list in addDomain.
		List<String[]> rows = db
				.querys(
						"SELECT * FROM domaininfo WHERE mailserver=? ORDER BY mailserver DESC;",
						new String[] { mailserver}, 0);

		List<DomainInfo> result = new ArrayList<DomainInfo>();
		for (String[] row : rows) {
			DomainInfo domaininfo = new DomainInfo();
			domaininfo.mailserver=row[0];
			domaininfo.version=row[1];
			domaininfo.recvserver=row[2];
			domaininfo.recvtype=row[3];
			domaininfo.recvserverport=row[4];
			// recvssl, sendssl and proxyuseable are parsed as integers, so non-numeric text throws
			// here.
			domaininfo.recvssl=Integer.parseInt(row[5]);
			domaininfo.sendserver=row[6];
			domaininfo.sendtype=row[7];
			domaininfo.sendport=row[8];
			domaininfo.sendssl=Integer.parseInt(row[9]);
			domaininfo.queryinterval=row[10];
			domaininfo.smtpauth=row[11];
			domaininfo.fullauth=row[12]; 
			domaininfo.recvmailsize=row[13]; 
			domaininfo.proxyuseable=Integer.parseInt(row[14]); 
			domaininfo.proxyprotocol=row[15]; 
			domaininfo.proxyaddr=row[16]; 
			domaininfo.proxyport=row[17]; 
			domaininfo.proxyuser=row[18]; 
			domaininfo.proxypasswd=row[19];
			result.add(domaininfo);
		}
		return result;
	}

}
