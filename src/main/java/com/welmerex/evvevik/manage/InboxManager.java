/*
 * Keeps one process-wide cache of Mailinfo rows from the shared Database and collects changed
 * mails in a dirty set. persistDirtyMails later writes that set back in one batch. initInboxItems
 * loads the SQL map from a raw properties XML resource and fills the cache, so it must run before
 * the other methods that read sqlMap or the cached list. removeMail, recoveyMail, setMailReaded
 * and setMailBody only alter the Mailinfo object and mark it dirty. deleteMail instead removes
 * rows at once and drops them from the cache. A non-blank mailAccount narrows the typed query to
 * one mail account.
 */
package com.welmerex.evvevik.manage;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.welmerex.evvevik.model.Attachment;
import com.welmerex.evvevik.model.Mailinfo;
import com.welmerex.evvevik.model.db.AttachmentDBProxy;
import com.welmerex.evvevik.model.db.MailinfoDBProxy;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * 收件箱管理类
 */
public class InboxManager
{
    public static final int TYPE_ATTR = 4;

    public static final int TYPE_DRAFT = 5;

    /**
     * Not compared by name in initInboxItems; it takes the final branch with status "0", as any
     * value other than TYPE_ATTR and TYPE_DRAFT does.
     */
    public static final int TYPE_INBOX = 3;

    /**
     * 缓存邮件列表 Description:
     */
    private List<Mailinfo> inboxMails = null;

    /**
     * 需要持久化的邮件列表 Description:
     */
    private Set<Mailinfo> dirtySet = new HashSet<Mailinfo>();

    /**
     * 邮件SQL语句 Description:
     */
    private Properties sqlMap;

    /**
     * 邮件收件箱管理类实例 Description:
     */
    private static InboxManager instance;

    /**
     * 邮件代理对象 Description:
     */
    private MailinfoDBProxy proxyer;

    /**
     * 附件代理对象 Description:
     */
    private AttachmentDBProxy attachProxyer;

    /**
     * 用户账号 Description:
     */
    private String mailAccount;

    /**
     * Leaves sqlMap empty; only initInboxItems fills it.
     */
    private InboxManager()
    {
        sqlMap = new Properties();
        proxyer = new MailinfoDBProxy();
        attachProxyer = new AttachmentDBProxy();
    }

    public String getMailAccount()
    {
        return mailAccount;
    }

    public void setMailAccount(String mailAccount)
    {
        this.mailAccount = mailAccount;
    }

    /**
     * 邮件收件箱管理类
     * 
     * @return
     **/
    public static InboxManager getInstance()
    {
        // One instance serves the whole process, so the cache and the dirty set are shared by all
        // callers.
        if (instance == null)
        {
            instance = new InboxManager();
        }
        return instance;
    }

