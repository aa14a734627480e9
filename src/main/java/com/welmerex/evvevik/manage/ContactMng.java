/*
 * Reads, adds and removes mail name and address pairs in the ContactCaches table of the shared
 * Database. addContact treats the address as the key, deleting any row with it before inserting,
 * while deleteContact(String) removes rows by name instead. createContactTable hands table
 * creation to the Database.
 */
package com.welmerex.evvevik.manage;

import com.welmerex.evvevik.store.ContactInfo;
import com.welmerex.evvevik.store.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作联系人的服务代理类
 * 
 */
public class ContactMng {
    public ArrayList<ContactInfo> getContactList(){
        Database db = Database.getDatabase();
        List<String[]> cursor = db.querys("SELECT * FROM ContactCaches;", new String[]{}, 0);
        ArrayList<ContactInfo> addresses = new ArrayList<ContactInfo>(0);
        if(cursor != null){
            for(String[] c : cursor){
                ContactInfo f = new ContactInfo();
                // Columns are read by position, so the table must yield mailname first and
                // mailaddress second.
                f.mailname = c[0];
                f.mailaddress = c[1];
                addresses.add(f);
            }
        }
        return addresses;
    }
    /**
     * 创建联系人缓存表
     * 
     */
    public void createContactTable(){
        Database db = Database.getDatabase();
        db.createContactCaches();
    }

    /**
     * 添加联系人
     * @param address
     * @return
     */
    public int addContact(ContactInfo address){
        Database db = Database.getDatabase();
        db.update("delete FROM ContactCaches WHERE mailaddress=? ;",
                new String[]{address.mailaddress});
        int id = db.update("INSERT INTO ContactCaches(mailname, mailaddress)"
                + " VALUES(?,?);", new Object[]{address.mailname, address.mailaddress});
        return id;
    }
    
    /**
     * 删除联系人
     * @param mailname
     */
    public void deleteContact(String mailname){
        Database db = Database.getDatabase();
        db.update("delete from ContactCaches where mailname=?  ;", new Object[]{mailname});
    }
    
    /**
     * 删除所有联系人
     */
    public void deleteContact(){
        Database db = Database.getDatabase();
        db.update("delete from ContactCaches ;", null);
    }
}
