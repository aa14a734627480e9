/*
 * Holds the SQLite text for a local cache of an organisation directory, together with the column
 * positions used to read its results. The CREATE statements build the group tree, group
 * membership, member records and their extra attributes, IM groups and members, user-defined
 * custom groups, privilege tables with a view over them, and per-sort version stamps. The SELECT
 * strings read these tables, and most of them keep only rows that pass the has_privilege,
 * client_show or active_flag filters. The nested classes give the positions, and for two classes
 * the names, of the columns that those SELECT lists and table layouts return. A few queries are
 * split into a prefix and a suffix that the caller joins around an IN list or LIKE text. Nothing
 * here holds state; each constant is a fixed string or number.
 */
package com.welmerex.exmobi.mam.sdk.connect.config;

/**
 * Only static final constants and nested constant classes live here, so reading them from any
 * thread needs no setup or call order.
 */
public class ContactConstants {

	/**
	 * Groups form a tree: pid holds the parent row's id (not its group_id), and full_id holds a
	 * path string that the LIKE queries below match by prefix or substring. client_show defaults
	 * to 1, which a TEXT column stores as '1', so rows inserted without it still pass the
	 * client_show='1' filters.
	 */
	public static final String Create_Enterprise_Groups = " CREATE TABLE IF NOT EXISTS org_group (id TEXT,group_id TEXT,name TEXT,pid TEXT,mail TEXT,has_privilege INTEGER,pinyin TEXT,jianpin TEXT,full_id TEXT,full_name TEXT,sequ INTEGER,member_count INTEGER,member_countall INTEGER,new_version TEXT,update_version TEXT,delete_version TEXT,iscount TEXT,client_show text default 1)";
	/**
	 * Links members to groups. Together with the unique index on member_id below, each member_id
	 * may appear in at most one row here, so a second row for the same member fails the index.
	 */
	public static final String Create_Enterprise_Group_Relations = " CREATE TABLE IF NOT EXISTS org_group_member (group_member_id TEXT,group_id TEXT,member_id TEXT, has_privilege text default 1)";
	/**
	 * Column order here matches Enterprise_Member_Field, so index 0 is member_id and index 43 is
	 * has_privilege. has_privilege defaults to 1, and the INTEGER column converts '1' in a
	 * comparison, so rows inserted without it pass the has_privilege='1' filters.
	 */
	public static final String Create_Enterprise_Members = " CREATE TABLE IF NOT EXISTS org_member (member_id TEXT,user_id TEXT,username TEXT,display_name TEXT,pinyin TEXT,pinyinnumber TEXT,jianpin TEXT,jianpinnumber TEXT,nickname TEXT,sex INTEGER DEFAULT 1,birthday INTEGER,photo TEXT,description TEXT,officename TEXT,idcard TEXT,mobile TEXT,othermobile TEXT,telephonenumber TEXT,hometelephone TEXT,othertelephone TEXT,facsimiletelephonenumber TEXT,shortcode TEXT,ipphone TEXT,mail TEXT,othermail TEXT,qq TEXT,streetaddress TEXT,postaladdress TEXT,postalcode TEXT,manager TEXT,title TEXT,sequ INTEGER,open_flag TEXT,phone_open TEXT,photo_open TEXT,active_flag TEXT DEFAULT 1, im_account TEXT,signature TEXT,employee_number TEXT,employee_type TEXT,create_time,modified_time,undisturb INTEGER DEFAULT 0 , has_privilege INTEGER DEFAULT 1 )";
	/**
	 * Key/value extras per member; the composite primary key allows only one value for each member
	 * and attribute_key, so inserting the same pair twice violates the key.
	 */
	public static final String Create_Enterprise_Member_Expend = " CREATE TABLE IF NOT EXISTS org_member_expend (member_id  TEXT NOT NULL,attribute_key  TEXT NOT NULL,attribute_value  TEXT,attribute_remark  TEXT,PRIMARY KEY (member_id,attribute_key ASC))";
	/**
	 * One row per group holding the new, update and delete version strings for that group's member
	 * data; record_id is assigned by AUTOINCREMENT.
	 */
	public static final String Create_Enterprise_Member_Version = " CREATE TABLE IF NOT EXISTS enterprise_member_version (record_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,new_version TEXT,update_version TEXT,delete_version TEXT)";
	/**
	 * New rows default to syn=2 and operation=0 (DataBase_Operation.Add), so a freshly inserted
	 * custom group is both live and picked up by the unsynced queries until those columns change.
	 */
	public static final String Create_Enterprise_Custom_Groups = " CREATE TABLE IF NOT EXISTS enterprise_custom_groups (record_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,member_ids TEXT,name TEXT,pinyin TEXT,pinyinNumber TEXT,jianpin TEXT,jianpinNumber TEXT,peoplecount INTEGER,syn INTEGER DEFAULT 2,version INTEGER,operation INTEGER DEFAULT 0)";
	/**
	 * Many-to-many link between custom group_id and member_id;
	 * Select_Enterprise_Custom_Group_By_Member_Id reads it to find a member's custom groups.
	 */
	public static final String Create_Enterprise_Custom_Groups_Relations = " CREATE TABLE IF NOT EXISTS enterprise_custom_groups_relations (record_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,member_id TEXT)";
	
