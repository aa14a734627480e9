/*
 * Persists and reads mail in the local SQLite store: received messages in mailmessageinfo, sent or
 * queued messages in sentmessageinfo, and attachments in attchmentinfo keyed by the pair attchid
 * and mailuid. Writers flatten recipient arrays into comma-terminated strings and save each
 * attachment before the message row. Readers split those strings back and reload attachments, by
 * mailuid for received mail and by the stored list of attchid values for sent mail. Most methods
 * fetch the shared Database.getDatabase() instance on each call, while the two list-based batch
 * deletes open their own Database on evvevik.db. The list and count queries are built from
 * optional SQL fragments (read state, flag 2, mail account, limit), and each bound argument array
 * must follow the same order as those placeholders. A private XML path parses a server mail list
 * into MessageInfo objects and stores each one through addMessage.
 */
package com.welmerex.evvevik.manage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welmerex.evvevik.mail.MailItem;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.store.AttchmentInfo;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.MessageInfo;
import com.welmerex.evvevik.store.SQLiteStatementBinder;
import com.welmerex.evvevik.store.SentMessageInfo;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.util.ZipUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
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

/**
 * Declares no fields, so every method works only from its arguments and the database tables, and
 * calls on one instance share no state between them.
 */
public class MessageMng {

    /**
     * Package-private, so instances can only be created inside com.welmerex.evvevik.manage.
     */
    MessageMng() {

    }

