/*
 * Keeps one shared in-memory outbox list of OutMailinfo rows and writes outbox changes to the
 * database. SQL text is looked up by key in a Properties map loaded from an XML raw resource, so
 * initOutboxManager must run before any query or write. initOutboxItems fills the list, which
 * callers read through getCount, getItem and getMailList. deleteBySentid changes both the table
 * and the list, while insert, save and updateMails change only the table. Each write binds fields
 * by position, so their order must match the placeholders of the matching SQL entry.
 */
package com.welmerex.evvevik.manage;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.welmerex.evvevik.main.Current;
import com.welmerex.evvevik.model.OutMailinfo;
import com.welmerex.evvevik.model.db.OutMailinfoDBProxy;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class OutboxManager {
	
	private static OutboxManager outboxManager;
	private List<OutMailinfo> outboxMails = new ArrayList<OutMailinfo>();
	/**
	 * Maps statement keys such as outbox.getAll to SQL text; it stays null until initOutboxManager
	 * runs.
	 */
	private Properties sqlMap;
	
	/**
	 * One instance serves every call: it is passed to executeQuery, and the binders point it at
	 * each mail before reading fields through it.
	 */
	private OutMailinfoDBProxy proxyer;
	
	/**
	 * Optional filter; when it is non-blank, initOutboxItems switches to the ByMailAccount query.
	 */
	private String mailAccount;
	
	public String getMailAccount() {
		return mailAccount;
	}

	public void setMailAccount(String mailAccount) {
		this.mailAccount = mailAccount;
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards; it still
	 * needs initOutboxManager before use.
	 */
	public static OutboxManager getInstance() {

		if (outboxManager == null) {
			outboxManager = new OutboxManager();
		}
		return outboxManager;
	}
	private OutboxManager() {

	}
	public void initOutboxManager(Context context){
		sqlMap = new Properties();
		try{
			// A missing resource or malformed XML is rethrown unchecked, so setup fails instead of
			// leaving sqlMap empty.
			sqlMap.loadFromXML(context.getResources().openRawResource(ActivityUtil.getResourcesIdentifier(context,"R.raw.evvevik_outbox_sql")));
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
		proxyer = new OutMailinfoDBProxy();
	}
	
	/**
	 * Lists the rows of the given issent only (0 sent, 1 send failed, 2 draft). A non-blank
	 * mailAccount switches to the ByMailAccount queries, which take a third parameter. The old list
	 * is cleared and then replaced, so a reference taken earlier from getMailList ends up empty.
	 */
	public void initOutboxItems(Context context,int issent) {
		outboxMails.clear();
		Database db = Database.getDatabase();
		// The account comes from stored preferences and defaults to an empty string when none is
		// saved.
		String account = ActivityUtil.getPreference(context, AppConstants.currentMail, "");
		String getall ="outbox.getAll";
		String[] param = {account,String.valueOf(issent)};
		if(mailAccount!=null && mailAccount.trim().length()!=0){
			getall = "outbox.getAllbyMailAccount";
			param = new String[]{account,String.valueOf(issent),mailAccount};
		}
		outboxMails = db.executeQuery("com.welmerex.evvevik.model.OutMailinfo",sqlMap.getProperty(getall),param,
				proxyer);
		
	}
	
	/**查询指定邮件**/
    public OutMailinfo getMailBySendId(int sentId){
		Database db = Database.getDatabase();
		// Uses the account held by Current rather than the preference that initOutboxItems reads.
		// Returns null when no row matches, and the first row if several match.
		String account = Current.getInstance().getAccount();
		List<OutMailinfo> res = db.executeQuery("com.welmerex.evvevik.model.OutMailinfo",
				sqlMap.getProperty("outbox.getOne"), new String[]{account, Integer.toString(sentId)}, proxyer);
		return res.isEmpty() ? null : res.get(0);
	}
    
	public void changeItemStatus() {
	}

	/**保存发件箱邮件**/
	public void insert(List<OutMailinfo> insertList){
		Database db = Database.getDatabase();
		db.executeInsert(sqlMap.getProperty("outbox.insert"), insertList, new SQLiteStatementBinder(){
			@Override
			public void bind(SQLiteStatement st, Object object) {
				OutMailinfo m = ((OutMailinfo)object);
				// Point the proxyer at this mail before reading send time, recipients and
				// readreply through it.
				proxyer.setProvider(m);
				// Sixteen positions starting at 1; their order must follow the placeholders of
				// outbox.insert.
				int i = 1;
				bindString(st, i++, m.getMailuid());
				bindString(st, i++, m.getAccountid());
				bindLong(st, i++, m.getMailsize());
				bindString(st, i++, proxyer.getSenttime());
				bindString(st, i++, m.getSubject());
				bindString(st, i++, proxyer.getMailbcc());
				bindString(st, i++, proxyer.getMailto());
				bindString(st, i++, proxyer.getMailcc());
				bindLong(st, i++, m.getPriority());
				bindString(st, i++, proxyer.isReadreply());
				bindString(st, i++, m.getAttachmentsid());
				bindString(st, i++, m.getMailbody());
				bindString(st, i++, m.getReferenceid());
				bindLong(st, i++, m.getSenttype());
				bindString(st, i++, m.getMessageid());
				bindString(st, i++, m.getMailaccount());
			}
		});
	}
	
	/**保存邮件到发件箱**/
	public void save(final SentMessageInfo sentMessageInfo, final String to, final String cc, final String bcc, final String attchments){
		Database db = Database.getDatabase();
		// The single message is wrapped in a list because execute takes a collection.
		List<SentMessageInfo> list = new ArrayList<SentMessageInfo>(1);
		list.add(sentMessageInfo);
		db.execute(sqlMap.getProperty("outbox.save"), list,new SQLiteStatementBinder(){
			@Override
			public void bind(SQLiteStatement st, Object object) {
				SentMessageInfo m = ((SentMessageInfo)object);
				int i = 1;
				bindString(st, i++, m.mailsize);
				bindString(st, i++, m.receivetime);
				bindString(st, i++, m.subject);
				// Recipients and attachments come from the method arguments, not from the message
				// object.
				bindString(st, i++, bcc);
				bindString(st, i++, to);
				bindString(st, i++, cc);
				bindLong(st, i++, m.priority);
				bindLong(st, i++, m.readreply);
				bindString(st, i++, attchments);
				bindString(st, i++, m.mailbody);
				bindString(st, i++, m.referenceid);
				bindString(st, i++, m.messageid);
				bindString(st, i++, m.mailaccount);
				bindLong(st, i++, m.issented);
				// sentid is the fifteenth and last value bound.
				bindLong(st, i++, m.sentid);
			}
		});
	}
	
	/**删除发件箱邮件**/
	public void deleteBySentid(Set<OutMailinfo> needDelete){
		Database db = Database.getDatabase();
		db.execute(sqlMap.getProperty("outbox.deletebysentid"),needDelete,new SQLiteStatementBinder(){
			@Override
			public void bind(SQLiteStatement st, Object object) {
				OutMailinfo mail = (OutMailinfo) object;
				proxyer.setProvider(mail);
				// Only the sent id is bound, so rows are matched by that id alone.
				bindLong(st, 1, mail.getSentid());
			}
		});
		// Drop the same mails from the cached list; removeAll matches by equals, so mails not in
		// the list are ignored.
		outboxMails.removeAll(needDelete);
	}
	
	/**更新邮件状态**/
	public void updateMails(Collection<OutMailinfo> collection){
		Database db = Database.getDatabase();
		// Binds uid, send time and send type, then sentid last; the cached list is not refreshed
		// here.
		db.execute(sqlMap.getProperty("outbox.sendUpdate"), collection, new SQLiteStatementBinder(){
			@Override
			public void bind(SQLiteStatement st, Object object) {
				OutMailinfo m = (OutMailinfo) object;
				proxyer.setProvider(m);
				int i = 1;
				bindString(st, i++, m.getMailuid());
				bindString(st, i++, proxyer.getSenttime());
				bindLong(st, i++, m.getSenttype());
				bindLong(st, i++, m.getSentid());
			}
		});
	}

	public int getCount() {
		return outboxMails.size();
	}

	public void remove(OutMailinfo mail) {
		outboxMails.remove(mail);
	}
	
	public int getMailPosition(OutMailinfo mailinfo) {
		// Returns -1 when the mail is not in the list.
		return outboxMails.indexOf(mailinfo);
	}
	
	public OutMailinfo getItem(int p) {
		// An index at or past the end yields null, but a negative index still throws from get.
		return p < outboxMails.size() ? outboxMails.get(p) : null;
	}

	public List<OutMailinfo> getMailList() {
		// Returns the live list, so remove and deleteBySentid show up in it until initOutboxItems
		// swaps in a new one.
		return outboxMails;
	}
}