	/**
	 * Column order matches Fetfieldattrs_Field positions 0 to 6, fieldpro being 6.
	 */
	public static final String Create_Fetfieldattrs = " CREATE TABLE IF NOT EXISTS fieldattrs (id INTEGER PRIMARY KEY AUTOINCREMENT,fieldname TEXT,fieldcode TEXT,fieldattr TEXT,fieldorder TEXT,fieldgroup TEXT,fieldpro TEXT)";
    /**
     * Column order matches IM_Groups_Field: syn sits at 8, between permission and create_time,
     * which is why that class lists syn last yet gives it 8.
     */
    public static final String Create_IM_Groups = " CREATE TABLE IF NOT EXISTS im_groups (record_id INTEGER PRIMARY KEY AUTOINCREMENT,group_id TEXT,im_groupid TEXT,name TEXT,owner TEXT,count TEXT,declared TEXT,permission TEXT,syn INTEGER DEFAULT 0,create_time TEXT,disturb TEXT)";
    /**
     * user_id has no declared type, so SQLite stores whatever is bound. Column order matches
     * IM_Member_Field positions 0 to 6.
     */
    public static final String Create_IM_Member = " CREATE TABLE IF NOT EXISTS im_member (record_id INTEGER PRIMARY KEY AUTOINCREMENT,user_id,group_id TEXT,im_groupid TEXT,im_account TEXT,is_ban TEXT,username TEXT)";
    /**
     * Empties im_groups only; rows in im_member for those groups are left in place.
     */
    public static final String Delete_All_IMGroups = " DELETE  FROM im_groups ";
    /**
     * Unique on group_id, so at most one org_group row can carry a given group_id and a duplicate
     * insert fails.
     */
    public static final String Create_Enterprise_Groups_index = "CREATE UNIQUE INDEX if not exists [enterprise_groups_index] ON [org_group]([group_id]  DESC);";
    /**
     * Unique on member_id, so org_member holds at most one row per member.
     */
    public static final String Create_Enterprise_member_index = " CREATE UNIQUE INDEX if not exists [enterprise_members_index] ON [org_member]( [member_id]  DESC);";
    /**
     * Unique on member_id alone, not on the member and group pair, which caps each member at one
     * org_group_member row.
     */
    public static final String Create_Org_Group_Member_index = "CREATE UNIQUE INDEX if not exists [org_group_member_index] ON [org_group_member]([member_id]  DESC);";
    /**
     * Same columns as the table's primary key; both enforce one row per member and attribute_key
     * pair.
     */
    public static final String Create_Org_Group_Member_expend_index = "CREATE UNIQUE INDEX if not exists [org_member_expend_index] ON [org_member_expend]([member_id],[attribute_key]  DESC);";

    /**
     * 常用联系人功能
     */
    public static final String Create_IM_MemberFrequentcontacts = " CREATE TABLE IF NOT EXISTS im_member_frequentcontacts (record_id INTEGER PRIMARY KEY AUTOINCREMENT,member_id TEXT)";
    
    /**
     * Holds group_ids only; select_all_tmpgroupupdate reads it back against org_group.
     */
    public static final String Create_TMPupdate_Groups = " CREATE TABLE IF NOT EXISTS org_group_tmpupdate (group_id TEXT)";

    /**
     * Looks a member up by IM account through im_member. The WHERE conditions on b drop rows with
     * no im_member match, so the left join returns only matched rows. Positions 0 to 43 follow
     * Enterprise_Member_Field, then 44 is b.im_account and 45 is b.is_ban. Two result columns are
     * both named im_account, so positions 36 and 44 tell them apart.
     */
    public static final String SelectIMGroupMember_By_IMACCOUNT = "select a.member_id,a.user_id,a.username,a.display_name,a.pinyin,a.pinyinnumber,a.jianpin ,a.jianpinnumber ,a.nickname ,a.sex,a.birthday,a.photo,a.description,a.officename,a.idcard,a.mobile,a.othermobile,a.telephonenumber,a.hometelephone,a.othertelephone,a.facsimiletelephonenumber,a.shortcode,a.ipphone,a.mail,a.othermail,a.qq,a.streetaddress,a.postaladdress,a.postalcode,a.manager,a.title,a.sequ,a.open_flag,a.phone_open,a.photo_open,a.active_flag, a.im_account,a.signature,a.employee_number,a.employee_type,a.create_time,a.modified_time,a.undisturb,a.has_privilege,b.im_account,b.is_ban from org_member a left join im_member b  on a.user_id=b.user_id  where b.im_account=? and b.user_id is not null and a.has_privilege='1'";
    //所有的企业群组数据
    public static final String Select_AllGroup = " SELECT a.id, a.group_id, a.name, a.pid, a.mail, a.has_privilege, a.pinyin, a.jianpin, a.full_id, a.full_name, a.sequ, a.member_count, a.member_countall, a.new_version, a.update_version, a.delete_version, a.iscount "
    		+ ", b.group_id as pgroup_id "
    		+ "FROM org_group a left join org_group b on a.pid=b.id order by a.sequ DESC,upper(a.pinyin) DESC";
    /**
     * Returns active, privileged members who are either in the bound group or in no group at all.
     * The inner IS NOT NULL matters: a NULL member_id inside a NOT IN list would make the test
     * unknown for every row, and the unassigned members would vanish.
     */
    public static final String Select_Members_Without_Group = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
            + "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
            + "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
            + "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE (member_id IN (SELECT member_id FROM org_group_member WHERE group_id=?) OR member_id NOT IN (SELECT member_id FROM org_group_member WHERE member_id IS NOT NULL)) AND (active_flag='true' or active_flag='1') and has_privilege='1'  ORDER BY sequ DESC,upper(pinyin) ";

    /**
     * Column order is the IM_Groups_Field layout, 0 to 10, sorted by name.
     */
    public static final String Select_All_IMGroups = " SELECT record_id, group_id, im_groupid, name, owner, count, declared, permission, syn, create_time, disturb FROM im_groups  ORDER BY name ";
    /**
     * Same layout as Select_All_IMGroups, filtered on im_groupid rather than the local group_id.
     */
    public static final String Select_IMGroup_By_IMGroupID=" SELECT record_id, group_id, im_groupid, name, owner, count, declared, permission, syn, create_time, disturb FROM  im_groups where im_groupid=?";

