/*
 * Creates the messaging tables and their dlg_key index only when they are missing. It also adds
 * the later columns localseq and member_status to tables that lack them, so the method can run
 * again on an existing database without changing data. On creation it seeds t_sequence with row
 * seqtype 1 and value 0, which MsgManager reads as a floor for the local maximum message id. Any
 * step that completes returns true; failures inside DbAccess are not caught here.
 */
package com.welmerex.rtc.service.store.impl;

import com.welmerex.common.components.db.DbAccess;

public class IMDatabaseDDL {
	
	public static boolean initIMDB(DbAccess db)
	{
			if(!db.tableExists("t_inbox")){
				db.execDDL("CREATE TABLE t_inbox("+
						"msgid  LONG NOT NULL PRIMARY KEY, "+
						"msgtype INT NOT NULL, "+
						"dlg_key TEXT NOT NULL, "+
						"sender INT NOT NULL, "+
						"sender_name TEXT NULL, "+
						"receiver INT NOT NULL, "+
						"receiver_name TEXT NULL, "+
						"groupid LONG NOT NULL, "+
						"group_name TEXT NULL, "+
						"time INT NOT NULL, "+
						"state INTEGER DEFAULT 1, "+
						"mime TEXT NULL, "+
						"content TEXT NOT NULL, "+
						"userdata TEXT NULL, "+
						"thumbnailPath TEXT NULL, "+
						"localpath TEXT NULL, "+
						"readed INT NOT NULL);");
				// Dialog queries in MsgManager filter and delete by dlg_key, so this index serves
				// every per-dialog read.
				db.execDDL("CREATE INDEX t_inbox_index1 ON t_inbox(dlg_key);");
			}
			// This check sits outside the creation block, so a t_inbox created before localseq
			// existed gets the column as well as a new one.
			if(!db.isColumnExists("t_inbox", "localseq")){
				db.execDDL(" alter table t_inbox ADD COLUMN localseq  LONG NULL; ");
			}
			
			if(!db.tableExists("t_sequence")){
				db.execDDL("CREATE TABLE t_sequence("+
						"seqtype INT NOT NULL PRIMARY KEY, "+
						"seqvalue LONG NOT NULL);");
				// The seed row is written only when the table is created, so an existing sequence
				// mark is never reset to 0 on later runs.
				db.update("INSERT INTO t_sequence(seqtype,seqvalue)VALUES(?,?);", 1,0L);
			}
			
			if(!db.tableExists("t_recent_dialog")){
				db.execDDL("CREATE TABLE t_recent_dialog("+
				" dlg_key  TEXT NOT NULL PRIMARY KEY,"+
				" dlg_type INT NOT NULL,"+
				" display_order INT NOT NULL,"+
				" iconurl  TEXT NULL,"+
				" peerid   INT NOT NULL,"+
				" groupid  LONG NOT NULL,"+
				" dlg_name TEXT NOT NULL,"+
				" upd_time  INT NOT NULL,"+
				" unreaded INT NOT NULL,"+
				" last_talker INT NOT NULL,"+
				" last_talkername TEXT NOT NULL,"+
				" last_msgtext  TEXT NOT NULL,"+
				" last_readmsgid LONG NULL)");
			}
			if(!db.tableExists("t_group")){
				db.execDDL("CREATE TABLE t_group("+
				" groupid LONG NOT NULL PRIMARY KEY,"+
				" creatorid int NOT NULL,"+
				" groupname TEXT NOT NULL,"+
				" member_ids TEXT NOT NULL,"+
				" last_msgtext TEXT NULL,"+
				" upd_time  INT NOT NULL)");
			}
			// As with localseq, older t_group tables gain member_status here while new ones get it
			// right after creation.
			if(!db.isColumnExists("t_group", "member_status")){
				db.execDDL(" alter table t_group ADD COLUMN member_status  TEXT NULL; ");
			}
			if(!db.tableExists("t_max_msgid")){
				db.execDDL("CREATE TABLE t_max_msgid("+
						" msgid LONG NOT NULL PRIMARY KEY)");
			}
			if(!db.tableExists("t_media")){
				db.execDDL("CREATE TABLE t_media("+
						" fileid  TEXT NOT NULL PRIMARY KEY,"+
						" filename TEXT NULL,"+
						" filesize LONG NOT NULL,"+
						" slices  TEXT NOT NULL,"+
						" updtime INT NOT NULL)");
			}
			if(!db.tableExists("t_document")){
				//cache of file upload/download states.
				db.execDDL("CREATE TABLE t_document("+
						" fileid  TEXT NOT NULL PRIMARY KEY,"+	// file id
						" filename TEXT NULL,"+ //file name.
						" sender_device TEXT NULL,"+ //sender device.
						" filesize LONG NOT NULL,"+ //file size.
						" localfilepath  TEXT  NULL,"+ //local file path.
						" is_upload  INT  NOT NULL,"+ //Is upload or download file.
						" upload_result  INT NOT  NULL,"+ //upload result status.
						" upload_bytes  LONG NOT  NULL,"+ //bytes already uploaded.
						" download_result  INT NOT  NULL,"+ //download result status 
						" download_bytes  LONG NOT  NULL,"+ //bytes already downloaded.
						" update_time INT NOT NULL)"); // last update time of the record.
			}
			return true;
	}
}
