/*
 * Manages preview cache rows keyed by md5, each pointing at a preview file on disk. Reads and
 * writes go through the shared Database, and columns are read by position: index 2 is the file
 * path and index 5 is the md5. Trimming deletes the file first and removes the row only when
 * FileUtil reports that the file was deleted.
 */
package com.welmerex.evvevik.manage;

import com.welmerex.evvevik.store.Database;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.util.FileUtil;

import java.util.List;

public class PreviewMng {

	/**
	 * Row count at which deletePreViewByCount starts trimming.
	 */
	private int preTotalCount=100;
	/**
	 * With a limit of 100, trimming keeps positions 0 to 74 of the newest-first list and targets
	 * every row after them.
	 */
	private int preDeleteCount=25;
	PreviewMng(){
		
	}
	
	/**
	 * Maps the first matching row column by column, or returns null when the query yields null or
	 * no rows.
	 */
	public PreviewInfo getPreviewByMD5(String md5){
		Database db = Database.getDatabase();
		List<String[]> list = db.querys("SELECT * FROM PreviewCaches WHERE md5=? ;", new String[]{md5},0);
		if(list==null){
			return null;
		}
		PreviewInfo info = null;
		for(String[] infos : list){
			info = new PreviewInfo();
			info.pagenum = infos[0];
			info.pagetotalnum = infos[1];
			info.path = infos[2];
			info.previewfilename = infos[3];
			info.updatetime = infos[4];
			info.md5 = infos[5];
			info.prefilepath = infos[6];
			info.preidentifier = infos[7];
			return info;
		}
		return info;
	}
	
	public int addPreview(PreviewInfo info){
		Database db = Database.getDatabase();
		//执行删除操作
		db.update("delete FROM PreviewCaches WHERE md5=? ;",new String[]{info.md5});
		// The delete just before this keeps one row per md5, so adding the same md5 again replaces
		// the old row.
		return db.update("INSERT INTO PreviewCaches(pagenum,pagetotalnum,path,previewfilename,updatetime,md5,dirpath,identifier) VALUES(?,?,?,?,?,?,?,?);",
				new Object[]{info.pagenum,info.pagetotalnum,info.path,info.previewfilename,info.updatetime,
					info.md5,info.prefilepath,info.preidentifier});
	}
	
	public void deletePreview(String md5){
		Database db = Database.getDatabase();
		db.update("delete from PreviewCaches where md5=?  ;", new Object[]{md5});
	}
	
	public void deletePreview(){
		Database db = Database.getDatabase();
		// Clears every row but leaves the preview files on disk.
		db.update("delete from PreviewCaches ;", null);
	}

	public int getPreViewCount() {
		Database db = Database.getDatabase();
		return db.queryCount("select count(*) from PreviewCaches;");
	}
	
	public void deletePreViewByCount(){
		try{
			Database db = Database.getDatabase();
			int totalcount = db.queryCount("SELECT count(*) FROM PreviewCaches;");
			if(totalcount>=preTotalCount){
				List<String[]> list = db.querys("SELECT * FROM PreviewCaches ORDER BY updatetime DESC;", null, 0);
				int count = 0;
				if(list!=null){
					count= list.size();
				}
				// With 100 rows, i runs from 99 down to 75, which is 25 rows, the oldest by
				// updatetime; with 120 rows it runs from 119 down to 75, which is 45 rows.
				for(int i=(count-1);i>=preTotalCount-preDeleteCount;i--){
					String[] infos = list.get(i);
					if(infos!=null){
						boolean isDelete = FileUtil.DeleteFile(infos[2]);
						// A row stays when its file could not be deleted, so it is tried again on
						// the next pass.
						if(isDelete){
							deletePreview(infos[5]);
						}
					}
				}
			}
		}
		catch(Exception e){
			// Any exception ends the pass and is not rethrown.
			e.getMessage();
		}
		
	}
	
	/**
	 * Same loop as deletePreViewByCount, but it runs down to index 0 without the count check, so
	 * it targets every row.
	 */
	public void deletePreView(){
		try{
			Database db = Database.getDatabase();
			List<String[]> list = db.querys("SELECT * FROM PreviewCaches ORDER BY updatetime DESC;", null, 0);
			int count = 0;
			if(list!=null){
				count= list.size();
			}
			for(int i=(count-1);i>=0;i--){
				String[] infos = list.get(i);
				if(infos!=null){
					boolean isDelete = FileUtil.DeleteFile(infos[2]);
					if(isDelete){
						deletePreview(infos[5]);
					}
				}
			}
		}
		catch(Exception e){
			e.getMessage();
		}
		
	}
	
}