    /**
     * Same layout as Select_All_IMGroups, filtered on the local group_id column.
     */
    public static final String Select_IMGroup_By_GroupID=" SELECT record_id, group_id, im_groupid, name, owner, count, declared, permission, syn, create_time, disturb FROM im_groups  where group_id=?";
    /**
     * Same layout and filters as SelectIMGroupMember_By_IMACCOUNT, but matched on
     * im_member.group_id and returned without an ORDER BY.
     */
    public static final String Select_All_IMGroupMember_By_GroupID="select a.member_id,a.user_id,a.username,a.display_name,a.pinyin,a.pinyinnumber,a.jianpin ,a.jianpinnumber ,a.nickname ,a.sex,a.birthday,a.photo,a.description,a.officename,a.idcard,a.mobile,a.othermobile,a.telephonenumber,a.hometelephone,a.othertelephone,a.facsimiletelephonenumber,a.shortcode,a.ipphone,a.mail,a.othermail,a.qq,a.streetaddress,a.postaladdress,a.postalcode,a.manager,a.title,a.sequ,a.open_flag,a.phone_open,a.photo_open,a.active_flag, a.im_account,a.signature,a.employee_number,a.employee_type,a.create_time,a.modified_time,a.undisturb,a.has_privilege ,b.im_account, b.is_ban from org_member a left join im_member b  on a.user_id=b.user_id  where b.group_id=? and b.user_id is not null and a.has_privilege='1'";
    /**
     * Matches on im_member.im_groupid and sorts by sequ descending, then by upper-cased pinyin.
     * The layout is the same as SelectIMGroupMember_By_IMACCOUNT: 44 is b.im_account and 45 is
     * b.is_ban.
     */
    public static final String Select_All_IMGroupMember_By_IMGroupID="select a.member_id,a.user_id,a.username,a.display_name,a.pinyin,a.pinyinnumber,a.jianpin ,a.jianpinnumber ,a.nickname ,a.sex,a.birthday,a.photo,a.description,a.officename,a.idcard,a.mobile,a.othermobile,a.telephonenumber,a.hometelephone,a.othertelephone,a.facsimiletelephonenumber,a.shortcode,a.ipphone,a.mail,a.othermail,a.qq,a.streetaddress,a.postaladdress,a.postalcode,a.manager,a.title,a.sequ,a.open_flag,a.phone_open,a.photo_open,a.active_flag, a.im_account,a.signature,a.employee_number,a.employee_type,a.create_time,a.modified_time,a.undisturb,a.has_privilege, b.im_account, b.is_ban from org_member a left join im_member b  on a.user_id=b.user_id  where b.im_groupid=? and b.user_id is not null and a.has_privilege='1'  ORDER BY a.sequ DESC,upper(a.pinyin) ";
    /**
     * Reads im_member alone, so positions here are 0 im_account, 1 is_ban, 2 user_id, 3 username;
     * the IM_Member_Field positions do not apply.
     */
    public static final String Select_All_IMGroupMember_By_GroupID2="select im_account,is_ban ,user_id,username from im_member where group_id=?";
    /**
     * LIKE with escape '/': the caller writes '/' before a literal % or _ in the pattern. For
     * example, binding %/_team% matches names containing the text _team, whereas %_team% would
     * treat _ as any single character.
     */
    public static final String Select_IMGroups_by_Name=" SELECT record_id, group_id, im_groupid, name, owner, count, declared, permission, syn, create_time, disturb FROM im_groups where name LIKE ? escape '/'  ORDER BY name ";
    /**
     * Members whose member_id is listed in im_member_frequentcontacts, limited to active ones
     * (active_flag 'true' or '1') with has_privilege '1', sorted by upper-cased pinyin only.
     * Sequence order is ignored here.
     */
    public static final String Select_All_IMFrequentcontactsMembers =" SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ," +
            "jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,mobile,othermobile,telephonenumber,hometelephone," +
            "othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,postaladdress,postalcode,manager," +
            "title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE (active_flag='true' or active_flag='1')" +
            " and has_privilege='1' and member_id in( SELECT member_id from im_member_frequentcontacts)" +
            " ORDER BY upper(pinyin) asc";

    //查询当前层取消管控；
    public static final String Select_MemberData_By_IMaccountUNControl=" SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,"+
    "sex,birthday,photo,description,officename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone,"+
    "facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,postaladdress,"+
    "postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE im_account=? ORDER BY sequ DESC,upper(pinyin)";
    /**
     * Suffix that closes an IN list opened by a prefix ending in 'im_account in (', such as
     * Select_MemberDatas_By_IMaccounts. Unlike Select_MemberDatas_By_IMaccounts2 it adds no
     * has_privilege filter.
     */
    public static final String Select_MemberDatas_By_IMaccountsUNControl2=") ORDER BY sequ DESC,upper(pinyin)";



//查询当前层管控下的人员信息
    public static final String Select_MemberData_By_IMaccount = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,"+
            "sex,birthday,photo,description,officename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone,"+
            "facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,postaladdress,"+
            "postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE im_account=? and has_privilege='1' ORDER BY sequ DESC,upper(pinyin)";
    /**
     * Prefix ending in an open IN list. The caller appends the account values and then
     * Select_MemberDatas_By_IMaccounts2. For example, accounts a1 and a2 give im_account in
     * ('a1','a2') followed by the privilege filter and ORDER BY.
     */
    public static final String Select_MemberDatas_By_IMaccounts= " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,"+
    "sex,birthday,photo,description,officename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone,"+
    "facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,postaladdress,"+
    "postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE im_account in (";
    /**
     * Closing suffix for Select_MemberDatas_By_IMaccounts: it ends the IN list, keeps
     * has_privilege '1' and sorts by sequ descending, then by upper-cased pinyin.
     */
    public static final String Select_MemberDatas_By_IMaccounts2=") and has_privilege='1' ORDER BY sequ DESC,upper(pinyin)";

