/*
 * Holds an in-memory list of Contactinfo rows and writes batches of contacts back using the keys
 * contact.getAll, contact.insert, contact.delete and contact.deleteall. getInstance builds the
 * shared instance through the private constructor, which leaves sqlMap null. initInboxItems loads
 * the map on first use, so it has to run before insert, delete or deleteAll, which read sqlMap
 * directly. Each operation opens its own Database on the file name rather than a shared handle.
 * The map and list getters read only the cached list filled by initInboxItems.
 */
package com.welmerex.evvevik.manage;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.welmerex.evvevik.model.Contactinfo;
import com.welmerex.evvevik.model.db.ContactinfoDBProxy;
import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.SQLiteStatementBinder;
import com.welmerex.evvevik.util.ActivityUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Properties;

/**
 * Caches contacts read from companycontacter.db. The SQL text is looked up by key in the
 * evvevik_contact_sql raw resource.
 */
public class ContactManager {

    /**
     * Created lazily by getInstance; instances made through the public constructor are not stored
     * here.
     */
    private static ContactManager instance;

    /**
     * Replaced wholesale by initInboxItems; empty until then.
     */
    private List<Contactinfo> contacters = new ArrayList<Contactinfo>();

    private Properties sqlMap;

    private ContactinfoDBProxy proxyer;

    private ContactManager() {

    }

    /**
     * 加载联系人SQL并创建持久化代理
     * 
     */
    public ContactManager(Context context) throws Exception {
        sqlMap = new Properties();
        // Unlike getInstance, this constructor loads the SQL map eagerly and lets any resource or
        // parse failure reach the caller.
        sqlMap.loadFromXML(context.getResources().openRawResource(ActivityUtil.getResourcesIdentifier(context, "R.raw.evvevik_contact_sql")));
        proxyer = new ContactinfoDBProxy();
    }

    /**
     * 获取联系人管理类 Description:
     * 
     * @return
     */
    public static ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    /**
     * 初始化联系人列表 Description:
     * 
     * @param context
     * @param account
     */
    public void initInboxItems(Context context, String account) throws InvalidPropertiesFormatException,
            Resources.NotFoundException, IOException {
        // Only the first call loads the SQL map; later calls reuse it.
        if (sqlMap == null) {
            sqlMap = new Properties();
            sqlMap.loadFromXML(context.getResources().openRawResource(ActivityUtil.getResourcesIdentifier(context, "R.raw.evvevik_contact_sql")));
            proxyer = new ContactinfoDBProxy();
        }
        Database db = new Database("companycontacter.db");
        db.setDbname("companycontacter.db");
        db.avaible();
        // The class name string tells executeQuery which model to build for each row; the result
        // replaces the cached list.
        contacters = db.executeQuery("com.welmerex.evvevik.model.Contactinfo",
                sqlMap.getProperty("contact.getAll"), new String[] {}, new ContactinfoDBProxy());
    }

    public void changeItemStatus() {

    }

    public void insert(List<Contactinfo> insertList) {
        Database db = new Database("companycontacter.db");
        db.setDbname("companycontacter.db");
        db.avaible();

        db.execute(sqlMap.getProperty("contact.insert"), insertList, new SQLiteStatementBinder() {
            public void bind(SQLiteStatement stmt, Object obj) {

                Contactinfo contactinfo = (Contactinfo) obj;

                proxyer.setProvider(contactinfo);
                // Placeholders are bound in a fixed order, so contact.insert must list its eight
                // columns as email, name, pinyin, type, status, domain, address type, department.
                int i = 1;
                bindString(stmt, i++, contactinfo.getEmail());
                bindString(stmt, i++, contactinfo.getName());
                bindString(stmt, i++, contactinfo.getPinyin());
                bindLong(stmt, i++, contactinfo.getType());
                bindLong(stmt, i++, contactinfo.getStatus());
                bindString(stmt, i++, contactinfo.getDomain());
                bindLong(stmt, i++, contactinfo.getAddresstype());
                // A null or empty department is stored as an empty string.
                if (TextUtils.isEmpty(contactinfo.getDept())) {// 没有部门
                    bindString(stmt, i++, "");
                } else {
                    bindString(stmt, i++, contactinfo.getDept());
                }

            }
        });
    }

    public void delete(List<Contactinfo> deleteList) {
        Database db = new Database("companycontacter.db");
        db.setDbname("companycontacter.db");
        db.avaible();
        db.execute(sqlMap.getProperty("contact.delete"), deleteList, new SQLiteStatementBinder() {
            public void bind(SQLiteStatement stmt, Object obj) {
                Contactinfo contactinfo = (Contactinfo) obj;
                proxyer.setProvider(contactinfo);
                int i = 1;

                // contact.delete takes a single placeholder, the contact email.
                bindString(stmt, i++, contactinfo.getEmail());

            }
        });
    }

    public void deleteAll(List<Contactinfo> deleteList) {
        Database db = new Database("companycontacter.db");
        db.setDbname("companycontacter.db");
        db.avaible();
        db.execute(sqlMap.getProperty("contact.deleteall"), deleteList, new SQLiteStatementBinder() {
            // Binds nothing, so contact.deleteall is expected to have no placeholders.
            public void bind(SQLiteStatement stmt, Object obj) {

            }
        });

    }

    public int getCount() {
        return contacters.size();
    }

    /**
     * 获取联系人对象 Description:
     * 
     * @param position
     * @return
     */
    public Contactinfo getItem(int position) {
        // Only the upper bound is checked: a position at or past the end gives null.
        if (position < contacters.size())
            return contacters.get(position);
        else
            return null;
    }

    /**
     * 获取联系人列表 Description:
     * 
     * @return
     */
    public List<Contactinfo> getContactList() {
        // Returns the cached list itself, so changes the caller makes alter the cache.
        return contacters;
    }

    /**
     * 获取联系人的map格式 Description:
     * 
     * @return
     */
    public HashMap<String, String> getContactMap() {
        HashMap<String, String> contactersMap = new HashMap<String, String>();
        // Keyed by email, so a later contact with the same email overwrites an earlier one.
        for (Contactinfo contactinfo : contacters) {
            // The label falls back from name to pinyin to the bare email, a value counting as
            // missing when null or blank: name " ", pinyin "zhang", email "z@x" gives
            // "zhang<z@x>".
            if (contactinfo.getContactername() == null || contactinfo.getContactername().trim().length() <= 0) {
                if ((contactinfo.getContacternamepinyin() == null)
                        || (contactinfo.getContacternamepinyin().trim().length() <= 0)) {
                    contactersMap.put(contactinfo.getContacteremail(), contactinfo.getContacteremail());
                } else {
                    contactersMap.put(contactinfo.getContacteremail(), contactinfo.getContacternamepinyin() + "<"
                            + contactinfo.getContacteremail() + ">");
                }

            } else {
                contactersMap.put(contactinfo.getContacteremail(), contactinfo.getContactername() + "<"
                        + contactinfo.getContacteremail() + ">");
            }
        }
        return contactersMap;
    }

}