    /**
     * 在数据库中获取所有邮件
     * 
     * @param context
     */
    public void initInboxItems(Context context)
    {
        try
        {
            // Every call reloads into the same Properties object, overwriting keys with the
            // resource's values; a load failure becomes an unchecked RuntimeException.
            sqlMap.loadFromXML(context.getResources().openRawResource(
                    ActivityUtil.getResourcesIdentifier(context, "R.raw.evvevik_inbox_sql")));

        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        // An unset preference gives "", which is still passed as the first query argument.
        String account = ActivityUtil.getPreference(context, AppConstants.currentMail, "");

        Database db = Database.getDatabase();
        inboxMails = db.executeQuery("com.welmerex.evvevik.model.Mailinfo", sqlMap
                .getProperty("inbox.getAll"), new String[] { account }, proxyer);
    }

    /**
     * 在数据库中获取所有邮件
     * 
     * @param context
     * @param type
     */
    public void initInboxItems(Context context, int type)
    {
        try
        {
            sqlMap.loadFromXML(context.getResources().openRawResource(
                    ActivityUtil.getResourcesIdentifier(context, "R.raw.evvevik_inbox_sql")));

        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        String account = ActivityUtil.getPreference(context, AppConstants.currentMail, "");
        String[] param;
        String getall = new String();
        String t = new String();

        Database db = Database.getDatabase();
        // Picks the query key and status value t. TYPE_ATTR uses inbox.getAllATTR with "2",
        // TYPE_DRAFT uses inbox.getAllDeleted with "1", and anything else uses inbox.getAllDeleted
        // with "0". Each switches to its byMailaccount variant when mailAccount is non-blank.
        if (type == InboxManager.TYPE_ATTR)
        {
            getall = "inbox.getAllATTR";
            t = "2";
            if (mailAccount == null || mailAccount.trim().length() == 0)
            {// 所有账号
                getall = "inbox.getAllATTR";
            }
            else
            {
                getall = "inbox.getAllATTRbyMailaccount";
            }

        }
        else if (type == InboxManager.TYPE_DRAFT)
        {
            t = "1";
            getall = "inbox.getAllDeleted";
            if (mailAccount == null || mailAccount.trim().length() == 0)
            {// 所有账号
                getall = "inbox.getAllDeleted";
            }
            else
            {
                getall = "inbox.getAllDeletedbyMailaccount";
            }
        }
        else
        {
            t = "0";
            getall = "inbox.getAllDeleted";
            if (mailAccount == null || mailAccount.trim().length() == 0)
            {// 所有账号
                getall = "inbox.getAllDeleted";
            }
            else
            {
                getall = "inbox.getAllDeletedbyMailaccount";
            }
        }
        param = new String[] { account, t };
        // The byMailaccount queries get a third argument: for TYPE_DRAFT with mailAccount "a@b",
        // the params are {account, "1", "a@b"} against inbox.getAllDeletedbyMailaccount.
        if (mailAccount != null && mailAccount.trim().length() != 0)
        {
            param = new String[] { account, t, mailAccount };
        }
        inboxMails = db.executeQuery("com.welmerex.evvevik.model.Mailinfo", sqlMap
                .getProperty(getall), param, proxyer);
    }

    /**
     * 更新至数据库
     */
    public void persistDirtyMails()
    {
        Database db = Database.getDatabase();

        if (dirtySet.size() > 0)
        {
            // Binds the read, delete, flag, read-reply and body states first, then the mail uid last,
            // which must be the final placeholder of inbox.update. The body state only ever sets the
            // column, so a body stored meanwhile by MessageMng.updateMessageBody is kept.
            db.execute(sqlMap.getProperty("inbox.update"), dirtySet, new SQLiteStatementBinder()
            {
                public void bind(SQLiteStatement stmt, Object obj)
                {
                    Mailinfo info = (Mailinfo) obj;
                    proxyer.setProvider(info);
                    int i = 1;
                    bindString(stmt, i++, proxyer.isread());
                    bindString(stmt, i++, proxyer.isdelete());
                    bindString(stmt, i++, proxyer.isFlag());
                    bindString(stmt, i++, proxyer.isReadreply());
                    bindString(stmt, i++, proxyer.isHasbody());
                    bindString(stmt, i++, info.getMailuid());
                }
            });

        }
        // Cleared even when empty, so each mark is written at most once.
        dirtySet.clear();

    }

    /**
     * 删除邮件
     * 
     * @param toDeleted
     */
    public void deleteMail(Collection toDeleted)
    {
        // Opens evvevik.db by name rather than using Database.getDatabase().
        Database db = new Database("evvevik.db");
        db.execute(sqlMap.getProperty("inbox.delete"), toDeleted, new SQLiteStatementBinder()
        {
            public void bind(SQLiteStatement stmt, Object obj)
            {
                Mailinfo info = (Mailinfo) obj;
                proxyer.setProvider(info);
                int i = 1;
                // inbox.delete takes only the mail uid.
                bindString(stmt, i++, info.getMailuid());

            }
        });
        // Cache entries are dropped using Mailinfo equality, the same test getMailPosition relies
        // on.
        inboxMails.removeAll(toDeleted);
    }

    /**
     * 删除某一邮件
     * 
     * @param mailinfo
     * @param needNotify
     */
    public void removeMail(Mailinfo mailinfo, boolean needNotify)
    {
        // A soft delete: the mail is only marked deleted and unflagged, and the row keeps existing
        // once persistDirtyMails writes it.
        mailinfo.setIsdelete(true);
        mailinfo.setFlag(false);
        this.addDirty(mailinfo);
    }

    public void recoveyMail(Mailinfo mailinfo)
    {
        // Only the delete mark is cleared; a flag cleared by removeMail stays off.
        mailinfo.setIsdelete(false);

        this.addDirty(mailinfo);
    }

    /**
     * 获取某一邮件的位置
     * 
     * @param mailinfo
     * @return
     */
    public int getMailPosition(Mailinfo mailinfo)
    {
        // Gives -1 when the mail is not in the cache.
        return inboxMails.indexOf(mailinfo);
    }

    /**
     * 获取邮件个数
     * 
     * @return
     */
    public int getCount()
    {
        return inboxMails.size();
    }

    /**
     * 获取邮件
     * 
     * @param position
     * @return
     */
    public Mailinfo getItem(int position)
    {
        // Both bounds are checked; any position outside them gives null.
        if (position >= 0 && position < inboxMails.size())
            return inboxMails.get(position);
        else
            return null;
    }

    public List<Mailinfo> getMailList()
    {
        return inboxMails;
    }

    public void addDirty(Mailinfo mailinfo)
    {
        // In a HashSet, a mail already marked is held only once, as judged by Mailinfo's equals
        // and hashCode.
        dirtySet.add(mailinfo);
    }

    public Set getDirty()
    {
        // Returns the live set, so callers can add or remove entries directly.
        return dirtySet;
    }

    /**
     * 返回邮件附件
     * 
     * @param mailuid
     * @return
     */
    public List<Attachment> getAttachments(String mailuid)
    {
        Database db = Database.getDatabase();
        // Uses mail.getAttachements from the SQL map loaded by initInboxItems, with the mail uid
        // as its only argument.
        return db.executeQuery("com.welmerex.evvevik.model.Attachment", sqlMap
                .getProperty("mail.getAttachements"), new String[] { mailuid }, attachProxyer);
    }

    /**
     * 标记已阅
     * 
     * @param mailinfo
     * @return
     */
    public boolean setMailReaded(Mailinfo mailinfo, boolean readed)
    {
        boolean updateUI = false;
        // XOR is true only when the stored state differs from the requested one. An unread mail
        // with readed true is changed, marked dirty and returns true; a matching state returns
        // false and marks nothing.
        if (mailinfo.isRead() ^ readed)
        {
            // 读邮件
            updateUI = true;
            mailinfo.setIsread(readed);
            addDirty(mailinfo);
        }
        return updateUI;
    }

    public boolean setMailBody(Mailinfo mailinfo)
    {
        boolean updateUI = false;
        // One-way: the body flag is only ever set, and a mail already marked returns false without
        // entering the dirty set.
        if (!mailinfo.isHasbody())
        {
            // 标记邮件正文已保存
            updateUI = true;
            mailinfo.setIshasbody(true);
            addDirty(mailinfo);
        }
        return updateUI;
    }
}