    /**
     * The parameter is an org_group id, not a group_id. The subquery turns it into the group_id,
     * and only if that group is privileged and shown. If no such group matches, the subquery
     * yields NULL and no members come back. The result is sorted ascending.
     */
    public static final String Select_Members_By_PID = "SELECT a.member_id,a.user_id,a.username,a.display_name,a.pinyin,a.pinyinnumber,a.jianpin ,a.jianpinnumber ,"
    		+ "a.nickname ,a.sex,a.birthday,a.photo,a.description,a.officename,a.idcard,"
    		+ "a.mobile,a.othermobile,a.telephonenumber,a.hometelephone,a.othertelephone,"
    		+ "a.facsimiletelephonenumber,a.shortcode,a.ipphone,a.mail,a.othermail,"
    		+ "a.qq,a.streetaddress,a.postaladdress,a.postalcode,a.manager,a.title,"
    		+ "a.sequ,a.open_flag,a.phone_open,a.photo_open,a.active_flag, "
    		+ "a.im_account,a.signature,a.employee_number,a.employee_type,"
    		+ "a.create_time,a.modified_time,a.undisturb,a.has_privilege "
    		+ " FROM org_member a left join org_group_member b  on a.member_id=b.member_id WHERE b.group_id=(SELECT group_id FROM org_group WHERE id=? and has_privilege='1' and client_show='1') and a.has_privilege='1' ORDER BY a.sequ ASC,upper(a.pinyin) ASC";

    /**
     * Single member by member_id, limited to has_privilege '1'. The ORDER BY only matters if more
     * than one row shares the member_id, which the unique index on member_id rules out.
     */
    public static final String Select_MemberData_By_MemberId = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ," +
            "sex,birthday,photo,description,officename,idcard,mobile,othermobile,telephonenumber,hometelephone,othertelephone," +
            "facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,postaladdress," +
            "postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE member_id=? and has_privilege='1' ORDER BY sequ DESC,upper(pinyin)";
    /**
     * Despite the name, this matches the group_id column and not id. Rows with has_privilege '1'
     * or '3' pass, and only if client_show is '1'.
     */
    public static final String Select_Enterprise_Group_By_Id = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
    		+ "FROM org_group WHERE group_id=? and client_show='1' and (has_privilege='1' or has_privilege='3')";
    /**
     * Exact match on name with no privilege filter, so groups with any has_privilege value are
     * returned as long as client_show is '1'.
     */
    public static final String Select_Enterprise_Group_By_Name = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
    		+ "FROM org_group WHERE name=?  and client_show='1'";
    /**
     * Takes a parent id and also returns every group with a NULL pid. Groups parented elsewhere
     * are excluded, and only has_privilege '1' passes; '3' does not.
     */
    public static final String Select_Enterprise_All_Root_Groups = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
    		+ "FROM org_group WHERE (pid=? OR pid IS NULL) and has_privilege='1' "
    		+ "and client_show='1' "
    		+"ORDER BY sequ DESC,upper(pinyin)";
    /**
     * Direct children of the bound parent id. Unlike Select_ChildGroup_By_GroupID, this accepts
     * only has_privilege '1'.
     */
    public static final String Select_Enterprise_Child_Groups = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
    		+ "FROM org_group WHERE pid=? and client_show='1' and has_privilege='1' ORDER BY sequ DESC,upper(pinyin)";
    /**
     * Members of one group. Both the membership row and the member row must have has_privilege
     * '1'. The result is sorted by sequ ascending, then by upper-cased pinyin.
     */
    public static final String Select_Members_By_GroupID = "SELECT member_id,user_id,username,display_name,pinyin,"
    		+ "pinyinnumber,jianpin ,jianpinnumber ,nickname ,"
    		+ "sex,birthday,photo,description,officename,idcard,"
    		+ "mobile,othermobile,telephonenumber,hometelephone,"
    		+ "othertelephone,facsimiletelephonenumber,shortcode,"
    		+ "ipphone,mail,othermail,qq,streetaddress,postaladdress,"
    		+ "postalcode,manager,title,sequ,open_flag,phone_open,"
    		+ "photo_open,active_flag, im_account,signature,employee_number,"
    		+ "employee_type,create_time,modified_time,undisturb, has_privilege "
    		+ " FROM org_member where member_id in("
    		+ "        SELECT member_id FROM org_group_member where group_id=? and has_privilege='1') and has_privilege='1' ORDER BY sequ ASC,upper(pinyin) ASC";

    /**
     * Exact match on display_name among active, privileged members. Several members with the same
     * name all come back, unsorted.
     */
    public static final String Select_Members_By_Name = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
    		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
    		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
    		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE display_name=? AND (active_flag='true' or active_flag='1') and has_privilege='1'";
    /**
     * Takes four parameters, one each for mobile, telephonenumber, hometelephone and shortcode.
     * Binding one number to all four finds a member by any of those fields.
     */
    public static final String Select_Members_By_PhoneNumber = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
    		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
    		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
    		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE (mobile=? OR telephonenumber=? OR hometelephone=? OR shortcode=?) AND (active_flag='true' or active_flag='1') and has_privilege='1' ";
    /**
     * Same filter as Select_MemberData_By_MemberId under another name, with the same column
     * layout.
     */
    public static final String Select_Members_By_MemberID = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
    		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
    		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
    		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE member_id=? and  has_privilege='1' ORDER BY sequ DESC, upper(pinyin) ";
    /**
     * Matches on user_id rather than member_id, limited to has_privilege '1'.
     */
    public static final String Select_Members_By_UserID = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE user_id=? and  has_privilege='1' ORDER BY sequ DESC, upper(pinyin) ";
    /**
     * Matches on username and keeps only has_privilege '1'; Select_Members_By_Username1 below is
     * the same without that filter.
     */
    public static final String Select_Members_By_Username = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE username=? and  has_privilege='1' ORDER BY sequ DESC, upper(pinyin) ";
    /**
     * No privilege or active filter, so it also finds members that the other member queries hide.
     */
    public static final String Select_Members_By_Username1  = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE username=? ORDER BY sequ DESC, upper(pinyin) ";
    /**
     * All active, privileged members sorted by upper-cased pinyin only. Select_All_Member_Counts
     * counts the same set.
     */
    public static final String Select_All_Members = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
    		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
    		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
    		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE (active_flag='true' or active_flag='1') and has_privilege='1' ORDER BY upper(pinyin)";
    /**
     * Uses the same WHERE as Select_All_Members, so its count equals that query's row count.
     */
    public static final String Select_All_Member_Counts = " SELECT count(*) FROM org_member WHERE (active_flag='true' or active_flag='1') and has_privilege='1' ";

