/*
 * Stores login accounts in the userinfo table of the shared Database and reads them back, and
 * separately pulls a result code out of an XML response string. Reads map each row onto
 * AccountInfo fields by position, so the column order of SELECT * must match the order addAccount
 * writes: accountid, password, status, username, savepassword, aotulogin, offlinelogin. addAccount
 * deletes any row with the same accountid before inserting, so it replaces rather than duplicates.
 * processDocListRsp works only on the string it is given and never touches the table.
 */
package com.welmerex.evvevik.manage;

import android.util.Log;

import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.Database;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccountMng {

    /**
     * Package-private, so instances can only be created from within com.welmerex.evvevik.manage.
     */
    AccountMng() {
    }

    /**
     * 根据accountId返回用户
     * 
     * @param accountid
     * @return
     */
    public AccountInfo getAccountInfoListByAccountId(String accountid) {
        Database db = Database.getDatabase();
        List<String[]> cursor = db.querys(
                "SELECT * FROM userinfo WHERE accountid=? ORDER BY accountid DESC;", new String[] { accountid }, 0);
        List<AccountInfo> addresses = new ArrayList<AccountInfo>();
        if (cursor != null) {
            // The loop returns as soon as it has built the first row. With duplicate ids only the
            // first row the query yields is used, and no match gives null.
            for (String[] c : cursor) {
                AccountInfo f = new AccountInfo();
                // Fields are filled by column position, so a row with fewer than seven columns
                // throws ArrayIndexOutOfBoundsException.
                f.accountid = c[0];
                f.password = c[1];
                f.status = c[2];
                f.name = c[3];
                f.mempassword = c[4];
                f.autologin = c[5];
                f.offlogin = c[6];
                addresses.add(f);
                return f;
            }
        }
        return null;
    }

    /**
     * 返回所有用户
     * 
     * @return
     */
    public List<AccountInfo> getAllAccountInfoList() {
        Database db = Database.getDatabase();
        // Returns all rows, highest accountid first as sorted by the database; an empty table or a
        // null cursor gives an empty list, not null.
        List<String[]> cursor = db.querys("SELECT * FROM userinfo  ORDER BY accountid DESC;", null, 0);
        List<AccountInfo> addresses = new ArrayList<AccountInfo>();
        if (cursor != null) {
            for (String[] c : cursor) {
                AccountInfo f = new AccountInfo();
                f.accountid = c[0];
                f.password = c[1];
                f.status = c[2];
                f.name = c[3];
                f.mempassword = c[4];
                f.autologin = c[5];
                f.offlogin = c[6];
                addresses.add(f);
            }
        }
        if (addresses == null)
            addresses = null;
        return addresses;
    }

    public int addAccount(AccountInfo address) {
        Database db = Database.getDatabase();
        // Deleting first makes this a replace: two calls with the same accountid leave one row
        // holding the latest values.
        db.update("delete FROM userinfo WHERE accountid=? ;", new String[] { address.accountid });
        // The returned value is whatever Database.update reports for the insert, passed through
        // unchanged.
        int id = db.update("INSERT INTO userinfo(accountid,password,status,username,savepassword,aotulogin,offlinelogin) "
                + "VALUES(?,?,?,?,?,?,?);", new Object[] { address.accountid, address.password, address.status,
                address.name, address.mempassword, address.autologin, address.offlogin });
        return id;
    }

    public void deleteAccount(String accountid) {
        Database db = Database.getDatabase();
        db.update("delete from userinfo where accountid=?  ;", new Object[] { accountid });
    }

    public void deleteAccount() {
        Database db = Database.getDatabase();
        // Clears every account row; the argument array is null because the statement has no
        // placeholders.
        db.update("delete from userinfo ;", null);
    }

    /**
     * 解析响应XML，返回resultcode
     * 
     * @param resp
     * @return
     */
    public String processDocListRsp(String resp, String accountid) {
        // Stays empty when no element carries a resultcode child, so callers get "" for not found
        // and null for input that cannot be parsed.
        String result = "";
        Element root = null;
        DocumentBuilder builder = null;
        Document doc = null;
        try {
            // A null resp or an encoding failure throws here, is caught below, and the method
            // returns null.
            final InputStream inputstream = new ByteArrayInputStream(resp.getBytes("UTF-8"));
            final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            try {
                // With DOCTYPE declarations disallowed, parse fails on such input and the outer
                // catch returns null; a parser lacking the feature just parses as before.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // 解析器不支持该特性
            }
            builder = dbf.newDocumentBuilder();
            doc = builder.parse(inputstream);
            root = doc.getDocumentElement();
        } catch (Exception e) {
            Log.e("xpush", "parse doclist xml fail", e);
            return null;
        }
        NodeList nodeList = root.getChildNodes();

        Element node = null;
        for (int i = 0; i < nodeList.getLength(); i++) {

            // Direct children of the root that are not elements are skipped; each element child
            // must have a first child, or the check below throws.
            if (nodeList.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            node = (Element) nodeList.item(i);
            // The match is one level down, on the first child of each child of the root: for
            // <r><body><resultcode>0</resultcode></body></r> the result is "0". When several
            // children match, the last one wins.
            if ("resultcode".equals(node.getFirstChild().getNodeName())) {
                result = node.getFirstChild().getTextContent();
            }
        }
        return result;
    }
}
