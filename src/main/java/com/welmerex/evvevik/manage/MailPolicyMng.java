/*
 * Keeps policy key/value pairs per account in the strategyinfo table, and reads them back as a
 * map. processDocListRsp parses an XML response and collects every policylist element below each
 * child of the root. For the first such element under each root child, it clears the account's
 * stored policies and writes that one entry through deleteMailPolicy and addMailPolicy. The batch
 * update takes {accountid, key, value} arrays and opens its own Database on evvevik.db.
 */
package com.welmerex.evvevik.manage;

import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MailPolicyMng {
	MailPolicyMng() {

	}

	/**
	 * A key/value pair. As a non-static inner class, an instance is created from a MailPolicyMng
	 * instance.
	 */
	public class MailPolicyInfo {
		public String policykey;
		public String policyvalue;
	}

	/**
	 * Returns an empty map when there are no rows. If several rows share a policykey, the value
	 * from the last row read wins.
	 */
	public HashMap<String,String> getMailPolicyInfoListByAccountId(String accountid) {
		Database db = Database.getDatabase();

		List<String[]> rows = db
				.querys(
						"SELECT policykey, policylist FROM strategyinfo WHERE accountinfo=? ORDER BY policykey DESC;",
						new String[] { accountid }, 0);

			HashMap<String,String> result = new HashMap<String,String>();
		if (rows != null) {
			for (String[] row : rows) {

			MailPolicyInfo message = new MailPolicyInfo();
			message.policykey = row[0];
			message.policyvalue = row[1];
			result.put(message.policykey, message.policyvalue);
			}
		}
		return result;
	}

	/**
	 * Returns -1 without touching the database when value is null or key is null or blank.
	 * accountid is not checked. The REPLACE then inserts, or replaces a row that conflicts under
	 * the table's uniqueness rules.
	 */
	public int addMailPolicy(String accountid, String key, String value) {
		int count = -1;

		if (value == null || key == null || key.trim().length() == 0) {
			return count;
		}

		Database db = Database.getDatabase();

		count = db
				.update(
						"REPLACE INTO strategyinfo(policykey,policylist,accountinfo) VALUES(?,?,?);",
						new Object[] { key, value, accountid });

		return count;
	}

	/**
	 * The binder maps m[0] to accountinfo, m[1] to policykey and m[2] to policylist. For example,
	 * {"acct", "k", "v"} stores key "k" with value "v" for "acct".
	 */
	public void updataMailPolicy(final List<String[]> deleteList) {
		Database db = new Database("evvevik.db");
		db.setDbname("evvevik.db");
		db.execute(
				"REPLACE INTO strategyinfo(policykey,policylist,accountinfo) VALUES(?,?,?);",
				deleteList, new SQLiteStatementBinder() {
					@Override
					public void bind(SQLiteStatement st, Object o) {
						String[] m = (String[]) o;
						bindString(st, 1, m[1]);
						bindString(st, 2, m[2]);
						bindString(st, 3, m[0]);
					}
				});
	}

	public void deleteMailPolicyByKey(String accountid, String key) {
		Database db = Database.getDatabase();
		db.update(
				"delete from strategyinfo where accountinfo=? and policykey=? ;", new Object[] {accountid, key});;
	}

	public void deleteMailPolicy(String accountid) {
		Database db = Database.getDatabase();
		db.update(
				"delete from strategyinfo where accountinfo=?  ;", new Object[] {accountid});;
	}
	
	/**
	 * Passes no arguments, so every account's policies are removed.
	 */
	public void deleteMailPolicy() {
		Database db = Database.getDatabase();
		db.update(
				"delete from strategyinfo ;", null);;
	}

	/**
	 * Returns null when parsing fails or when no policylist element is found. getElementsByTagName
	 * matches policylist elements at any depth under each root child, not only direct children.
	 */
	public List<MailPolicyInfo> processDocListRsp(String rspXml, String accountid) {
		Element eleRoot;
		try {
			InputStream inputstream = new ByteArrayInputStream(rspXml
					.getBytes("UTF-8"));
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setIgnoringElementContentWhitespace(true);
			// refuse DOCTYPE declarations where the parser supports it
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}

			DocumentBuilder docBuilder = dbf.newDocumentBuilder();
			Document doc = docBuilder.parse(inputstream);
			eleRoot = doc.getDocumentElement();
		} catch (Exception e) {
			Log.e("xpush", "parse doclist xml fail", e);
			return null;
		}

		NodeList nodes = eleRoot.getChildNodes();

		List<MailPolicyInfo> mailpolicys = new ArrayList<MailPolicyInfo>();
		for (int i = 0; i < nodes.getLength(); ++i) {
			// Skips text, comment and other non-element children of the root.
			if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element ele = (Element) nodes.item(i);

			NodeList chnodes = ele.getElementsByTagName("policylist");
			boolean todelete=true;
			for (int j = 0; j < chnodes.getLength(); ++j) {
				Element eleCh = (Element) chnodes.item(j);
				MailPolicyInfo mailpolicy = parseDocListEntry(eleCh);
				mailpolicys.add(mailpolicy);
				// Only the first policylist under each root child is stored. The delete that comes
				// before it runs once for each root child that has at least one policylist, while
				// later entries are only added to the returned list.
				if (todelete){
					todelete=false;
				// 删除安全策略
					deleteMailPolicy(accountid);

				// 添加安全策略
					addMailPolicy(accountid,mailpolicy.policykey,mailpolicy.policyvalue);
				}
			}
		}

		if (mailpolicys.isEmpty()) {
			mailpolicys = null;
		}

		return mailpolicys;
	}

	private MailPolicyInfo parseDocListEntry(Element ele) {
		MailPolicyInfo mailpolicy = new MailPolicyInfo();

		// A missing policykey attribute gives an empty string, which addMailPolicy then rejects
		// with -1.
		mailpolicy.policykey = ele.getAttribute("policykey");

		// Only the first child node's value is used. An element with no children makes
		// getFirstChild return null, so this line throws NullPointerException.
		mailpolicy.policyvalue = ele.getFirstChild().getNodeValue();

		return mailpolicy;
	}

}