    /**
     * operation 0 and 1 are DataBase_Operation.Add and Modify, so this lists custom groups not
     * marked Delete (2).
     */
    public static final String Select_All_Enterprise_Custom_Groups = " SELECT * FROM enterprise_custom_groups WHERE operation=0 OR operation=1 ORDER BY upper(pinyin) ";
    /**
     * Looks up by group_id among rows not marked for deletion; SELECT * gives the table's column
     * order.
     */
    public static final String Select_Enterprise_Custom_Group_By_Id = " SELECT * FROM enterprise_custom_groups WHERE group_id =? AND (operation=0 OR operation=1) ";
    /**
     * Looks up by exact name, also skipping rows with operation 2.
     */
    public static final String Select_Enterprise_Custom_Group_By_Name = " SELECT * FROM enterprise_custom_groups WHERE name =? AND (operation=0 OR operation=1) ";
    /**
     * Goes through the relations table to list the live custom groups that contain the bound
     * member_id.
     */
    public static final String Select_Enterprise_Custom_Group_By_Member_Id = " SELECT * FROM enterprise_custom_groups WHERE group_id IN (SELECT group_id FROM enterprise_custom_groups_relations WHERE member_id = ? ) AND (operation=0 OR operation=1) ";
    /**
     * Rows with syn 1 or 2 count as unsynced here, whatever their operation, so new rows (default
     * syn 2) show up until syn is changed.
     */
    public static final String Select_Unsyned_Enterprise_Custom_Groups = " SELECT * FROM enterprise_custom_groups WHERE syn=1 OR syn=2 ";
    /**
     * Unsynced rows whose operation is Add or Modify.
     */
    public static final String Select_Unsyned_Adding_Enterprise_Custom_Groups = " SELECT * FROM enterprise_custom_groups WHERE (syn=1 OR syn=2) AND (operation=0 OR operation=1) ";
    /**
     * Selects the same rows as Select_Unsyned_Adding_Enterprise_Custom_Groups.
     */
    public static final String Select_Unsyned_Modification_Enterprise_Custom_Groups = " SELECT * FROM enterprise_custom_groups WHERE (syn=1 OR syn=2) AND (operation=0 OR operation=1) ";
    /**
     * Unsynced rows whose operation is 2, meaning DataBase_Operation.Delete.
     */
    public static final String Select_Unsyned_Deletion_Enterprise_Custom_Groups = " SELECT * FROM enterprise_custom_groups WHERE (syn=1 OR syn=2) AND operation=2 ";
    /**
     * Every row, including those marked for deletion; SELECT * returns the table's column order.
     */
    public static final String Select_All_Enterprise_Custom_Group_Data = " SELECT * FROM enterprise_custom_groups ";

    /**
     * Returns six columns, Fetfieldattrs_Field positions 0 to 5; fieldpro at position 6 is not
     * selected. Rows are sorted by fieldgroup, then fieldorder, both compared as TEXT.
     */
    public static final String Select_Fieldattrs = " SELECT id, fieldname, fieldcode, fieldattr, fieldorder, fieldgroup FROM fieldattrs  ORDER BY fieldgroup,fieldorder ";
    /**
     * Same columns as Select_Enterprise_Group_By_Id, but with no has_privilege filter; only
     * client_show '1' is checked.
     */
    public static final String Select_Id_By_GroupID = "SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
    		+ "FROM org_group WHERE group_id=? and client_show='1' ";
    /**
     * Groups the member belongs to through privileged membership rows, shown ones only.
     */
    public static final String Select_GroupNames_By_MemberID = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id IN (SELECT group_id FROM org_group_member WHERE member_id=? and has_privilege='1') "
    		+ " and client_show='1'ORDER BY sequ DESC,upper(pinyin) ";
    /**
     * The inner lookup with = returns a single group, and SQLite takes the first matching row.
     */
    public static final String Select_Enterprise_Group_By_Memberid = " SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount FROM org_group WHERE group_id=(select group_id from org_group_member where member_id=? and client_show='1') ";
    /**
     * Returns attribute_key, value and remark at positions 0, 1 and 2. This differs from
     * Enterprise_Member_Expend_Field, which counts member_id as position 0.
     */
    public static final String Select_Member_Expend_By_MemberID = " SELECT attribute_key,attribute_value,attribute_remark  FROM org_member_expend WHERE member_id=? ORDER BY member_id DESC";
    /**
     * No privilege or active filter, so a caller can read active_flag for any member row that
     * exists.
     */
    public static final String Select_Enter_Member_ActiveFlag_By_ID = " SELECT active_flag FROM org_member WHERE member_id=? ORDER BY sequ DESC,upper(pinyin) ";

    /**
     * Non-recursive membership query: DISTINCT in the subquery is harmless because IN already
     * tests membership once. Sorted by sequ descending.
     */
    public static final String Select_Members_By_GroupID_UnRecursively = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
  		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
  		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
  		+ "create_time,modified_time,undisturb, has_privilege "
  		+ " FROM org_member WHERE member_id IN (SELECT DISTINCT member_id FROM org_group_member WHERE group_id=? and  has_privilege='1') and  has_privilege='1' ORDER BY sequ DESC, upper(pinyin) ";
  /**
   * The parameter is a LIKE pattern for full_id. A prefix pattern, such as the full_id||'%' values
   * from Select_Full_id_By_UserID_ME, takes in the group and every group whose full_id starts with
   * it, so members of the whole subtree come back once each.
   */
  public static final String Select_Members_By_GroupID_Recursively = " SELECT member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
  		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
  		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
  		+ "create_time,modified_time,undisturb, has_privilege  FROM org_member WHERE member_id IN(SELECT DISTINCT member_id FROM org_group_member WHERE group_id IN(SELECT DISTINCT group_id FROM org_group WHERE full_id LIKE ? and client_show='1') and has_privilege='1') and  has_privilege='1' ORDER BY sequ DESC,upper(pinyin) ";
  
