/*
 * Parses the folder-tree reply into the root folder's id and name plus a map from each parent
 * folder id to the folders directly under it. init lets the base class read the response and, on
 * success, reads folderrootid, folderrootname and the "folderlist" array. Each read has its own
 * try, so one missing field does not block the others. Every parsed folder gets this object's
 * type, which defaults to the enterprise file type and must be changed with setType before init.
 */
package com.welmerex.exmobi.mcm.event;

import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据某个具体的文件夹列表ID，查找所有文件夹下的子文件夹列表。
 *
 */
public class GetFolderListRsp extends BaseJsonResponseMsg {

	private String folderrootid;
	
	private String folderrootname;
	private String type = DocumentList.FILE_TYPE.ENTERPRISE.getValue();
	/**
	 * Keys are parent folder ids, and each list keeps its children in the order they appear in the
	 * reply.
	 */
	private HashMap<String,ArrayList<FolderList>> fMap = new HashMap<String,ArrayList<FolderList>>();
	
	public GetFolderListRsp() {
		super();
		setMsgno(CMD_GetFolderlist);
	}
	
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void init(HttpResponse httpresponse) {
		super.init(httpresponse);
		
		if (isOK()) {
				try {
					folderrootid = jso.getString("folderrootid");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				try {
					folderrootname = jso.getString("folderrootname");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
				try {
					if (!jso.isNull("folderlist")) {
						toParseFileFolder();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
		} 
	}
	

	private void toParseFileFolder() throws JSONException {
		JSONArray fileinfos = jso.getJSONArray("folderlist");
		
		for (int j = 0; j < fileinfos.length(); j++) {
			JSONObject fileinfo = fileinfos.getJSONObject(j);
			if (fileinfo != null) {
				FolderList fileFolder = FolderList.toParseFileFolder(fileinfo);
				// When the parser returns null, the entry is skipped rather than stored.
				if (fileFolder != null) {
					fileFolder.setType(type);
					addToMap(fileFolder);
				}
			}
		}
		
	}

	// 按父文件夹ID分组
	private void addToMap(FolderList folder) {
		
		// Example: folders A and B with parent "10" and C with parent "20" give
		// {"10":[A,B],"20":[C]}. A null parent id becomes a null key, which HashMap accepts.
		ArrayList<FolderList> arrayList = fMap.get(folder.getFolderparentid());
		if(arrayList == null) {
			ArrayList<FolderList> flist = new  ArrayList<FolderList>();
			flist.add(folder);
			fMap.put(folder.getFolderparentid(),flist);
		}else {
			arrayList.add(folder);
		}
	}

	public HashMap<String, ArrayList<FolderList>> getfMap() {
		return fMap;
	}

	/**
	 * Stays null if the reply failed or getString threw because the field was missing.
	 */
	public String getFolderrootid() {
		return folderrootid;
	}

	public String getFolderrootname() {
		return folderrootname;
	}

	
	
}
