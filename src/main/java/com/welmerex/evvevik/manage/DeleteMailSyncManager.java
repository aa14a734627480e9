/*
 * Tracks mails queued for deletion sync in deletemailsyncinfo.db, passing them to and from callers
 * as comma-joined strings of mail id, delete status and mail account. insert parses those strings
 * into three bound values. getContactList builds the same format back from the cached
 * DeleteMailSyncInfo list that initInboxItems fills. The constructor reads the SQL text by key
 * from a raw properties XML resource, so every method can rely on sqlMap being set. Each operation
 * opens its own Database on the file name.
 */
package com.welmerex.evvevik.manage;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welmerex.evvevik.model.DeleteMailSyncInfo;
import com.welmerex.evvevik.model.db.DeleteMailSyncDBProxy;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DeleteMailSyncManager
{

    /**
     * Empty until initInboxItems replaces it with the query result.
     */
    private List<DeleteMailSyncInfo> deletemails = new ArrayList<DeleteMailSyncInfo>();

    private Properties sqlMap;

    private DeleteMailSyncDBProxy proxyer;

    /***************************************************************************
     * 加载SQL并创建持久化代理 Description:
     * 
     */
    public DeleteMailSyncManager(Context context) throws Exception
    {
        sqlMap = new Properties();
        sqlMap.loadFromXML(context.getResources().openRawResource(
                ActivityUtil.getResourcesIdentifier(context, "R.raw.evvevik_deletemailsync_sql")));
        proxyer = new DeleteMailSyncDBProxy();
    }

 

    /***************************************************************************
     * 初始化待删除邮件列表 Description:
     * 
     * @param context
     * @param account
     */
    public void initInboxItems(Context context, String account)
    {

        Database db = new Database("deletemailsyncinfo.db");
        db.setDbname("deletemailsyncinfo.db");
        deletemails = db.executeQuery("com.welmerex.evvevik.model.DeleteMailSyncInfo",
                sqlMap.getProperty("deletemail.getAll"), new String[] {}, proxyer);
    }

    public void changeItemStatus()
    {

    }

    public void insert(List<String> insertList)
    {
        Database db = new Database("deletemailsyncinfo.db");
        db.setDbname("deletemailsyncinfo.db");
        db.execute(sqlMap.getProperty("deletemail.insert"), insertList, new SQLiteStatementBinder()
        {
            public void bind(SQLiteStatement stmt, Object obj)
            {

                String sendmail = (String) obj;

                // 格式: 邮件id,删除状态,邮件账号
                String[] vl = sendmail.split(",");
                // Always binds three values, so deletemail.insert must have three placeholders:
                // mail id, status, account.
                int i = 1;
                bindString(stmt, i++, vl[0]);
                // Defaults apply when the status is missing or Utils.isNumber rejects it. "123"
                // and "123,x" both bind 123, "4", "", while "123,2,a@b" binds 123, "2", "a@b".
                // String.split drops trailing empty parts, so "123,2," has length 2 and gets an
                // empty account.
                if (vl.length > 1)
                {
                    if (Utils.isNumber(vl[1])) {
                    	 bindString(stmt, i++, vl[1]);
                         if (vl.length > 2 && !TextUtils.isEmpty(vl[2]))
                         {
                             bindString(stmt, i++, vl[2]);
                         }
                         else {
                             bindString(stmt, i++, "");
                         }
                    }
                    else {
                    	bindString(stmt, i++, "4");
                        bindString(stmt, i++, "");
                    }
                   
                }
                else {
                    bindString(stmt, i++, "4");
                    bindString(stmt, i++, "");
                }
                

            }
        });

    }

    public void delete(List<String> deleteList)
    {
        Database db = new Database("deletemailsyncinfo.db");
        db.setDbname("deletemailsyncinfo.db");
        db.execute(sqlMap.getProperty("deletemail.delete"), deleteList, new SQLiteStatementBinder()
        {
            public void bind(SQLiteStatement stmt, Object obj)
            {
                String mailid = (String) obj;

                int i = 1;
                // deletemail.delete takes one placeholder, the mail id string.
                bindString(stmt, i++, mailid);

            }
        });

    }

    public void deleteAll(List<String> deleteList)
    {
        Database db = new Database("deletemailsyncinfo.db");
        db.setDbname("deletemailsyncinfo.db");
        db.execute(sqlMap.getProperty("deletemail.deleteall"), deleteList, new SQLiteStatementBinder()
        {
            // Binds nothing, so deletemail.deleteall is expected to have no placeholders.
            public void bind(SQLiteStatement stmt, Object obj)
            {

            }
        });

    }

    public int getCount()
    {
        return deletemails.size();
    }

    /***************************************************************************
     * 获取邮件对象 Description:
     * 
     * @param position
     * @return
     */
    public DeleteMailSyncInfo getItem(int position)
    {
        // Only the upper bound is checked; a position at or past the end gives null.
        if (position < deletemails.size())
            return deletemails.get(position);
        else
            return null;
    }

    /***************************************************************************
     * 获取邮件列表 Description:
     * 
     * @return
     */
    public List<String> getContactList()
    {
        List<String> todeletelist = new ArrayList<String>();
        for (DeleteMailSyncInfo mail : deletemails)
        {
            // Builds the same id,status,account format that insert parses.
            todeletelist.add(mail.getMailid() + "," + mail.getDeletestatus()+","
            		+ mail.getMailaccount());
        }
        return todeletelist;
    }

}