  /**
   * Resolves the bound group_id to its id, then lists that id's children. Parent and child must
   * both be shown and have has_privilege '1' or '3'. Children are sorted ascending.
   */
  public static final String Select_ChildGroup_By_GroupID = "SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
  		+ "FROM org_group WHERE pid=(SELECT id FROM org_group WHERE group_id=? and client_show='1' and (has_privilege='1' or has_privilege='3')) and client_show='1' and (has_privilege='1' or has_privilege='3') order by sequ ASC,upper(pinyin) ASC";
  
  /**
   * Counts each privileged member once if at least one privileged membership row places them in a
   * privileged, shown group. IN ensures that a member in two such groups is not counted twice.
   */
  public static final String Select_ALLMembersCount="SELECT COUNT(1) as count FROM org_member where has_privilege='1' and member_id IN (SELECT member_id FROM org_group_member WHERE group_id IN (SELECT group_id FROM org_group WHERE has_privilege='1' and client_show='1' ) and has_privilege='1' ) and has_privilege='1'";

  /**
   * Same text as Select_Full_id_By_UserID_NOTME. It yields full_id patterns for groups the view
   * grants to users other than the bound one.
   */
  public static final String UPdate_Membercount_By_GroupID = "SELECT full_id||'%' FROM org_group WHERE group_id in (SELECT group_id from view_group_priv where user_id<>?)";
  /**
   * For each group that view_group_priv pairs with the bound user_id, returns full_id with '%'
   * appended, ready to bind into a full_id LIKE query. For example, full_id 1.4 becomes 1.4%.
   */
  public static final String Select_Full_id_By_UserID_ME = "SELECT full_id||'%' FROM org_group WHERE group_id in (SELECT group_id from view_group_priv where user_id=?)";
  /**
   * The same pattern output, but for groups paired with any user_id other than the bound one.
   */
  public static final String Select_Full_id_By_UserID_NOTME = "SELECT full_id||'%' FROM org_group WHERE group_id in (SELECT group_id from view_group_priv where user_id<>?)";
  
  /**
   * Takes two parent ids and returns the children of either, shown and with has_privilege '1' or
   * '3'.
   */
  public static final String Select_ChildGroup_By_PID = "SELECT id, group_id, name, pid, mail, has_privilege, pinyin, jianpin, full_id, full_name, sequ, member_count, member_countall, new_version, update_version, delete_version, iscount "
	  		+ "FROM org_group WHERE (pid=? or pid=?) and client_show='1' and (has_privilege='1' or has_privilege='3')  order by sequ ASC,upper(pinyin) ASC";
	
	  /**
	   * Prefix that opens a string literal with '%'. The caller appends raw text and then
	   * Select_ALLChildMembersCount_By_GroupID2, so the text becomes a substring match. For
	   * example, appending 12 gives full_id LIKE '%12%'.
	   */
	  public static final String Select_ALLChildMembersCount_By_GroupID="SELECT COUNT(1) as count FROM org_member WHERE member_id IN (SELECT member_id FROM org_group_member WHERE group_id IN (SELECT group_id FROM org_group WHERE has_privilege='1' and client_show='1' and full_id LIKE '%";
	  /**
	   * Closes the literal and subqueries opened by the prefix above; the pair must always be used
	   * together or the SQL is unbalanced.
	   */
	  public static final String Select_ALLChildMembersCount_By_GroupID2="%') and has_privilege='1' ) and has_privilege='1' ";
	
	  /**
	   * The 44 member column names in Enterprise_Member_Field order, for building SELECT lists at
	   * run time.
	   */
	  public static final String memberatr="member_id,user_id,username,display_name,pinyin,pinyinnumber,jianpin ,jianpinnumber ,nickname ,sex,birthday,photo,description,officename,idcard,"
		+ "mobile,othermobile,telephonenumber,hometelephone,othertelephone,facsimiletelephonenumber,shortcode,ipphone,mail,othermail,qq,streetaddress,"
		+ "postaladdress,postalcode,manager,title,sequ,open_flag,phone_open,photo_open,active_flag, im_account,signature,employee_number,employee_type,"
		+ "create_time,modified_time,undisturb, has_privilege";
	   /**
	    * The same 44 columns qualified with the alias a, for joins where org_member is aliased a
	    * and the other table shares column names.
	    */
	   public static final String memberatr_as_a="a.member_id,a.user_id,a.username,a.display_name,a.pinyin,a.pinyinnumber,a.jianpin ,a.jianpinnumber ,"
			+ "a.nickname ,a.sex,a.birthday,a.photo,a.description,a.officename,a.idcard,"
			+ "a.mobile,a.othermobile,a.telephonenumber,a.hometelephone,a.othertelephone,"
			+ "a.facsimiletelephonenumber,a.shortcode,a.ipphone,a.mail,a.othermail,a.qq,"
			+ "a.streetaddress,a.postaladdress,a.postalcode,a.manager,a.title,a.sequ,"
			+ "a.open_flag,a.phone_open,a.photo_open,a.active_flag, a.im_account,"
			+ "a.signature,a.employee_number,a.employee_type,a.create_time,a.modified_time,a.undisturb,a.has_privilege";
	  //数据权限相关的表
   	public static final String creat_table_group_priv="CREATE TABLE IF NOT EXISTS  org_group_priv (group_priv_id  TEXT NOT NULL,group_id  TEXT,user_id  TEXT,type TEXT,create_time integer,full_id TEXT,dest_full_id TEXT,PRIMARY KEY (group_priv_id))";
   	