    /**
     * Writes a received message and its attachments. Recipient arrays become comma-terminated
     * strings: to {"a@x","b@y"} is stored as "a@x,b@y,". The readers split on commas, and Java's
     * split drops the trailing empty piece, so the two addresses come back. A null or empty array
     * is stored as an empty string. Returns whatever db.update returns for the replace statement.
     */
    public int addMessage(MessageInfo messageinfo) {
        Database db = Database.getDatabase();

        String to = "";
        String cc = "";

        // The empty-string start plus a comma after every element means even a single recipient
        // ends with a comma, e.g. {"a@x"} becomes "a@x,".
        if (messageinfo.to != null && messageinfo.to.length > 0) {

            for (String str : messageinfo.to) {
                to += str + ",";
            }
        }

        if (messageinfo.cc != null && messageinfo.cc.length > 0) {

            for (String str : messageinfo.cc) {
                cc += str + ",";
            }
        }

        // Attachments are written before the message, each stamped with this message's mailuid,
        // because attachment rows are keyed by the pair (attchid, mailuid) and readers load them
        // by mailuid.
        if (messageinfo.attchments != null && messageinfo.attchments.size() > 0) {
            for (AttchmentInfo attchment : messageinfo.attchments) {
                attchment.mailuid = messageinfo.mailuid;
                addAttchment(attchment);
            }
        }
        com.welmerex.evvevik.util.Log.d("addMessage=========\n"
                + "mailuid = " + messageinfo.mailuid + "\n"
                + "accountid = " + messageinfo.accountid);
        // REPLACE INTO makes SQLite drop any existing row that clashes with the new one on a
        // unique or primary key before inserting, so storing a message again does not fail on a
        // duplicate. attachment_count is taken from the list size, and readers query attchmentinfo
        // only when that count is above 0. A message saved with a null list therefore shows no
        // attachments even if matching attachment rows exist.
        return db.update(
                " replace into mailmessageinfo(mailuid, accountid,mailsize, receivetime, subject,mailfrom, mailto, mailcc,priority,readreply,recvtype,mailbody,attachment_count,isread,mailaccount,flag,isdelete,ishasbody,timelimitstring,reverttimestring,messageid) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                new Object[] {messageinfo.mailuid, messageinfo.accountid, messageinfo.mailsize, messageinfo.receivetime, messageinfo.subject,
                        messageinfo.from, to, cc, messageinfo.priority, messageinfo.readreply, messageinfo.recvtype, messageinfo.mailbody,
                        messageinfo.attchments != null ? messageinfo.attchments.size() : 0, messageinfo.isread, messageinfo.mailaccount,
                        messageinfo.flag, messageinfo.isdelete, messageinfo.ishasbody, messageinfo.timelimitstring, messageinfo.reverttimestring,
                        messageinfo.messageid });
    }

    /**
     * Moves a stored message from messageinfo.oldmailuid to messageinfo.mailuid. Attachments are
     * re-keyed only when oldmailuid is non-empty: each one is inserted under the new mailuid
     * before its old (attchid, oldmailuid) row is deleted. The message row takes only isread and
     * isdelete from the argument, and its body is cleared with ishasbody set to 0. The body must
     * then be stored again through updateMessageBody.
     */
    public void syncMessageinfo(final MessageInfo messageinfo) {
        //sync attachment id
        if (!TextUtils.isEmpty(messageinfo.oldmailuid) && messageinfo.attchments != null && messageinfo.attchments.size() > 0) {
            for (AttchmentInfo attchment : messageinfo.attchments) {
                attchment.mailuid = messageinfo.mailuid;
                addAttchment(attchment);
                deleteAttchmentbyAttchId(attchment.attchid, messageinfo.oldmailuid);
            }
        }
        
        Database db = Database.getDatabase();
        // The guard checks the new mailuid, while the WHERE clause finds the row by oldmailuid.
        if (messageinfo.mailuid != null && messageinfo.mailuid.trim().length() > 0) {
            db.update("update mailmessageinfo set mailuid=?, isread=? ,isdelete=?, mailbody='' ,ishasbody='0' where mailuid=?",
                    new Object[] {messageinfo.mailuid, messageinfo.isread, messageinfo.isdelete, messageinfo.oldmailuid});
        }
    }

    public void syncSentMessageReferenceidfinfo(final String oldreferenceid, final String newreferenceid) {
        Database db = Database.getDatabase();

        // Nothing is written when newreferenceid is null or empty.
        if (!TextUtils.isEmpty(newreferenceid)) {
            db.update("update sentmessageinfo set referenceid=? where referenceid=?", new Object[] {oldreferenceid, newreferenceid});
        }
    }

    /**
     * Stores a downloaded body and sets ishasbody to 1, the flag that syncMessageinfo resets to 0
     * when it clears the body. A null or blank mailuid writes nothing.
     */
    public void updateMessageBody(final MessageInfo messageinfo) {
        Database db = Database.getDatabase();
        if (messageinfo.mailuid != null && messageinfo.mailuid.trim().length() > 0) {
            db.update("update mailmessageinfo set mailbody=? ,ishasbody=1 where mailuid=?",
                    new Object[] {messageinfo.mailbody, messageinfo.mailuid});
        }
    }

    /**
     * Saves date into reverttimestring, the same column that parseDocListEntry fills from the
     * replytime attribute. A null or blank mailid writes nothing.
     */
    public void updateMessageReplytime(final String mailid, final String date) {
        Database db = Database.getDatabase();
        if (mailid != null && mailid.trim().length() > 0) {
            db.update("update mailmessageinfo set reverttimestring=? where mailuid=?", new Object[] {date, mailid});
        }
    }

    /**
     * Replaces the sentmessageinfo row that has this sentid: the old row is deleted first, then a
     * new row is inserted from ContentValues, and db.insert's result is returned. The bcc list
     * comes from the mcc field and goes into mailbcc, and receivetime goes into settime.
     * Attachments are saved to attchmentinfo under whatever mailuid each one already carries, and
     * the sent row keeps only their ids.
     */
    public int addSentMessage(SentMessageInfo messageinfo) {
        Database db = Database.getDatabase();
        String to = "";
        String cc = "";
        String bcc = "";
        String attchments = "";
        if (messageinfo.to != null && messageinfo.to.length > 0) {
            for (String str : messageinfo.to) {
                to += str + ",";
            }
        }

        if (messageinfo.cc != null && messageinfo.cc.length > 0) {
            for (String str : messageinfo.cc) {
                cc += str + ",";
            }
        }

        if (messageinfo.mcc != null && messageinfo.mcc.length > 0) {
            for (String str : messageinfo.mcc) {
                bcc += str + ",";
            }
        }
        // Builds the comma-terminated attchid list stored in the attchments column; ids 7 and 9
        // give "7,9,". The sent readers split this list and fetch each id through
        // getAttchmentInfoListByAttchId.
        if (messageinfo.attchments != null && messageinfo.attchments.size() > 0) {
            for (AttchmentInfo attchment : messageinfo.attchments) {
                addAttchment(attchment);
                attchments += attchment.attchid + ",";
            }
        }

        // Deleting by sentid before the insert means a message saved again under the same sentid
        // ends up as one row, not two.
        db.update("delete  FROM sentmessageinfo WHERE sentid=?;",
                new String[] {Integer.toString(messageinfo.sentid)});

        // sentid is not put into these values, so the inserted row gets whatever sentid the
        // table's definition gives it, not messageinfo.sentid.
        ContentValues args = new ContentValues();
        args.put("mailuid", messageinfo.mailuid);
        args.put("accountid", messageinfo.accountid);
        args.put("mailaccount", messageinfo.mailaccount);
        args.put("subject", messageinfo.subject);
        args.put("mailbcc", bcc);
        args.put("mailto", to);
        args.put("mailcc", cc);
        args.put("priority", messageinfo.priority);
        args.put("readreply", messageinfo.readreply);
        args.put("attchments", attchments);
        args.put("mailbody", messageinfo.mailbody);
        args.put("referenceid", messageinfo.referenceid);
        args.put("messageid", messageinfo.messageid);
        args.put("issent", messageinfo.issented);
        args.put("flag", messageinfo.flag);
        args.put("settime", messageinfo.receivetime);
        return db.insert("sentmessageinfo", args);

    }

    /**
     * Flattens recipients and attachment ids the same way as addSentMessage and saves the
     * attachment rows. It then hands the strings to OutboxManager.save instead of writing
     * sentmessageinfo itself.
     */
    public void saveSentMsg(SentMessageInfo messageinfo) {
        String to = "";
        String cc = "";
        String bcc = "";
        String attchments = "";
        if (messageinfo.to != null && messageinfo.to.length > 0) {
            for (String str : messageinfo.to) {
                to += str + ",";
            }
        }

        if (messageinfo.cc != null && messageinfo.cc.length > 0) {
            for (String str : messageinfo.cc) {
                cc += str + ",";
            }
        }

        if (messageinfo.mcc != null && messageinfo.mcc.length > 0) {
            for (String str : messageinfo.mcc) {
                bcc += str + ",";
            }
        }
        if (messageinfo.attchments != null && messageinfo.attchments.size() > 0) {
            for (AttchmentInfo attchment : messageinfo.attchments) {
                addAttchment(attchment);
                attchments += attchment.attchid + ",";
            }
        }
        // to, cc, bcc and attchments arrive here already comma-terminated, e.g. "a@x,b@y," and
        // "7,9,".
        OutboxManager.getInstance().save(messageinfo, to, cc, bcc, attchments);
    }

    /**
     * Saves one attachment as a delete followed by an insert on (attchid, mailuid), so calling it
     * twice for the same pair leaves one row holding the latest values. First it tries to unzip
     * attchments/<filename>.zip through extractDocFile. That result is ignored, so a missing or
     * failing archive does not stop the row from being written. Returns db.update's result for the
     * insert.
     */
    public int addAttchment(AttchmentInfo attchment) {
        Database db = Database.getDatabase();
        extractDocFile(attchment.filename);

        // The delete matches only this exact pair, so the same attchid stored under another
        // mailuid keeps its own row.
        db.update("delete FROM attchmentinfo WHERE attchid=? and mailuid=?;", new String[] {attchment.attchid, attchment.mailuid});

        return db.update("INSERT INTO attchmentinfo(attchid, mailuid,filesize, filename, content_uri,mime_type, downloadfilename, preview ) VALUES(?,?,?,?,?,?,?,?);",
                new Object[] {attchment.attchid, attchment.mailuid, attchment.filesize, attchment.filename, attchment.contentUri,
                        attchment.mimetype, attchment.downloadfilename, attchment.preview });

    }

    /**
     * Empties attchmentinfo for every message and returns 0 whatever the update did.
     */
    public int deleteAllAttchment() {
        Database db = Database.getDatabase();
        db.update("delete from attchmentinfo ;", null);
        return 0;
    }

    /**
     * Removes only the row for this attchid under this mailuid, so the same attchid under other
     * mails stays. Returns 0 regardless of the outcome.
     */
    public int deleteAttchmentbyAttchId(String attchid, String mailuid) {
        Database db = Database.getDatabase();
        db.update("delete from attchmentinfo where attchid=? and mailuid=? ;", new String[] {attchid, mailuid});
        return 0;
    }

    /**
     * Counts an account's received messages that have the given isdelete value. isread 0 or 1 adds
     * an isread filter, and any other value counts both read states. flag 2 adds flag=2, and any
     * other flag applies no flag filter. A null or empty mailaccountid drops the mailaccount
     * filter, so every mail account of the account is counted. Returns 0 when no row comes back.
     */
    public int getMessagecountByAccountIdAndMailAccountId(int isread, String accountid, String mailaccountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        int count = 0;

        String seeflag = "";
        List<String[]> rows = new ArrayList<String[]>();
        // The mailaccount fragment is the last placeholder in both queries, so every args array
        // below either puts mailaccountid last or leaves it out when the fragment is empty.
        String selectmailaccountid = " and mailaccount=? ";
        if (mailaccountid == null || mailaccountid.length() == 0) {
            selectmailaccountid = "";
        }

        switch (isread) {
            case 0:
            case 1:
                String[] args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};

                // Worked example: isread 1, flag 2 and mailaccountid "m1" bind isdelete, 1,
                // accountid, 2, "m1", in the same order as the WHERE clause's isdelete, isread,
                // accountid, flag, mailaccount.
                if (flag == 2) {
                    seeflag = " and flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, Integer.toString(flag), mailaccountid};
                    if (mailaccountid == null || mailaccountid.length() == 0) {
                        args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, Integer.toString(flag)};
                    }
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};
                    if (mailaccountid == null || mailaccountid.length() == 0) {
                        args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                    }
                }
                rows = db.querys("SELECT count(*) FROM mailmessageinfo WHERE isdelete=? and isread=? and accountid=? " + seeflag
                        + selectmailaccountid + " ORDER BY receivetime DESC;", args, 0);
                break;
            // Default branch: there is no isread placeholder, so each array starts with isdelete,
            // accountid, and the read state is not filtered.
            default:
                args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};

                if (flag == 2) {
                    seeflag = " and flag=? ";
                    args = new String[] {Integer.toString(isdelete), accountid, Integer.toString(flag), mailaccountid};
                    if (mailaccountid == null || mailaccountid.length() == 0) {
                        args = new String[] {Integer.toString(isdelete), accountid, Integer.toString(flag)};
                    }
                } else {
                    args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};
                    if (mailaccountid == null || mailaccountid.length() == 0) {
                        args = new String[] {Integer.toString(isdelete), accountid};
                    }
                }
                rows = db.querys("SELECT count(*) FROM mailmessageinfo WHERE isdelete=? and accountid=? " + seeflag + selectmailaccountid
                        + " ORDER BY receivetime DESC;", args, 0);
                break;
        }

        // count(*) yields one row holding the number as text, which is parsed here.
        if (rows != null && rows.size() > 0) {
            count = Integer.parseInt(rows.get(0)[0]);
        }
        return count;
    }

    /**
     * Counts received messages for one account and one mail account, joined to mailaccountinfo
     * like the matching list query. isread 0, 1 or 2 is matched exactly, whereas in the list
     * method 0 falls through to the unfiltered branch. The mailaccount placeholder is always bound
     * here, so a null mailaccountid is not treated as "all mail accounts".
     */
    public int getMessageInfoListCountByAccountIdAndMailAccountId(int isread, int start, int count, String accountid, String mailaccountid,
            int isdelete, int flag) {
        Database db = Database.getDatabase();
        String limit = "";

        String seeflag = "";
        // start and count become SQLite's LIMIT offset,count; start 20 and count 10 selects rows
        // 21 to 30. A start below 0, or a count of 0 or less, leaves the query unlimited. On this
        // count query only offset 0 keeps the single result row.
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        switch (isread) {

            case 0:
            case 1:
            case 2:
                String args[] = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};

                // With flag 2 the flag placeholder follows mailaccount, so flag is the last
                // argument here, not the fourth as in getMessagecountByAccountIdAndMailAccountId.
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};
                }
                rows = db.querys("SELECT count(1) "
                        + "FROM mailmessageinfo left join mailaccountinfo on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and mailmessageinfo.isread=? and mailmessageinfo.accountid=? and mailmessageinfo.mailaccount=? "
                        + seeflag + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
            // Any isread outside 0 to 2 counts read and unread rows alike.
            default:
                args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};

                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), accountid, mailaccountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};
                }
                rows = db.querys("SELECT count(1) "
                        + " FROM mailmessageinfo left join mailaccountinfo "
                        + " on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and mailmessageinfo.accountid=? and mailmessageinfo.mailaccount=? " + seeflag
                        + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
        }

        int listcount = 0;
        if (rows != null && rows.size() > 0) {
            listcount = Integer.parseInt(rows.get(0)[0]);
        }

        return listcount;
    }

    /**
     * Loads received messages for one account and mail account, newest receivetime first, with the
     * same optional limit. isread 1 or 2 filters on that read state. 0 or any other value takes
     * the default branch and returns both read and unread rows, which is how
     * deleteAllMessagebyMaillAccout gets every message. isdelete, accountid and mailaccountid are
     * bound in both branches.
     */
    public List<MessageInfo> getMessageInfoListByAccountIdAndMailAccountId(int isread, int start, int count, String accountid,
            String mailaccountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        String limit = "";

        String seeflag = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        switch (isread) {

            case 1:
            case 2:
                // Example: isread 2, isdelete 0 and flag 2 bind "0", "2", accountid,
                // mailaccountid, "2", and the flag test is appended after the mailaccount test.
                String args[] = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, mailaccountid};
                }
                // The left join adds mailaccountinfo.mailname as column 18, which is null when no
                // account row matches the accountid and mailaccount pair.
                rows = db.querys("SELECT mailmessageinfo.mailuid , mailmessageinfo.accountid,mailmessageinfo.mailsize, mailmessageinfo.receivetime, mailmessageinfo.subject,mailmessageinfo.mailfrom, mailmessageinfo.mailto, mailmessageinfo.mailcc,mailmessageinfo.priority,mailmessageinfo.readreply,mailmessageinfo.recvtype,mailmessageinfo.mailbody,mailmessageinfo.attachment_count,mailmessageinfo.isread,mailmessageinfo.mailaccount,mailmessageinfo.flag,mailmessageinfo.isdelete,mailmessageinfo.ishasbody, mailaccountinfo.mailname ,mailmessageinfo.messageid "
                        + "FROM mailmessageinfo left join mailaccountinfo on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and mailmessageinfo.isread=? and mailmessageinfo.accountid=? and mailmessageinfo.mailaccount=? "
                        + seeflag + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
            default:
                args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), accountid, mailaccountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), accountid, mailaccountid};
                }
                rows = db.querys("SELECT mailmessageinfo.mailuid , mailmessageinfo.accountid,mailmessageinfo.mailsize, mailmessageinfo.receivetime, mailmessageinfo.subject,mailmessageinfo.mailfrom, mailmessageinfo.mailto, mailmessageinfo.mailcc,mailmessageinfo.priority,mailmessageinfo.readreply,mailmessageinfo.recvtype,mailmessageinfo.mailbody,mailmessageinfo.attachment_count,mailmessageinfo.isread,mailmessageinfo.mailaccount,mailmessageinfo.flag,mailmessageinfo.isdelete,mailmessageinfo.ishasbody, mailaccountinfo.mailname ,mailmessageinfo.messageid "
                        + " FROM mailmessageinfo left join mailaccountinfo "
                        + " on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and mailmessageinfo.accountid=? and mailmessageinfo.mailaccount=? " + seeflag
                        + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
        }
        List<MessageInfo> result = new ArrayList<MessageInfo>();

        // Columns are read by position in SELECT order, so the select list and these indexes must
        // change together. Numeric columns go through Integer.parseInt, so a non-numeric value
        // stops the whole list with NumberFormatException.
        if (rows != null) {
            for (String[] row : rows) {
                MessageInfo message = new MessageInfo();
                message.mailuid = row[0];
                message.accountid = row[1];
                message.mailsize = row[2];
                message.receivetime = row[3];
                message.subject = row[4];
                message.from = row[5];
                // Stored recipient strings end with a comma, and split drops that trailing empty
                // piece. An empty stored string, however, gives back a one-element array holding
                // an empty string.
                if (row[6] != null) {
                    message.to = row[6].split(",");
                }
                if (row[7] != null) {
                    message.cc = row[7].split(",");
                }
                message.priority = Integer.parseInt(row[8]);
                message.readreply = Integer.parseInt(row[9]);
                message.recvtype = Integer.parseInt(row[10]);
                message.mailbody = row[11];
                // Attachments are queried separately for each message, and only when
                // attachment_count is above 0; otherwise attchments keeps the value MessageInfo
                // starts with.
                int attachment_count = Integer.parseInt(row[12]);
                if (attachment_count > 0) {
                    message.attchments = getAttchmentInfoListByMailid(message.mailuid, -1, -1);
                }
                message.isread = Integer.parseInt(row[13]);
                message.mailaccount = row[14];
                message.flag = Integer.parseInt(row[15]);
                message.isdelete = Integer.parseInt(row[16]);
                message.ishasbody = Integer.parseInt(row[17]);
                message.mailname = row[18];
                message.messageid = row[19];

                // The display name falls back to the mail account address when the join found no
                // name or found an empty one.
                if (message.mailname == null || message.mailname.length() <= 0) {
                    message.mailname = message.mailaccount;
                }

                result.add(message);
            }
        }
        return result;
    }

    /**
     * Returns only the mailuids that match one account and one read state, newest first, across
     * every mail account and regardless of isdelete or flag. Same optional limit as the other list
     * methods.
     */
    public List<String> getMessageInfoListByAccountIdAndMailAccountId(int isread, int start, int count, String accountid) {
        Database db = Database.getDatabase();
        String limit = "";

        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        String args[] = new String[] {Integer.toString(isread), accountid};

        rows = db.querys(
                "SELECT mailmessageinfo.mailuid"
                        + " FROM mailmessageinfo left join mailaccountinfo "
                        + " on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isread=?  and mailmessageinfo.accountid=?  " + "ORDER BY mailmessageinfo.receivetime DESC "
                        + limit + ";", args, 0);
        List<String> result = new ArrayList<String>();

        if (rows != null) {
            for (String[] row : rows) {
                String id = row[0];
                result.add(id);
            }
        }
        return result;
    }

    /**
     * Counts sentmessageinfo rows with this issent value for the account. A null or empty
     * mailaccountid counts across all mail accounts by dropping both the fragment and its
     * argument.
     */
    public int getSentMessagecountByAccountIdAndMailAccountId(int issent, String accountid, String mailaccountid) {
        Database db = Database.getDatabase();
        int count = 0;
        List<String[]> rows = new ArrayList<String[]>();

        String selectmailaccountid = " and mailaccount=? ";
        String args[] = new String[] {Integer.toString(issent), accountid, mailaccountid};
        if (mailaccountid == null || mailaccountid.length() == 0) {
            selectmailaccountid = "";
            args = new String[] {Integer.toString(issent), accountid};
        }
        rows = db.querys("SELECT count(1) FROM sentmessageinfo WHERE   issent=? and accountid=? " + selectmailaccountid
                + " ORDER BY sentid DESC ;", args, 0);
        if (rows != null && rows.size() > 0) {
            count = Integer.parseInt(rows.get(0)[0]);
        }

        return count;
    }

    /**
     * Loads sent rows for an account, mail account and issent value, highest sentid first. Because
     * the query is SELECT *, the indexes below assume the table's column order: sentid, mailuid,
     * accountid, mailsize, mailaccount, subject, then bcc, to, cc, priority, readreply, attachment
     * ids, body, referenceid, messageid, issent, flag and settime. A column inserted ahead of
     * settime would shift every later index.
     */
    public List<SentMessageInfo> getSentMessageInfoListByAccountIdAndMailAccountId(int issent, int start, int count, String accountid,
            String mailaccountid) {
        Database db = Database.getDatabase();
        String limit = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        rows = db.querys("SELECT * FROM sentmessageinfo WHERE   issent=? and accountid=? and mailaccount=? ORDER BY sentid DESC ;", new String[] {
                Integer.toString(issent), accountid, mailaccountid }, 0);
        List<SentMessageInfo> result = new ArrayList<SentMessageInfo>();

        if (rows != null) {
            for (String[] row : rows) {
                SentMessageInfo message = new SentMessageInfo();
                // sentid is parsed as an int, while getSentMessageInfoBySentMialId and
                // deleteSentMessage take it back as a String.
                message.sentid = Integer.parseInt(row[0]);
                message.mailuid = row[1];
                message.accountid = row[2];
                message.mailsize = row[3];
                message.mailaccount = row[4];
                message.subject = row[5];
                if (row[6] != null) {
                    // Index 6 holds the mailbcc column written by addSentMessage, and it is read
                    // back into mcc.
                    message.mcc = row[6].split(",");
                }
                if (row[7] != null) {
                    message.to = row[7].split(",");
                }
                if (row[8] != null) {
                    message.cc = row[8].split(",");
                }
                message.priority = Integer.parseInt(row[9]);
                message.readreply = Integer.parseInt(row[10]);

                // The stored attachment id list is split, and each id is looked up on its own. An
                // id with no attchmentinfo row is skipped, so the message can end up with fewer
                // attachments than ids.
                if (row[11] != null) {
                    String[] attchments = row[11].split(",");
                    for (String attchmentid : attchments) {
                        AttchmentInfo attchment = getAttchmentInfoListByAttchId(attchmentid, -1, -1);
                        if (attchment == null) {
                            continue;
                        } else {
                            message.attchments.add(attchment);
                        }
                    }
                }
                message.mailbody = row[12];
                message.referenceid = row[13];
                message.messageid = row[14];
                message.issented = Integer.parseInt(row[15]);
                message.flag = Integer.parseInt(row[16]);
                message.receivetime = row[17];
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Counts sent rows for the account across all of its mail accounts.
     */
    public int getSentMessagecountByAccountId(int issent, String accountid) {
        Database db = Database.getDatabase();
        int count = 0;
        List<String[]> rows = new ArrayList<String[]>();

        rows = db.querys("SELECT count(1) FROM sentmessageinfo WHERE issent=? and accountid=? ORDER BY sentid DESC;", new String[] {
                Integer.toString(issent), accountid}, 0);
        if (rows != null && rows.size() > 0) {
            count = Integer.parseInt(rows.get(0)[0]);
        }

        return count;
    }

    /**
     * Uses the same row mapping as the mail-account variant, across all mail accounts, with the
     * limit fragment appended to the query.
     */
    public List<SentMessageInfo> getSentMessageInfoListByAccountId(int issent, int start, int count, String accountid) {
        Database db = Database.getDatabase();
        String limit = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        rows = db.querys("SELECT * FROM sentmessageinfo WHERE issent=? and accountid=? ORDER BY sentid DESC " + limit + ";", new String[] {
                Integer.toString(issent), accountid}, 0);
        List<SentMessageInfo> result = new ArrayList<SentMessageInfo>();

        if (rows != null) {
            for (String[] row : rows) {
                SentMessageInfo message = new SentMessageInfo();
                message.sentid = Integer.parseInt(row[0]);
                message.mailuid = row[1];
                message.accountid = row[2];
                message.mailsize = row[3];
                message.mailaccount = row[4];
                message.subject = row[5];
                if (row[6] != null) {
                    message.mcc = row[6].split(",");
                }
                if (row[7] != null) {
                    message.to = row[7].split(",");
                }
                if (row[8] != null) {
                    message.cc = row[8].split(",");
                }
                message.priority = Integer.parseInt(row[9]);
                message.readreply = Integer.parseInt(row[10]);

                if (row[11] != null) {
                    // The list is created on demand only when the row has an attachment id column,
                    // so that found attachments can be added to it.
                    if (message.attchments == null) {
                        message.attchments = new ArrayList<AttchmentInfo>();
                    }
                    String[] attchments = row[11].split(",");
                    for (String attchmentid : attchments) {
                        AttchmentInfo attchment = getAttchmentInfoListByAttchId(attchmentid, -1, -1);
                        if (attchment == null) {
                            continue;
                        } else {
                            message.attchments.add(attchment);
                        }
                    }
                }
                message.mailbody = row[12];

                message.referenceid = row[13];
                message.messageid = row[14];
                message.issented = Integer.parseInt(row[15]);
                message.flag = Integer.parseInt(row[16]);
                message.receivetime = row[17];
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Returns the sent row with this sentid, mapped like the sent list methods, or null when none
     * matches.
     */
    public SentMessageInfo getSentMessageInfoBySentMialId(String sentid) {
        Database db = Database.getDatabase();
        List<String[]> rows = new ArrayList<String[]>();

        rows = db.querys("SELECT * FROM sentmessageinfo WHERE sentid=? ORDER BY sentid DESC ;",
                new String[] {sentid }, 0);

        if (rows != null) {
            for (String[] row : rows) {
                SentMessageInfo message = new SentMessageInfo();
                message.sentid = Integer.parseInt(row[0]);
                message.mailuid = row[1];
                message.accountid = row[2];
                message.mailsize = row[3];
                message.mailaccount = row[4];
                message.subject = row[5];
                if (row[6] != null) {
                    message.mcc = row[6].split(",");
                }
                if (row[7] != null) {
                    message.to = row[7].split(",");
                }
                if (row[8] != null) {
                    message.cc = row[8].split(",");
                }
                message.priority = Integer.parseInt(row[9]);
                message.readreply = Integer.parseInt(row[10]);

                if (row[11] != null) {
                    if (message.attchments == null) {
                        message.attchments = new ArrayList<AttchmentInfo>();
                    }
                    String[] attchments = row[11].split(",");
                    for (String attchmentid : attchments) {
                        AttchmentInfo attchment = getAttchmentInfoListByAttchId(attchmentid, -1, -1);
                        if (attchment == null) {
                            continue;
                        } else {
                            message.attchments.add(attchment);
                        }
                    }
                }
                message.mailbody = row[12];
                message.referenceid = row[13];
                message.messageid = row[14];
                message.issented = Integer.parseInt(row[15]);
                message.flag = Integer.parseInt(row[16]);
                message.receivetime = row[17];
                // Returns from inside the loop, so only the first row is mapped.
                return message;
            }
        }
        return null;
    }

    /**
     * Counts an account's received messages across all mail accounts. isread 0 or 1 filters on
     * read state. In the default branch, isdelete -1 combined with a flag other than 2 removes the
     * isdelete test and counts every row of the account. With flag 2, -1 is bound as an ordinary
     * value.
     */
    public int getMessagecountByAccountId(int isread, String accountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        int count = 0;

        String seeflag = "";
        List<String[]> rows = new ArrayList<String[]>();

        switch (isread) {
            case 0:
            case 1:
                String[] args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                if (flag == 2) {
                    seeflag = " and flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                }
                rows = db.querys("SELECT count(1) FROM mailmessageinfo WHERE isdelete=? and  isread=? and accountid=? " + seeflag
                        + " ORDER BY receivetime DESC ;", args, 0);
                break;
            default:
                // delete holds the isdelete test together with its trailing "and", so clearing it
                // still leaves a valid "WHERE accountid=?".
                String delete = " isdelete=? and  ";

                args = new String[] {Integer.toString(isdelete), accountid};
                if (flag == 2) {
                    seeflag = " and flag=? ";
                    args = new String[] {Integer.toString(isdelete), accountid, Integer.toString(flag)};
                } else {
                    // -1 is the marker for "any delete state", and it applies only in this
                    // non-flag path.
                    if (isdelete == -1) {
                        delete = "";
                        args = new String[] {accountid};
                    } else {
                        args = new String[] {Integer.toString(isdelete), accountid};
                    }
                }
                rows = db.querys("SELECT count(1) FROM mailmessageinfo WHERE " + delete + " accountid=? " + seeflag
                        + " ORDER BY receivetime DESC ;", args, 0);
                break;
        }

        if (rows != null && rows.size() > 0) {
            count = Integer.parseInt(rows.get(0)[0]);
        }

        return count;
    }

    /**
     * Counts with the filters of getMessageInfoListByAccountId. isread 0, 1 or 2 filters on read
     * state (0 counts the unread ones). As with the other counts, any start above 0 skips the single count row and returns 0.
     */
    public int getMessageInfoListCountByAccountId(int isread, int start, int count, String accountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        String limit = "";
        String seeflag = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        switch (isread) {

            case 0:
            case 1:
            case 2:
                String args[] = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};

                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                }
                rows = db.querys(
                        "SELECT count(1) " + " FROM mailmessageinfo left join mailaccountinfo on "
                                + "(mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                                + "WHERE mailmessageinfo.isdelete=? and  " + "mailmessageinfo.isread=? and "
                                + "mailmessageinfo.accountid=? " + seeflag + "   " + limit + ";", args, 0);

                break;
            default:
                // Any isread outside 0 to 2 lands here and counts read and unread rows together.
                args = new String[] {Integer.toString(isdelete), accountid};
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), accountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), accountid};
                }
                rows = db.querys("SELECT count(1)" + " FROM mailmessageinfo left join mailaccountinfo on "
                        + "(mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and " + "mailmessageinfo.accountid=? " + seeflag + "  " + limit + ";", args, 0);

                break;
        }

        int listcount = 0;
        if (rows != null && rows.size() > 0) {
            listcount = Integer.parseInt(rows.get(0)[0]);
        }

        return listcount;
    }

    /**
     * Counts every received row of the account whatever its read, delete or flag state. The limit
     * is handled as in the other counts, so a start of 0 or -1 is needed to get the real total.
     */
    public int getMessageInfoListCountByAccountId(int start, int count, String accountid) {
        Database db = Database.getDatabase();
        String limit = "";

        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        String args[] = new String[] {accountid};
        rows = db.querys(
                "SELECT count(1)" + " FROM mailmessageinfo left join mailaccountinfo on "
                        + "(mailmessageinfo.accountid=mailaccountinfo.accountid and  mailmessageinfo.mailaccount=mailaccountinfo.mailaccount) "
                        + "WHERE  mailmessageinfo.accountid=? " + limit + ";", args, 0);

        int listcount = 0;
        if (rows != null && rows.size() > 0) {
            listcount = Integer.parseInt(rows.get(0)[0]);
        }

        return listcount;
    }

    /**
     * Lists an account's received messages over all mail accounts, newest first. isread 1 or 2
     * filters on read state together with isdelete and an optional flag of 2. Any other isread,
     * including 0, takes the default branch, where isdelete is applied only when flag is 2. With
     * another flag, every row of the account comes back, and deleteAllMessagebyAccout relies on
     * this with isread 0 and flag 0.
     */
    public List<MessageInfo> getMessageInfoListByAccountId(int isread, int start, int count, String accountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        String limit = "";

        String seeflag = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        switch (isread) {

            case 1:
            case 2:
                String args[] = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.flag=? ";
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid, Integer.toString(flag)};
                } else {
                    args = new String[] {Integer.toString(isdelete), Integer.toString(isread), accountid};
                }
                rows = db.querys("SELECT mailmessageinfo.mailuid , mailmessageinfo.accountid,mailmessageinfo.mailsize, mailmessageinfo.receivetime, mailmessageinfo.subject,mailmessageinfo.mailfrom, mailmessageinfo.mailto, mailmessageinfo.mailcc,mailmessageinfo.priority,mailmessageinfo.readreply,mailmessageinfo.recvtype,mailmessageinfo.mailbody,mailmessageinfo.attachment_count,mailmessageinfo.isread,mailmessageinfo.mailaccount,mailmessageinfo.flag,mailmessageinfo.isdelete,mailmessageinfo.ishasbody, mailaccountinfo.mailname ,mailmessageinfo.messageid "
                        + "FROM mailmessageinfo left join mailaccountinfo on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)"
                        + "WHERE mailmessageinfo.isdelete=? and  mailmessageinfo.isread=? and mailmessageinfo.accountid=? "
                        + seeflag + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
            default:
                // The first assignment is overwritten in both branches. With flag 2, the isdelete
                // and flag tests travel together in seeflag after accountid, so the arguments run
                // accountid, isdelete, flag.
                args = new String[] {Integer.toString(isdelete), accountid};
                if (flag == 2) {
                    seeflag = " and mailmessageinfo.isdelete=? and mailmessageinfo.flag=? ";
                    args = new String[] {accountid, Integer.toString(isdelete), Integer.toString(flag)};
                } else {
                    args = new String[] {accountid};
                }
                rows = db.querys(
                        "SELECT mailmessageinfo.mailuid , mailmessageinfo.accountid,mailmessageinfo.mailsize, mailmessageinfo.receivetime, mailmessageinfo.subject,mailmessageinfo.mailfrom, mailmessageinfo.mailto, mailmessageinfo.mailcc,mailmessageinfo.priority,mailmessageinfo.readreply,mailmessageinfo.recvtype,mailmessageinfo.mailbody,mailmessageinfo.attachment_count,mailmessageinfo.isread,mailmessageinfo.mailaccount,mailmessageinfo.flag,mailmessageinfo.isdelete,mailmessageinfo.ishasbody, mailaccountinfo.mailname ,mailmessageinfo.messageid FROM mailmessageinfo left join mailaccountinfo on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)WHERE mailmessageinfo.accountid=? "
                                + seeflag + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
                break;
        }

        List<MessageInfo> result = new ArrayList<MessageInfo>();

        if (rows != null) {

            for (String[] row : rows) {
                MessageInfo message = new MessageInfo();
                message.mailuid = row[0];
                message.accountid = row[1];
                message.mailsize = row[2];
                message.receivetime = row[3];
                message.subject = row[4];
                message.from = row[5];
                if (row[6] != null) {
                    message.to = row[6].split(",");
                }
                if (row[7] != null) {
                    message.cc = row[7].split(",");
                }
                message.priority = Integer.parseInt(row[8]);
                message.readreply = Integer.parseInt(row[9]);
                message.recvtype = Integer.parseInt(row[10]);
                message.mailbody = row[11];
                int attachment_count = Integer.parseInt(row[12]);
                if (attachment_count > 0) {
                    message.attchments = getAttchmentInfoListByMailid(message.mailuid, -1, -1);
                }
                message.isread = Integer.parseInt(row[13]);
                message.mailaccount = row[14];
                message.flag = Integer.parseInt(row[15]);
                message.isdelete = Integer.parseInt(row[16]);
                message.ishasbody = Integer.parseInt(row[17]);
                message.mailname = row[18];
                message.messageid = row[19];

                if (message.mailname == null || message.mailname.length() <= 0) {
                    message.mailname = message.mailaccount;
                }

                result.add(message);
            }
        }
        return result;

    }

    /**
     * Lists an account's messages over all mail accounts. isdelete is applied in every case and
     * read state is never filtered; flag 2 adds flag=2.
     */
    public List<MessageInfo> getMessageInfoListByAccountId(int start, int count, String accountid, int isdelete, int flag) {
        Database db = Database.getDatabase();
        String limit = "";

        String seeflag = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> rows = new ArrayList<String[]>();

        String args[];

        if (flag == 2) {
            seeflag = " and mailmessageinfo.flag=? ";
            args = new String[] {Integer.toString(isdelete), accountid, Integer.toString(flag)};
        } else {
            args = new String[] {Integer.toString(isdelete), accountid};
        }
        rows = db.querys(
                "SELECT mailmessageinfo.mailuid , mailmessageinfo.accountid,mailmessageinfo.mailsize, mailmessageinfo.receivetime, mailmessageinfo.subject,mailmessageinfo.mailfrom, mailmessageinfo.mailto, mailmessageinfo.mailcc,mailmessageinfo.priority,mailmessageinfo.readreply,mailmessageinfo.recvtype,mailmessageinfo.mailbody,mailmessageinfo.attachment_count,mailmessageinfo.isread,mailmessageinfo.mailaccount,mailmessageinfo.flag,mailmessageinfo.isdelete,mailmessageinfo.ishasbody, mailaccountinfo.mailname ,mailmessageinfo.messageid FROM mailmessageinfo left join mailaccountinfo on (mailmessageinfo.accountid=mailaccountinfo.accountid and mailmessageinfo.mailaccount=mailaccountinfo.mailaccount)WHERE mailmessageinfo.isdelete=? and  mailmessageinfo.accountid=? "
                        + seeflag + " ORDER BY mailmessageinfo.receivetime DESC " + limit + ";", args, 0);
        List<MessageInfo> result = new ArrayList<MessageInfo>();

        if (rows != null) {

            for (String[] row : rows) {
                MessageInfo message = new MessageInfo();
                message.mailuid = row[0];
                message.accountid = row[1];
                message.mailsize = row[2];
                message.receivetime = row[3];
                message.subject = row[4];
                message.from = row[5];
                if (row[6] != null) {
                    message.to = row[6].split(",");
                }
                if (row[7] != null) {
                    message.cc = row[7].split(",");
                }
                message.priority = Integer.parseInt(row[8]);
                message.readreply = Integer.parseInt(row[9]);
                message.recvtype = Integer.parseInt(row[10]);
                message.mailbody = row[11];
                int attachment_count = Integer.parseInt(row[12]);
                if (attachment_count > 0) {
                    message.attchments = getAttchmentInfoListByMailid(message.mailuid, -1, -1);
                }
                message.isread = Integer.parseInt(row[13]);
                message.mailaccount = row[14];
                message.flag = Integer.parseInt(row[15]);
                message.isdelete = Integer.parseInt(row[16]);
                message.ishasbody = Integer.parseInt(row[17]);
                message.mailname = row[18];
                message.messageid = row[19];

                if (message.mailname == null || message.mailname.length() <= 0) {
                    message.mailname = message.mailaccount;
                }

                result.add(message);
            }
        }
        return result;

    }

    /**
     * Loads the message with this mailuid, including the timelimitstring and reverttimestring
     * columns that the list queries leave out. There is no account join, so mailname stays unset.
     * When several rows share the mailuid, the first by receivetime descending is returned; null
     * is returned when none match.
     */
    public MessageInfo getMessageInfoListByMailuid(String mailuid) {
        Database db = Database.getDatabase();
        List<String[]> rows = new ArrayList<String[]>();

        rows = db.querys(
                "SELECT mailuid, accountid,mailsize, receivetime, subject,mailfrom, mailto, mailcc,priority,readreply,recvtype,mailbody,attachment_count,isread,mailaccount,flag,isdelete,ishasbody,timelimitstring,reverttimestring,messageid FROM mailmessageinfo WHERE  mailuid=? ORDER BY receivetime DESC ;",
                new String[] {mailuid}, 0);
        List<MessageInfo> result = new ArrayList<MessageInfo>();

        if (rows != null) {

            for (String[] row : rows) {
                MessageInfo message = new MessageInfo();
                message.mailuid = row[0];
                message.accountid = row[1];
                message.mailsize = row[2];
                message.receivetime = row[3];
                message.subject = row[4];
                message.from = row[5];
                if (row[6] != null) {
                    message.to = row[6].split(",");
                }
                if (row[7] != null) {
                    message.cc = row[7].split(",");
                }
                message.priority = Integer.parseInt(row[8]);
                message.readreply = Integer.parseInt(row[9]);
                message.recvtype = Integer.parseInt(row[10]);
                message.mailbody = row[11];
                int attachment_count = Integer.parseInt(row[12]);
                if (attachment_count > 0) {
                    message.attchments = getAttchmentInfoListByMailid(message.mailuid, -1, -1);
                }
                message.isread = Integer.parseInt(row[13]);
                message.mailaccount = row[14];
                message.flag = Integer.parseInt(row[15]);
                message.isdelete = Integer.parseInt(row[16]);
                message.ishasbody = Integer.parseInt(row[17]);
                message.timelimitstring = row[18];
                message.reverttimestring = row[19];
                message.messageid = row[20];
                result.add(message);
            }
        }
        return result != null && result.size() > 0 ? result.get(0) : null;

    }

    /**
     * Matches the account's rows on mailuid or on messageid. When several rows match, the one with
     * the latest receivetime is returned. Its attachments are loaded by that row's own mailuid.
     */
    public MessageInfo getMessageInfoListByMailuidOrMessageid(String accountid, String mailuid, String messageid) {
        Database db = Database.getDatabase();
        List<String[]> rows = new ArrayList<String[]>();

        // The OR is wrapped in parentheses so that both the mailuid match and the messageid match
        // stay within this accountid.
        rows = db.querys(
                "SELECT mailuid, accountid,mailsize, receivetime, subject,mailfrom, mailto, mailcc,priority,readreply,recvtype,mailbody,attachment_count,isread,mailaccount,flag,isdelete,ishasbody,timelimitstring,reverttimestring,messageid FROM mailmessageinfo WHERE accountid=? and (mailuid=? or messageid=?) ORDER BY receivetime DESC ;",
                new String[] {accountid, mailuid, messageid}, 0);
        List<MessageInfo> result = new ArrayList<MessageInfo>();

        if (rows != null) {

            for (String[] row : rows) {
                MessageInfo message = new MessageInfo();
                message.mailuid = row[0];
                message.accountid = row[1];
                message.mailsize = row[2];
                message.receivetime = row[3];
                message.subject = row[4];
                message.from = row[5];
                if (row[6] != null) {
                    message.to = row[6].split(",");
                }
                if (row[7] != null) {
                    message.cc = row[7].split(",");
                }
                message.priority = Integer.parseInt(row[8]);
                message.readreply = Integer.parseInt(row[9]);
                message.recvtype = Integer.parseInt(row[10]);
                message.mailbody = row[11];
                int attachment_count = Integer.parseInt(row[12]);
                if (attachment_count > 0) {
                    message.attchments = getAttchmentInfoListByMailid(message.mailuid, -1, -1);
                }
                message.isread = Integer.parseInt(row[13]);
                message.mailaccount = row[14];
                message.flag = Integer.parseInt(row[15]);
                message.isdelete = Integer.parseInt(row[16]);
                message.ishasbody = Integer.parseInt(row[17]);
                message.timelimitstring = row[18];
                message.reverttimestring = row[19];
                message.messageid = row[20];
                result.add(message);
            }
        }
        return result != null && result.size() > 0 ? result.get(0) : null;

    }

    /**
     * Returns every attachment row of one message, ordered by attchid descending and optionally
     * limited. An unknown mailuid gives an empty list, not null.
     */
    public List<AttchmentInfo> getAttchmentInfoListByMailid(String mailuid, int start, int count) {
        Database db = Database.getDatabase();
        String limit = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> AttchmentRows = db
                .querys("SELECT attchid, mailuid,filesize, filename, content_uri,mime_type, downloadfilename, preview FROM attchmentinfo WHERE mailuid=? ORDER BY attchid DESC "
                        + limit + ";", new String[] {mailuid }, 0);
        List<AttchmentInfo> result = new ArrayList<AttchmentInfo>();
        if (AttchmentRows != null) {
            for (String[] row : AttchmentRows) {
                AttchmentInfo attchment = new AttchmentInfo();
                attchment.attchid = row[0];
                attchment.mailuid = row[1];
                attchment.filesize = row[2];
                attchment.filename = row[3];
                attchment.contentUri = row[4];
                attchment.mimetype = row[5];
                attchment.downloadfilename = row[6];
                attchment.preview = row[7];
                result.add(attchment);
            }
        }
        return result;
    }

    /**
     * Looks an attachment up by attchid alone, across all mails, and returns the first row or
     * null. When one attchid exists under several mailuids, ordering by attchid cannot decide
     * between them, so which row is returned is left to SQLite.
     */
    public AttchmentInfo getAttchmentInfoListByAttchId(String attchid, int start, int count) {
        Database db = Database.getDatabase();
        String limit = "";
        if (start > -1 && count > 0) {
            limit = " limit " + start + "," + count;
        }
        List<String[]> AttchmentRows = db.querys(
                "SELECT attchid, mailuid,filesize, filename, content_uri,mime_type, downloadfilename, preview FROM attchmentinfo WHERE attchid=? ORDER BY attchid DESC "
                        + limit + ";", new String[] {attchid }, 0);
        List<AttchmentInfo> result = new ArrayList<AttchmentInfo>();
        if (AttchmentRows != null) {
            for (String[] row : AttchmentRows) {
                AttchmentInfo attchment = new AttchmentInfo();
                attchment.attchid = row[0];
                attchment.mailuid = row[1];
                attchment.filesize = row[2];
                attchment.filename = row[3];
                attchment.contentUri = row[4];
                attchment.mimetype = row[5];
                attchment.downloadfilename = row[6];
                attchment.preview = row[7];
                result.add(attchment);
            }
        }
        return result != null && result.size() > 0 ? result.get(0) : null;
    }

    /**
     * Unzips FILEROOTPATH/attchments/<filename>.zip into the folder attchments/<filename>/; for
     * example, a.doc gives a.doc.zip extracted into a.doc/. Returns 0 only when the archive exists
     * and ZipUtil finishes. Returns -1 when the archive is missing, when either path resolves
     * outside the attchments folder, or when extraction throws, which is logged and swallowed.
     */
    public int extractDocFile(String filename) {
        int ret = -1;
        String zipFilepath = Database.FILEROOTPATH + "attchments/" + filename + ".zip";
        File zipFile = new File(zipFilepath);
        File attchmentDir = new File(Database.FILEROOTPATH + "attchments/");
        String extractPath = Database.FILEROOTPATH + "attchments/" + filename + "/";
        // Both paths are compared after canonicalisation, so a filename such as ../x, which
        // resolves above attchments, returns -1 before any file is opened.
        if (!isInsideFolder(attchmentDir, zipFile) || !isInsideFolder(attchmentDir, new File(extractPath))) {
            return ret;
        }
        if (zipFile.exists()) {
            try {
                ZipUtil.upZipFile(zipFile, extractPath);
                ret = 0;
            } catch (Exception e) {
                Log.i("============> extractDocFile---ZipUtil---=" + Database.FILEROOTPATH + "attchments/" + filename);
            }
        }

        return ret;
    }

    /**
     * Returns true when file's canonical path equals base's or lies beneath it. The separator is
     * appended before startsWith so that a sibling such as /root/attchments2 is not counted as
     * inside /root/attchments. If canonicalisation fails, the result is false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes the message row of each item that has a non-null emailid. Every entry uses the same
     * SQL text as its HashMap key, so the map holds one statement at a time, and db.update runs
     * inside the loop once per item. An item with a null emailid leaves the previous item's entry
     * in place, so that update is issued again; a null first item passes an empty map. Attachment
     * rows are not touched.
     */
    public void deleteMessage(ArrayList<MailItem> todweletelist) {
        Database db = Database.getDatabase();
        HashMap map = new HashMap<String, Object[]>();

        for (int i = 0; (todweletelist != null) && (i < todweletelist.size()); i++) {

            if (todweletelist.get(i).emailid != null) {
                map.put("delete from mailmessageinfo where mailuid=?;", new Object[] {todweletelist.get(i).emailid});
            }
            db.update(map);
        }
    }

    /**
     * Removes one message row, while its attchmentinfo rows and any files on storage stay.
     */
    public void deleteMessage(final String mailuid) {
        Database db = Database.getDatabase();
        db.update("delete from mailmessageinfo where mailuid=?;", new Object[] {mailuid});
    }

    /**
     * Deletes in one batch, binding each list element as the single parameter, so every element
     * must be a String. It opens its own Database on evvevik.db instead of getDatabase().
     */
    public void deleteMessages(ArrayList<String> todeletelist) {
        Database db = new Database("evvevik.db");
        db.setDbname("evvevik.db");
        db.execute("delete from mailmessageinfo where mailuid=?;", todeletelist, new SQLiteStatementBinder() {

            @Override
            public void bind(SQLiteStatement st, Object item) {
                bindString(st, 1, (String) item);
            }
        });
    }

    /**
     * Removes the attachment rows of every mailuid in the list through a separate Database on
     * evvevik.db instead of the shared instance. Each element is cast to String in bind, so a
     * non-String element throws ClassCastException.
     */
    public void deleteAttchmentbyMailIds(ArrayList<String> todeletelist) {
        Database db = new Database("evvevik.db");

        db.setDbname("evvevik.db");
        db.execute("delete from attchmentinfo where mailuid=?;", todeletelist, new SQLiteStatementBinder() {

            @Override
            public void bind(SQLiteStatement st, Object item) {
                bindString(st, 1, (String) item);
            }
        });
    }

    /**
     * Removes every attachment row of one message, whatever its attchid.
     */
    public void deleteAttchmentbyMailId(String mailuid) {
        Database db = Database.getDatabase();
        db.update("delete from attchmentinfo where mailuid=?;", new Object[] {mailuid});
    }

    /**
     * Follows the same single-key map pattern as deleteMessage(ArrayList), applied to
     * attchmentinfo, with one db.update call per item.
     */
    public void deleteAttchmentbyMailId(ArrayList<MailItem> todweletelist) {
        Database db = Database.getDatabase();
        HashMap map = new HashMap<String, Object[]>();
        for (int i = 0; (todweletelist != null) && (i < todweletelist.size()); i++) {
            if (todweletelist.get(i).emailid != null) {
                map.put("delete from attchmentinfo where mailuid=?;", new Object[] {todweletelist.get(i).emailid});
            }
            db.update(map);
        }
    }

    /**
     * Clears a mail account's received messages. It first lists them with isread 0 and flag 0,
     * which takes the unfiltered read branch with no flag test and no limit but still filters on
     * isdelete. For each listed message it deletes every attachment row and the folder
     * Global.mSdCardPath + attachLocation + "/" + mailuid. The final delete then drops every
     * message row of the pair, whatever its isdelete.
     */
    public void deleteAllMessagebyMaillAccout(String mailaccountid, String accountid, int isdelete) {
        Database db = Database.getDatabase();
        // The listing must run before the delete at the end, because the mailuids needed for
        // attachment rows and folders come from the rows that delete removes.
        List<MessageInfo> list = getMessageInfoListByAccountIdAndMailAccountId(0, -1, -1, accountid, mailaccountid, isdelete, 0);

        if (list != null && list.size() > 0) {
            for (MessageInfo message : list) {
                if (message.attchments != null && message.attchments.size() > 0) {
                    List<AttchmentInfo> attchmentlist = message.attchments;
                    for (AttchmentInfo att : attchmentlist) {

                        deleteAttchmentbyAttchId(att.attchid, att.mailuid);

                    }
                }

                // Each message's downloaded files live in a folder named after its mailuid under
                // the storage attachment location, and this folder is removed recursively when it
                // exists.
                File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + message.mailuid);

                if (file.exists()) {
                    Utils.deleteFolder(file);
                }
            }
        }

        // This statement has no isdelete test, so rows skipped by the listing above are deleted
        // here too, without their attachments or folders being cleaned.
        db.update("delete from mailmessageinfo where mailaccount=? and accountid=?;", new String[] {mailaccountid, accountid});

    }

    /**
     * Removes the attachment rows referenced by the account's sent rows that have this issent
     * value, then removes those sent rows. No folders on storage are touched.
     */
    public void deleteAllSentMessagebyMaillAccout(String mailaccountid, String accountid, int issent) {
        Database db = Database.getDatabase();
        List<SentMessageInfo> list = getSentMessageInfoListByAccountIdAndMailAccountId(issent, -1, -1, accountid, mailaccountid);
        if (list != null && list.size() > 0) {
            for (SentMessageInfo sentmessage : list) {

                if (sentmessage.attchments != null && sentmessage.attchments.size() > 0) {
                    List<AttchmentInfo> attchmentlist = sentmessage.attchments;
                    for (AttchmentInfo att : attchmentlist) {
                        deleteAttchmentbyAttchId(att.attchid, att.mailuid);
                    }
                }
            }
        }

        db.update("delete from sentmessageinfo where mailaccount=? and accountid=? and issent=?;", new String[] {mailaccountid, accountid,
                Integer.toString(issent) });

    }

    /**
     * Clears all received mail of an account. The list is taken first with isread 0 and flag 0;
     * getMessageInfoListByAccountId then ignores isdelete and returns every message of the
     * account. That way the mailuids are still known for folder removal after the rows are gone.
     */
    public void deleteAllMessagebyAccout(String accountid, int isdelete) {

        List<MessageInfo> list = getMessageInfoListByAccountId(0, -1, -1, accountid, isdelete, 0);
        Database db = Database.getDatabase();

        // Attachment rows must go first, because their subquery finds mailuids in mailmessageinfo,
        // which the next statement empties for this account.
        db.update("delete from attchmentinfo where mailuid in(select mailuid from mailmessageinfo where accountid=?);",
                new String[] {accountid });
        db.update("delete from mailmessageinfo where accountid=?;", new String[] {accountid });

        if (list != null && list.size() > 0) {
            for (MessageInfo message : list) {
                File file = new File(Global.mSdCardPath + AppConstants.attachLocation + "/" + message.mailuid);

                if (file.exists()) {
                    Utils.deleteFolder(file);
                }
            }
        }
    }

    /**
     * Works like deleteAllSentMessagebyMaillAccout but across every mail account of the account:
     * attachment rows first, then the sent rows with this issent value.
     */
    public void deleteAllSentMessagebyAccout(String accountid, int issent) {
        Database db = Database.getDatabase();
        List<SentMessageInfo> list = getSentMessageInfoListByAccountId(issent, -1, -1, accountid);

        if (list != null && list.size() > 0) {
            for (SentMessageInfo sentmessage : list) {

                if (sentmessage.attchments != null && sentmessage.attchments.size() > 0) {
                    List<AttchmentInfo> attchmentlist = sentmessage.attchments;
                    for (AttchmentInfo att : attchmentlist) {
                        deleteAttchmentbyAttchId(att.attchid, att.mailuid);
                    }
                }
            }
        }

        db.update("delete from sentmessageinfo where accountid=? and issent=?;", new String[] {accountid, Integer.toString(issent) });

    }

    /**
     * Empties mailmessageinfo for every account, while attchmentinfo rows and files on storage are
     * kept.
     */
    public void deleteAllMessage() {
        Database db = Database.getDatabase();

        db.update("delete from mailmessageinfo ;", null);

    }

    /**
     * Removes sent rows with this issent value for all accounts, leaving their attachment rows in
     * place.
     */
    public void deleteAllSentMessage(int issent) {
        Database db = Database.getDatabase();
        db.update("delete from sentmessageinfo where issent=?;", new String[] {Integer.toString(issent) });
    }

    public void deleteSentMessage(String sentid) {
        Database db = Database.getDatabase();
        db.update("delete from sentmessageinfo where sentid=?;", new String[] {sentid });
    }

    /**
     * Writes each item's boolean isread as "1" or "0" into its message row. It shares the
     * single-key HashMap pattern of deleteMessage, calling db.update once per item.
     */
    public void setReaded(ArrayList<MailItem> todweletelist) {

        Database db = Database.getDatabase();
        HashMap<String, Object[]> map = new HashMap<String, Object[]>();

        for (int i = 0; (todweletelist != null) && (i < todweletelist.size()); i++) {

            if (todweletelist.get(i).emailid != null) {
                map.put("UPDATE mailmessageinfo SET isread=? WHERE mailuid=?;",
                        new String[] {todweletelist.get(i).isread ? "1" : "0", todweletelist.get(i).emailid});
            }
            db.update(map);
        }
    }

    /**
     * isdelete is bound as text, and the readers parse it back with Integer.parseInt;
     * getMessagecountByAccountId treats -1 as "any" rather than as a stored value.
     */
    public void setDelete(String mailuid, int isdelete) {
        Database db = Database.getDatabase();
        db.update("UPDATE mailmessageinfo SET isdelete=? WHERE mailuid=?;", new String[] {Integer.toString(isdelete), mailuid});
    }

    /**
     * A stored flag of 2 is the value that the list and count queries filter on when they are
     * called with flag 2.
     */
    public void setFlag(String mailuid, int flag) {
        Database db = Database.getDatabase();
        db.update("UPDATE mailmessageinfo SET flag=? WHERE mailuid=?;", new String[] {Integer.toString(flag), mailuid});
    }

    /**
     * Parses a mail-list XML response and stores each entry through addMessage. Returns true only
     * when the root's ismore attribute is exactly "Y", and false when the text cannot be parsed.
     * The root must carry a numeric mailcount attribute because Integer.parseInt runs on it. A
     * missing attribute reads as an empty string and throws NumberFormatException.
     */
    private boolean processDocListRsp(String rspXml) {
        Element root;
        try {
            InputStream inputstream = new ByteArrayInputStream(rspXml.getBytes("UTF-8"));
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            // Entity references are left unexpanded, and, where the parser supports the feature, a
            // document containing a DOCTYPE declaration is rejected instead of processed.
            dbf.setExpandEntityReferences(false);
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support this feature
            }
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            Document document = docBuilder.parse(inputstream);
            root = document.getDocumentElement();

        } catch (Exception e) {
            // Any parse or encoding failure is logged and reported as false, and nothing is
            // stored.
            android.util.Log.e("xpush", "parse doclist xml " + "fail", e);
            return false;
        }

        int mailcount = Integer.parseInt(root.getAttribute("mailcount"));
        String hasmore = root.getAttribute("ismore");
        NodeList nodes = root.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            // Direct children of the root that are not elements are skipped.
            if (nodes.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element ele = (Element) nodes.item(i);
            // getElementsByTagName searches all descendants, so mails elements nested at any depth
            // under each top-level element are stored one addMessage call each, in document order.
            NodeList chnodes = ele.getElementsByTagName("mails");
            for (int j = 0; j < chnodes.getLength(); j++) {
                Element eleCh = (Element) chnodes.item(j);
                MessageInfo message = parseDocListEntry(eleCh);
                addMessage(message);
            }
        }

        // The comparison is case sensitive and handles a missing attribute, which reads as an
        // empty string and gives false.
        return "Y".equals(hasmore);
    }

    /**
     * Builds a MessageInfo from one mails element, using the first descendant with each tag name
     * and leaving a field at its default when the tag is missing or empty. The attachments'
     * mailuid is not set here; addMessage copies the message's mailuid onto them.
     */
    private static MessageInfo parseDocListEntry(Element ele) {
        MessageInfo messageInfo = new MessageInfo();

        NodeList nodeMailsize = ele.getElementsByTagName("mailsize");
        NodeList nodeMailuid = ele.getElementsByTagName("mailuid");
        NodeList nodeUpdated = ele.getElementsByTagName("time");
        NodeList nodeTitle = ele.getElementsByTagName("subject");
        NodeList nodeFrom = ele.getElementsByTagName("from");
        NodeList nodeTo = ele.getElementsByTagName("to");
        NodeList nodeCc = ele.getElementsByTagName("cc");

        NodeList nodePriority = ele.getElementsByTagName("priority");
        NodeList nodeReadreply = ele.getElementsByTagName("readreply");
        NodeList nodeRecvtype = ele.getElementsByTagName("recvtype");

        NodeList nodeAttchments = ele.getElementsByTagName("attchments");
        NodeList mailext = ele.getElementsByTagName("mailext");

        // subject, from, to and cc join the values of all child nodes, so text split across
        // several text or CDATA nodes is rebuilt in full.
        if (nodeTitle.getLength() > 0 && nodeTitle.item(0).getFirstChild() != null) {
            String title = "";

            for (int i = 0; (nodeTitle.item(0).getChildNodes().getLength() > 0 && i < nodeTitle.item(0).getChildNodes().getLength()); i++) {
                title += nodeTitle.item(0).getChildNodes().item(i).getNodeValue();
            }
            messageInfo.subject = title;
        }

        if (nodeFrom.getLength() > 0 && nodeFrom.item(0).getFirstChild() != null) {
            String title = "";

            for (int i = 0; (nodeFrom.item(0).getChildNodes().getLength() > 0 && i < nodeFrom.item(0).getChildNodes().getLength()); i++) {
                title += nodeFrom.item(0).getChildNodes().item(i).getNodeValue();
            }
            messageInfo.from = title;
        }
        if (nodeTo.getLength() > 0 && nodeTo.item(0).getFirstChild() != null) {
            String title = "";

            for (int i = 0; (nodeTo.item(0).getChildNodes().getLength() > 0 && i < nodeTo.item(0).getChildNodes().getLength()); i++) {
                title += nodeTo.item(0).getChildNodes().item(i).getNodeValue();
            }
            // to and cc are split on commas here, giving the same array form that addMessage later
            // turns back into a comma-terminated string.
            messageInfo.to = title.split(",");
        }
        if (nodeCc.getLength() > 0 && nodeCc.item(0).getFirstChild() != null) {
            String title = "";

            for (int i = 0; (nodeCc.item(0).getChildNodes().getLength() > 0 && i < nodeCc.item(0).getChildNodes().getLength()); i++) {
                title += nodeCc.item(0).getChildNodes().item(i).getNodeValue();
            }
            messageInfo.cc = title.split(",");
        }

        // mailsize, mailuid and time take only the first child node's value.
        if (nodeMailsize.getLength() > 0 && nodeMailsize.item(0).getFirstChild() != null) {
            messageInfo.mailsize = nodeMailsize.item(0).getFirstChild().getNodeValue();
        }
        if (nodeMailuid.getLength() > 0 && nodeMailuid.item(0).getFirstChild() != null) {
            messageInfo.mailuid = nodeMailuid.item(0).getFirstChild().getNodeValue();
        }

        if (nodeUpdated.getLength() > 0 && nodeUpdated.item(0).getFirstChild() != null) {
            messageInfo.receivetime = nodeUpdated.item(0).getFirstChild().getNodeValue();
        }

        // These numeric fields go through Integer.parseInt, so a non-numeric value throws out of
        // the parse and the whole response stops storing at that entry.
        if (nodePriority != null && nodePriority.getLength() > 0 && nodePriority.item(0).getFirstChild() != null) {
            messageInfo.priority = Integer.parseInt(nodePriority.item(0).getFirstChild().getNodeValue());
        }

        if (nodeReadreply != null && nodeReadreply.getLength() > 0 && nodeReadreply.item(0).getFirstChild() != null) {
            messageInfo.readreply = Integer.parseInt(nodeReadreply.item(0).getFirstChild().getNodeValue());
        }
        if (nodeRecvtype != null && nodeRecvtype.getLength() > 0 && nodeRecvtype.item(0).getFirstChild() != null) {
            messageInfo.recvtype = Integer.parseInt(nodeRecvtype.item(0).getFirstChild().getNodeValue());
        }

        // Each child node of the first attchments element supplies attchid, filesize and filename
        // attributes. An empty attchments element still yields an empty list rather than null.
        if (nodeAttchments != null && nodeAttchments.getLength() > 0) {
            ArrayList<AttchmentInfo> attchmentlist = new ArrayList<AttchmentInfo>();
            Node node = nodeAttchments.item(0);
            NodeList nodelist = node.getChildNodes();
            int nodecount = node.getChildNodes().getLength();

            for (int i = 0; (node.getFirstChild() != null && i < nodecount); i++) {
                AttchmentInfo attchment = new AttchmentInfo();
                attchment.attchid = nodelist.item(i).getAttributes().getNamedItem("attchid").getNodeValue();
                attchment.filesize = nodelist.item(i).getAttributes().getNamedItem("filesize").getNodeValue();
                attchment.filename = nodelist.item(i).getAttributes().getNamedItem("filename").getNodeValue();
                attchmentlist.add(attchment);
            }
            messageInfo.attchments = attchmentlist;
        }
        // Every child of mailext is read in turn and overwrites the previous values, so the last
        // child's limittime and replytime are kept as timelimitstring and reverttimestring.
        if (mailext != null && mailext.getLength() > 0) {
            Node node = mailext.item(0);
            NodeList nodelist = node.getChildNodes();
            int nodecount = node.getChildNodes().getLength();

            for (int i = 0; (node.getFirstChild() != null && i < nodecount); i++) {
                messageInfo.timelimitstring = nodelist.item(i).getAttributes().getNamedItem("limittime").getNodeValue();
                messageInfo.reverttimestring = nodelist.item(i).getAttributes().getNamedItem("replytime").getNodeValue();
            }
        }

        return messageInfo;
    }

}