   	/**
   	 * A two-column table of group_id and full_id, created only if it does not already exist;
   	 * nothing in this class reads it.
   	 */
   	public static final String creat_mytemptable="create table IF NOT EXISTS myorggroup(group_id text,full_id text)";
   
    /**
     * The view yields group_id and user_id pairs from three branches. Type '1' rows give their own
     * pair. Type '2' rows pair their group_id with every member of any group whose full_id
     * contains the row's user_id text. Type '3' rows pair their group_id with every member found
     * in org_group_member. UNION drops duplicate pairs.
     */
    public static final String creat_view_group_priv="CREATE VIEW IF NOT EXISTS view_group_priv AS SELECT c.group_id as group_id, c.user_id from org_group_priv c where c.type='1' "
                +"UNION SELECT c.group_id ,a.user_id from org_group_priv c join org_group d  on d.full_id like '%'||c.user_id||'%' join org_group_member b on b.group_id = d.group_id join org_member a on a.member_id = b.member_id  where c.type = '2'  "
                +"UNION SELECT n.group_id ,m.user_id  from org_group_member d ,org_member m ,(SELECT c.group_id from org_group_priv c where c.type = '3' ) n WHERE d.member_id = m.member_id";
    /**
     * The same shape as myorggroup, under a separate table name.
     */
    public static final String creat_temptable="create table  IF NOT EXISTS deleteorggroup(group_id text,full_id text)";
    /**
     * Returns group_ids listed in org_group_tmpupdate that also exist in org_group with
     * has_privilege 1; listed ids with no such group are dropped.
     */
    public static final String select_all_tmpgroupupdate="SELECT group_id  FROM org_group WHERE has_privilege=1 and group_id IN ( SELECT group_id FROM org_group_tmpupdate)";
	//计算群组的全部人员数量
	public static final String Updata_Group_AllMemberCount="update org_group  set member_countall = ( select gcnt from ( select t2.agroupid ,count(t.member_id) as gcnt from org_group_member t,(select a.full_id,b.group_id as group_id,a.group_id as agroupid from org_group a , org_group b where b.full_id like a.full_id||'%') t2 where t.group_id=t2.group_id group by t2.agroupid) r where org_group.group_id = r.agroupid)";
	/**
	 * The values stored in the operation column of enterprise_custom_groups; the custom group
	 * queries treat 0 and 1 as live and 2 as deleted.
	 */
	public static final class DataBase_Operation{
		public static final int Add=0;
		public static final int Modify=1;
		public static final int Delete=2;
	}
	public static final class IM_MemberFrequentcontacts_Field{
    	public static final int record_id=0;
    	public static final String member_id="";
        public static final int id = 1;
	}
	public static final class IM_GroupMember_Field{
    	public static final int record_id=0;
    	public static final String group_id="";
    	public static final String im_account="";
    	public static final String is_ban="";
    	public static final String user_id="";
	}
	public static final class IM_Group_Field{
    	public static final int record_id=0;
    	public static final String group_id="";
        public static final String im_groupid = "";
    	public static final String name="";
    	public static final String owner="";
    	public static final String count="";
    	public static final String declared="";
    	public static final String permission="";
        public static final String create_time = "";
        public static final String disturb = "";
    	public static final int id=1;
	}
	/**
	 * Positions match im_member's CREATE order, so they hold for SELECT * on that table but not
	 * for Select_All_IMGroupMember_By_GroupID2.
	 */
	public static final class IM_Member_Field{
       	public static final int record_id=0;
       	public static final int user_id=1;
       	public static final int group_id=2;
       	public static final int im_groupid=3;
       	public static final int im_account=4;
       	public static final int is_ban=5;
       	public static final int username=6;
   	}
	/**
	 * Positions match the column list of the im_groups SELECT constants, where syn comes eighth;
	 * create_time and disturb therefore come after it at 9 and 10.
	 */
	public static final class IM_Groups_Field{
    	public static final int record_id=0;
    	public static final int group_id=1;
        public static final int im_groupid = 2;
    	public static final int name=3;
    	public static final int owner=4;
    	public static final int count=5;
    	public static final int declared=6;
    	public static final int permission=7;
        public static final int create_time = 9;
        public static final int disturb = 10;
        public static final int syn=8;
	}
	/**
	 * Positions follow the fieldattrs table order. Select_Fieldattrs stops at fieldgroup, so
	 * fieldPro is valid only for a full-row read.
	 */
	public static final class Fetfieldattrs_Field{
		public static final int id=0;
		public static final int fieldname=1;
		public static final int fieldcode=2;
		public static final int fieldattr=3;
		public static final int fieldorder=4;
    	public static final int fieldgroup=5;
    	public static final int fieldPro=6;
   }
	/**
	 * Positions follow enterprise_custom_groups' CREATE order, which SELECT * returns. Index 0 is
	 * the table's first column, record_id.
	 */
	public static final class Enterprise_Custom_Groups_Field{
		public static final int user_id=0;
		public static final int group_id=1;
		public static final int member_ids=2;
		public static final int name=3;
		public static final int pinyin=4;
		public static final int pinyinNumber=5;
		public static final int jianpin=6;
		public static final int jianpinNumber=7;
		public static final int peoplecount=8;
		public static final int syn=9;
		public static final int version=10;
		public static final int operation=11;
	}
	/**
	 * Positions follow the relations table's CREATE order, so index 0 is its record_id column.
	 */
	public static final class Enterprise_Custom_Groups_Relations_Field{
		public static final int user_id=0;
		public static final int group_id=1;
		public static final int member_id=2;
	}
	/**
	 * Positions follow enterprise_member_version's column order, record_id through delete_version.
	 */
	public static final class Enterprise_MemberVersion_Field{
		public static final int record_id=0;
		public static final int group_id=1;
		public static final int new_version=2;
		public static final int update_version=3;
		public static final int delete_version=4;
	}
	/**
	 * Positions follow org_member_expend's CREATE order, starting with member_id, so they suit
	 * full-row reads rather than Select_Member_Expend_By_MemberID.
	 */
	public static final class Enterprise_Member_Expend_Field{
		public static final int member_id=0;
		public static final int attribute_key=1;
		public static final int attribute_value=2;
		public static final int attribute_remark=3;
	}
	/**
	 * Column names of org_member_expend, for use where a name rather than a position is needed.
	 */
	public static final class Enterprise_Member_Expend_StringField{
		public static final String member_id="member_id";
		public static final String attribute_key="attribute_key";
		public static final String attribute_value="attribute_value";
		public static final String attribute_remark="attribute_remark";
	}
	/**
	 * Positions 0 to 43 match memberatr and every 44-column member SELECT here. The IM join
	 * queries add 44 and 45 after them.
	 */
	public static final class Enterprise_Member_Field{
		public static final int member_id=0;
		public static final int user_id=1;
		public static final int username=2;
		public static final int display_name=3;
		public static final int pinyin=4;
		public static final int pinyinNumber=5;
		public static final int jianpin=6;
		public static final int jianpinNumber=7;
		public static final int nickName=8;
		public static final int sex=9;
		public static final int birthday=10;
		public static final int photo=11;
		public static final int description=12;
		public static final int officename=13;
		public static final int idCard=14;
		public static final int mobile=15;
		public static final int otherMobile=16;
		public static final int telephoneNumber=17;
		public static final int homeTelephone=18;
		public static final int otherTelephone=19;
		public static final int facsimileTelephoneNumber=20;
		public static final int shortCode=21;
		public static final int ipPhone=22;
		public static final int mail=23;
		public static final int otherMail=24;
		public static final int QQ=25;
		public static final int streetaddress=26;
		public static final int postalAddress=27;
		public static final int postalCode=28;
		public static final int managers=29;
		public static final int title=30;
		public static final int sequ=31;
		public static final int open_flag=32;
		public static final int phone_open=33;
		public static final int photo_open=34;
		public static final int activeFlag=35;
		public static final int im_account=36;
		public static final int signature=37;
		public static final int employee_number=38;
		public static final int employee_type=39;
		public static final int create_time=40;
		public static final int modified_time=41;
		public static final int undisturb=42;
		public static final int has_privilege=43;
	}
	/**
	 * Column names in the same order as Enterprise_Member_Field. Several Java names differ in case
	 * from the stored names, such as pinyinNumber for pinyinnumber.
	 */
	public static final class Enterprise_Member_Field_String{
		public static final String member_id="member_id";
		public static final String user_id="user_id";
		public static final String username="username";
		public static final String display_name="display_name";
		public static final String pinyin="pinyin";
		public static final String pinyinNumber="pinyinnumber";
		public static final String jianpin="jianpin";
		public static final String jianpinNumber="jianpinnumber";
		public static final String nickName="nickname";
		public static final String sex="sex";
		public static final String birthday="birthday";
		public static final String photo="photo";
		public static final String description="description";
		public static final String officename="officename";
		public static final String idCard="idcard";
		public static final String mobile="mobile";
		public static final String otherMobile="othermobile";
		public static final String telephoneNumber="telephonenumber";
		public static final String homeTelephone="hometelephone";
		public static final String otherTelephone="othertelephone";
		public static final String facsimileTelephoneNumber="facsimiletelephonenumber";
		public static final String shortCode="shortcode";
		public static final String ipPhone="ipphone";
		public static final String mail="mail";
		public static final String otherMail="othermail";
		public static final String QQ="qq";
		public static final String streetaddress="streetaddress";
		public static final String postalAddress="postaladdress";
		public static final String postalCode="postalcode";
		public static final String managers="manager";
		public static final String title="title";
		public static final String sequ="sequ";
		public static final String open_flag="open_flag";
		public static final String phone_open="phone_open";
		public static final String photo_open="photo_open";
		public static final String activeFlag="active_flag";
		public static final String im_account="im_account";
		public static final String signature="signature";
		public static final String employee_number="employee_number";
		public static final String employee_type="employee_type";
		public static final String create_time="create_time";
		public static final String modified_time="modified_time";
		public static final String undisturb="undisturb";
		public static final String has_privilege="has_privilege";
	}
	/**
	 * Positions 0 to 16 match the column list of the org_group SELECTs. client_show at 17 matches
	 * the table order but none of those SELECTs return it, and in Select_AllGroup position 17
	 * holds pgroup_id instead.
	 */
	public static final class Enterprise_Group_Field{
		public static final int id=0;
		public static final int group_id=1;
		public static final int name=2;
		public static final int pid=3;
		public static final int mail=4;
		public static final int has_privilege=5;
		public static final int pinyin=6;
		public static final int jianpin=7;
		public static final int full_id=8;
		public static final int full_name=9;
		public static final int sequ=10;
		public static final int member_count=11;
		public static final int member_countall=12;
		public static final int new_version=13;
		public static final int update_version=14;
		public static final int delete_version=15;
		public static final int iscount=16;
		public static final int client_show=17;
	}
	/**
	 * One row per sort value, which is the primary key. The three queries below read the rows
	 * keyed 'group', 'member' and 'privilege'.
	 */
	public static final String Create_Org_Global_Timestamp = "CREATE TABLE IF NOT EXISTS org_global_timestamp (sort  text not null,new_version  INTEGER,update_version  INTEGER,delete_version  INTEGER,primary key (sort asc))";
	/**
	 * Returns new, update and delete versions for group data. If no 'group' row exists yet, the
	 * result is empty.
	 */
	public static final String select_group_version="SELECT new_version,update_version,delete_version from org_global_timestamp where sort='group'";
	/**
	 * Same read for the row keyed 'member'.
	 */
	public static final String select_member_version="SELECT new_version,update_version,delete_version from org_global_timestamp where sort='member'";
	/**
	 * Same read for the row keyed 'privilege'.
	 */
	public static final String select_privilege_version="SELECT new_version,update_version,delete_version from org_global_timestamp where sort='privilege'";
}
