/*
 * Shows the directories and files of an attachment as a tappable list, parsed from an XML file on
 * disk, and lets the user move between directories or open a file preview. init reads the XML path
 * and the current-directory state from the launching Intent, and parseAttachXml fills listAdapter,
 * which ItemAdapter draws. A tap first looks for a cached result in Services.previewmng. If none
 * is found, it sends a ReqPreviewEvt through an HttpManager.DownloadTask that reports back to this
 * activity as its DownloadCallBack. onFinished then opens a viewer activity or swaps in a newly
 * downloaded directory listing, and gcurfilepath and gcuridentifier follow the directory being
 * shown.
 */
package com.welmerex.evvevik;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.evvevik.http.HttpManager;
import com.welmerex.evvevik.http.event.ReqMailEvent;
import com.welmerex.evvevik.http.event.ReqPreviewEvt;
import com.welmerex.evvevik.http.event.RspMailEvent;
import com.welmerex.evvevik.http.event.RspPreviewEvt;
import com.welmerex.evvevik.http.task.DownloadCallBack;
import com.welmerex.evvevik.http.task.UserTask;
import com.welmerex.evvevik.main.Config;
import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.manage.Services;
import com.welmerex.evvevik.store.AccountInfo;
import com.welmerex.evvevik.store.FileInfo;
import com.welmerex.evvevik.store.PreviewInfo;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.AppConstants;
import com.welmerex.evvevik.util.DialogUtil;
import com.welmerex.evvevik.util.KAesUtil;
import com.welmerex.evvevik.util.Log;
import com.welmerex.evvevik.util.Utils;
import com.welmerex.evvevik.xml.XmlNode;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ListItemActivity extends BaseActivity implements DownloadCallBack {

	/**
	 * Path of the XML file whose rows are on screen; it is replaced only after a new file parses
	 * successfully.
	 */
	private String gpath = null;
	private String gmd5 = null;
	/**
	 * Attachment id from the Intent; it goes into every request and names the root listing's cache
	 * file.
	 */
	private String gattchid = null;
	private String gattchname = null;
	/**
	 * Text of the identifier node from the most recently parsed XML; each successful parse
	 * overwrites it.
	 */
	private String gidentifier = null;
	/**
	 * File path of the directory now shown; "first" marks the root level, as in
	 * processAttachByXml.
	 */
	private String gcurfilepath = null;
	private String gcuridentifier = null;
	/**
	 * Rows backing the ListView; after a successful parse, row 0 is always the up row passed to
	 * parseAttachXml.
	 */
	private ArrayList<FileInfo> listAdapter = new ArrayList<FileInfo>(0);
	/**
	 * Copy of the rows taken before a list is cleared, so a failed parse can put the previous rows
	 * back.
	 */
	private ArrayList<FileInfo> listAdapterback = new ArrayList<FileInfo>(0);
	private ListView listView = null;
	private ItemAdapter itemAdapter = null;
	/**
	 * Reused while it has not finished; requests made while it is running are not sent.
	 */
	private HttpManager.DownloadTask download = null;

	/**
	 * Set by onStop when the whole app has left the foreground, and cleared by onRestart after it
	 * shows its alert.
	 */
	private boolean isbackground = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.layout.evvevik_listitem_layout"));
		init();
	}

	private void init(){

		// Resource ids are looked up by name at run time rather than through generated R fields.
		listView = (ListView) findViewById(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.id.listView"));

		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				gpath = bundle.getString("path");
				gmd5 = bundle.getString("md5");
				gattchid = bundle.getString("attchid");
				gattchname = bundle.getString("attchname");

				gcurfilepath = bundle.getString("curfilepath");
				gcuridentifier = bundle.getString("curidentifier");
			}
		}

		// Row 0 of the first listing is labelled "..." with type up; the click handler closes the
		// activity when this row is tapped.
		FileInfo info = new FileInfo();
		info.type = "up";
		info.filename = "...";
		info.extension = "up_fileico";
		// The result is ignored: if the XML fails to load, the list stays empty, without even the
		// up row.
		parseAttachXml(gpath,info);

		itemAdapter = new ItemAdapter(ListItemActivity.this);
		listView.setAdapter(itemAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				FileInfo item = listAdapter.get(position);
				if(item != null){
					// Only the "..." up row closes the activity. An up row labelled 父目录 falls
					// through with an empty reType to processAttachByXml at index 0, which opens
					// the parent directory.
					if(position == 0 && "up".equalsIgnoreCase(item.type)
							&& "...".equalsIgnoreCase(item.filename)){
						ListItemActivity.this.finish();
						return;
					}
					// Files whose preview attribute is "0" are refused with a toast, while
					// directories pass whatever their preview value. Up rows have no preview
					// value, so they pass too.
					if(!"directory".equalsIgnoreCase(item.type) && "0".equals(item.preview) ){
						Toast.makeText(ListItemActivity.this, 
								"此文件不支持预览!", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					// A directory gets "0", a file gets the type Utils.getPreviewType derives from
					// its name, and an up row keeps "".
					String reType = "";
					if("directory".equalsIgnoreCase(item.type)){
						reType = "0";
					}else if("file".equalsIgnoreCase(item.type)){
						reType = Utils.getPreviewType(item.filename);
					}
					// Files go to the viewer path, while directories and up rows both go to the
					// directory-listing path.
					if("file".equalsIgnoreCase(item.type)){
						processAttachByReturntype(item.filename,item.filepath,reType);
					}else{
						processAttachByXml(item.filename, item.filepath,position,reType);	
					}

				}
			}
		});
	}

	/**
	 * Reads the file into a buffer and loads it as XML. On failure it returns false and leaves
	 * listAdapter untouched. It does not clear the list, so callers clear it first. For example,
	 * children identifier, directory, directory, file give four rows: fItem, two folders, then the
	 * file, in document order.
	 */
	private boolean parseAttachXml(String path,FileInfo fItem){
		StringBuffer sb = new StringBuffer();
		Utils.readTxtFile(path, sb);
		boolean isSuc = true;
		XmlNode xmlnode = new XmlNode();
		if(!xmlnode.loadXml(sb.toString())){
			isSuc = false;
		}else{

			listAdapter.add(fItem);
			NodeList nodelist = xmlnode.getChildNodeList();
			if(nodelist != null){
				// A single helper instance reads the attributes of every child node; names other
				// than identifier, directory and file are skipped.
				XmlNode xmlNode = new XmlNode();
				for (int i = 0; i < nodelist.getLength(); i++) {
					Node item = nodelist.item(i);
					if(item != null){
						String name = item.getNodeName();
						if("identifier".equalsIgnoreCase(name)){
							gidentifier = XmlNode.getText(item);
						}else if("directory".equalsIgnoreCase(name)){
							String filename = xmlNode.getAttribute(item, "filename");
							String filepath = xmlNode.getAttribute(item, "filepath");
							String preview = xmlNode.getAttribute(item, "preview");
							FileInfo info = new FileInfo();
							info.type = "directory";
							info.filename = filename;
							info.filepath = filepath;
							info.preview = preview;
							// The extension value chooses the row icon through
							// Utils.getDrawableByMimetype in ItemAdapter.
							info.extension = "folder";
							listAdapter.add(info);
						}else if("file".equalsIgnoreCase(name)){
							String filename = xmlNode.getAttribute(item, "filename");
							String filepath = xmlNode.getAttribute(item, "filepath");
							String preview = xmlNode.getAttribute(item, "preview");
							FileInfo info = new FileInfo();
							info.type = "file";
							info.filename = filename;
							info.filepath = filepath;
							info.preview = preview;
							// A file's icon comes from the extension Utils.getExtension takes from
							// its name.
							info.extension = Utils.getExtension(filename);
							listAdapter.add(info);
						}
					}					
				}
			}
		}

		return isSuc;
	}

	/**
	 * Opens a directory listing from the cache when its file still exists, otherwise asks the
	 * server for it. An index of 0 means the up row was tapped; any other index means a directory
	 * further down was tapped.
	 */
	private void processAttachByXml(String attchname,String filepath,int index,String returntype){

		StringBuffer sb = new StringBuffer();
		// The root listing (filepath "first", null or empty) is cached as gattchid + ".xml", and
		// any other directory as md5(filepath) + ".xml". The lookup key is the md5 of that name,
		// so "/a/b" is looked up as md5(md5("/a/b") + ".xml").
		if("first".equalsIgnoreCase(filepath) || filepath == null || filepath.length() <= 0){
			sb.append(this.gattchid).append(".xml");
		}else{
			sb.append(Utils.md5(filepath)).append(".xml");
		}
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if(info != null){
			File file = new File(info.path);
			if(file != null && file.exists()){
				//先局部缓存
				listAdapterback = (ArrayList<FileInfo>)listAdapter.clone();
				listAdapter.clear();
				FileInfo fItem = new FileInfo();
				fItem.type = "up";
				fItem.extension = "up_fileico";
				// Going up takes the new parent row's target from the cache entry's previous path
				// and identifier. An empty previous path gives a "..." row, which closes the
				// activity when tapped. Going down points the parent row at the directory being
				// left, read before gcurfilepath and gcuridentifier change below.
				if(index == 0){
					fItem.filepath = info.prefilepath;
					fItem.identifier = info.preidentifier;

					if(fItem.filepath != null && fItem.filepath.length() > 0){
						fItem.filename = "父目录";
					}else{
						fItem.filename = "...";
					}
				}else{
					fItem.filename = "父目录";
					fItem.filepath = gcurfilepath;
					fItem.identifier = gcuridentifier;
				}
				// parseAttachXml overwrites gidentifier with the new file's identifier, so the
				// value from before the parse is kept here.
				String temp = gidentifier;

				boolean isSuc = parseAttachXml(info.path, fItem);
				if(isSuc){
					gpath = info.path;

					// After going up, the new current directory is the path and identifier of the
					// old row 0, taken from the backup. When the new parent row has no path, the
					// state resets to "first".
					if(index == 0){
						if(fItem.filepath != null && fItem.filepath.length() > 0){
							FileInfo item0 = listAdapterback.get(0);
							gcurfilepath = item0.filepath;
							gcuridentifier = item0.identifier;
						}else{
							gcurfilepath = "first";
							gcuridentifier = "first";
						}
					}else{
						gcurfilepath = filepath;
						gcuridentifier = temp;
					}
					itemAdapter.notifyDataSetChanged();
				}
				else{
					// The previous rows come back as a fresh copy of the backup.
					listAdapter = (ArrayList<FileInfo>)listAdapterback.clone();
				}
			}else{
				// A cache entry whose file is gone is deleted, and the listing is requested again.
				Services.previewmng.deletePreview(md5);
				if(index == 0){
					// For the up row, the request is built from row 0's own path and identifier
					// together with the cached previous values.
					FileInfo finfo = listAdapter.get(0);
					previewAttachByXml(attchname,finfo.filepath,finfo.identifier,
							info.preidentifier,info.prefilepath,index,returntype);
				}else{
					previewAttachByXml(attchname,filepath,gidentifier,
							gcuridentifier,gcurfilepath,index,returntype);
				}
			}
		}else{
			previewAttachByXml(attchname,filepath,gidentifier,
					gcuridentifier,gcurfilepath,index,returntype);
		}
	}



	/**
	 * Builds the credentials and a directory-listing request and starts the download task. The
	 * password is the account password encrypted by KAesUtil, or empty if no account matches the
	 * stored mail id.
	 */
	private void previewAttachByXml(String attchName,String filepath,String iden,
			String preidentifier,String prefilepath,int pos,String returntype){
		try{
			String version = ActivityUtil.getSoftwareVersion(this);
			String mailid = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			AccountInfo accountinfo = Services.accountMng.getAccountInfoListByAccountId(mailid);
			String pwd = "";
			if(accountinfo != null){
				pwd = KAesUtil.encrypt("AES_KEY_16_BYTES", accountinfo.password);
			}

			Config config = Global.getConfig();
			// With SSO on, the stored token replaces the password and the mail id becomes
			// mailid@eid, for example user plus eid 42 gives user@42.
			if(config != null && config.startsso){
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				pwd = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				mailid = mailid + "@" + eid;
			}

			// The only constructor argument that differs from previewAttachByReturntype is the
			// fifth, "" here and "1" there.
			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, mailid,pwd,gattchid,"","2");
			reqAuth.downloadpath = Utils.getCatchFileMode(this);
			reqAuth.attchName = attchName;
			reqAuth.gidentifier = iden;
			reqAuth.gfilepath = filepath;
			reqAuth.gpreidentifier = preidentifier;
			reqAuth.gprefilepath = prefilepath;
			// onFinished reads preEvt.position to decide how to build the parent row of a listing
			// that arrives.
			reqAuth.position = pos;
			reqAuth.returntype = returntype;

			// A new task is made only when there is none or the last one has finished; a task
			// still running is left alone and this request is dropped.
			if(download == null || download.getStatus() == UserTask.Status.FINISHED){
				download = new HttpManager.DownloadTask(this);
			}
			if(download != null && download.getStatus() != UserTask.Status.RUNNING){
				download.execute(new ReqMailEvent[]{reqAuth});
			}
		}catch(Exception e){
			Log.e("previewAttachByXml_e=" + e.getMessage());;
		}
	}

	/**
	 * Opens a file preview from the cache, or requests it from the server when there is no cache.
	 * Type "1" is cached as md5(filepath) + "_1.png" and type "3" as md5(filepath) + "_1.txt", and
	 * the md5 of that name is the lookup key.
	 */
	private void processAttachByReturntype(String attchname,String filepath,String returntype){
		StringBuffer sb = new StringBuffer();
		if("1".equals(returntype)){
			sb.append(Utils.md5(filepath)).append("_1").append(".png");
		}else if("3".equals(returntype)){
			sb.append(Utils.md5(filepath)).append("_1").append(".txt");
		}
		String md5 = Utils.md5(sb.toString());
		PreviewInfo info = Services.previewmng.getPreviewByMD5(md5);
		if(info != null){
			File file = new File(info.path);
			if(file != null && file.exists()){
				// Both viewers receive the current navigation state along with the cached file
				// path. For a cached file of any other return type, nothing opens.
				if("1".equals(returntype)){
					Intent intent = new Intent(this, ImageViewActivity.class);
					intent.putExtra("path", info.path);
					intent.putExtra("md5", md5);
					intent.putExtra("attchid", this.gattchid);
					intent.putExtra("attchname", attchname);
					intent.putExtra("returntype", "1");
					intent.putExtra("returnfilepath", filepath);
					intent.putExtra("identifier", gidentifier);
					intent.putExtra("curidentifier", gcuridentifier);
					intent.putExtra("curfilepath", gcurfilepath);
					startActivity(intent);
				}else if("3".equals(returntype)){
					Intent intent = new Intent(this, TextViewActivity.class);
					intent.putExtra("path", info.path);
					intent.putExtra("md5", md5);
					intent.putExtra("attchid", this.gattchid);
					intent.putExtra("attchname", attchname);
					intent.putExtra("returntype", "3");
					intent.putExtra("returnfilepath", filepath);
					intent.putExtra("identifier", gidentifier);
					intent.putExtra("curidentifier", gcuridentifier);
					intent.putExtra("curfilepath", gcurfilepath);
					startActivity(intent);
				} 
			}else{
				// The stale entry is deleted before the new request, so the cache holds no record
				// of a missing file.
				Services.previewmng.deletePreview(md5);
				previewAttachByReturntype(attchname,filepath,gidentifier,gcuridentifier,gcurfilepath,returntype);
			}
		}else{
			//向服务器发请求
			previewAttachByReturntype(attchname,filepath,gidentifier,gcuridentifier,gcurfilepath,returntype);
		}
	}

	/**
	 * Same credential and task handling as previewAttachByXml, without a position, since a file
	 * response never rebuilds the list.
	 */
	private void previewAttachByReturntype(String attchName,String filepath,String iden,
			String preidentifier,String prefilepath,String returntype){
		try{
			String version = ActivityUtil.getSoftwareVersion(this);
			String mailid = ActivityUtil.getPreference(this, AppConstants.currentMail, "");
			AccountInfo accountinfo = Services.accountMng.getAccountInfoListByAccountId(mailid);
			String pwd = "";
			if(accountinfo != null){
				pwd = KAesUtil.encrypt("AES_KEY_16_BYTES", accountinfo.password);
			}

			Config config = Global.getConfig();
			if(config != null && config.startsso){
				String token = ActivityUtil.getPreference(this, AppConstants.token, "");
				String eid = ActivityUtil.getPreference(this, AppConstants.eid, "");
				pwd = KAesUtil.encrypt("AES_KEY_16_BYTES", token);
				mailid = mailid + "@" + eid;
			}

			ReqPreviewEvt reqAuth = new ReqPreviewEvt(version, mailid,pwd,gattchid,"1","2");
			reqAuth.downloadpath = Utils.getCatchFileMode(this);
			reqAuth.attchName = attchName;
			reqAuth.gidentifier = iden;
			reqAuth.gfilepath = filepath;
			reqAuth.gpreidentifier = preidentifier;
			reqAuth.gprefilepath = prefilepath;
			reqAuth.returntype = returntype;

			if(download == null || download.getStatus() == UserTask.Status.FINISHED){
				download = new HttpManager.DownloadTask(this);
			}
			if(download != null && download.getStatus() != UserTask.Status.RUNNING){
				download.execute(new ReqMailEvent[]{reqAuth});
			}
		}catch(Exception e){
			Log.e("previewAttachByImage_e=" + e.getMessage());;
		}
	}

	@Override
	public void onCancel() {
	}

	/**
	 * The progress dialog is hidden first, whatever the outcome; only events with command type 207
	 * are handled after that.
	 */
	@Override
	public void onFinished(RspMailEvent event) {
		hideProdialogBar();
		if( event != null){
			int type = event.getCmdType();
			if(type == 207){
				try{
					RspPreviewEvt preEvt = (RspPreviewEvt)event;
					if(preEvt != null){
						//预览异常
						if("1".equalsIgnoreCase(preEvt.pms_exception)){
							if(preEvt.isValidResult()){
								String code = preEvt.getResultCode();
								if(code != null && code.endsWith("0001")){
									Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(
													getApplicationContext(), "R.string.evvevik_receive_reqerror")), ListItemActivity.this);
								}else if(code != null && code.endsWith("0002")){
									Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(
											getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(
													getApplicationContext(), "R.string.evvevik_receive_preattchfailed")), ListItemActivity.this);
								}
							}else{

								if(preEvt != null){
									if(preEvt.detail != null && preEvt.detail.length() > 0){
										Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_tip")), preEvt.detail, ListItemActivity.this);
									}
								}
							}
						}else{
							String path = preEvt.getPath();
							String md5 = preEvt.md5_;
							String attchid = preEvt.attchid_;
							String attchname = preEvt.attchname_;
							Log.e("path = " +path);
							Log.e("md5 = " +md5);

							String htmluri = preEvt.htmluri;
							String totalpage = preEvt.totalpage;

							int position = preEvt.position;
							String returntype = preEvt.returntype_;

							// A non-empty htmluri comes first and opens HtmlViewActivity, whatever
							// the path or type.
							if(htmluri != null && htmluri.trim().length() > 0){
								Intent intent = new Intent(ListItemActivity.this, HtmlViewActivity.class);
								intent.putExtra("htmluri", htmluri);
								intent.putExtra("totalpage", totalpage);
								intent.putExtra("attchid", attchid);
								intent.putExtra("attchname", attchname);
								startActivity(intent);
							}else if(path != null && path.length() > 0){
								// A path of "stop" opens nothing and shows no alert.
								if(!"stop".equalsIgnoreCase(path)){
									String pretype = preEvt.type_;
									// Type "1" opens the image viewer without navigation extras.
									// Type "2" is routed by returntype, and any returntype other
									// than "1" or "3" is treated as a directory listing.
									if("1".equals(pretype)){
										Intent intent = new Intent(ListItemActivity.this, ImageViewActivity.class);
										intent.putExtra("path", path);
										intent.putExtra("md5", md5);
										intent.putExtra("attchid", attchid);
										intent.putExtra("attchname", attchname);
										startActivity(intent);
									}else if("2".equals(pretype)){
										if("1".equals(returntype)){
											Intent intent = new Intent(ListItemActivity.this, ImageViewActivity.class);
											intent.putExtra("path", path);
											intent.putExtra("md5", md5);
											intent.putExtra("attchid", this.gattchid);
											intent.putExtra("attchname", attchname);
											intent.putExtra("returntype", returntype);
											intent.putExtra("returnfilepath", preEvt.filepath_);
											intent.putExtra("identifier", preEvt.identifier_);
											intent.putExtra("curidentifier", preEvt.preidentifier_);
											intent.putExtra("curfilepath", preEvt.prefilepath_);
											startActivity(intent);
										}else if("3".equals(returntype)){
											Intent intent = new Intent(ListItemActivity.this, TextViewActivity.class);
											intent.putExtra("path", path);
											intent.putExtra("md5", md5);
											intent.putExtra("attchid", attchid);
											intent.putExtra("attchname", attchname);
											intent.putExtra("returntype", returntype);
											intent.putExtra("returnfilepath", preEvt.filepath_);
											intent.putExtra("identifier", preEvt.identifier_);
											intent.putExtra("curidentifier", preEvt.preidentifier_);
											intent.putExtra("curfilepath", preEvt.prefilepath_);
											startActivity(intent);
										}else{
											//先局部缓存
											listAdapterback = (ArrayList<FileInfo>)listAdapter.clone();
											listAdapter.clear();
											FileInfo fItem = new FileInfo();
											fItem.type = "up";
											fItem.extension = "up_fileico";
											// This mirrors processAttachByXml, but takes the
											// parent row from the response's fields instead of a
											// cache entry.
											if(position == 0){
												//If filepath is "first" or empty
												if("first".equals(preEvt.filepath_) 
														|| preEvt.filepath_ == null
														|| preEvt.filepath_.length() <= 0){
													fItem.filename = "...";
													fItem.filepath = "";
													fItem.identifier = "";
												}else{
													fItem.filename = "父目录";
													fItem.filepath = preEvt.prefilepath_;
													fItem.identifier = preEvt.preidentifier_;
												}
											}else{

												// A previous path of "first" is kept as the parent
												// row's path. Tapping that row later sends "first"
												// to processAttachByXml, which maps it to the root's
												// cache name, gattchid + ".xml".
												if("first".equalsIgnoreCase(preEvt.prefilepath_)){
													fItem.filename = "父目录";
													fItem.filepath = preEvt.prefilepath_;
													fItem.identifier = preEvt.preidentifier_;
												}else if(preEvt.prefilepath_ != null && preEvt.prefilepath_.length() > 0){
													fItem.filename = "父目录";
													fItem.filepath = preEvt.prefilepath_;
													fItem.identifier = preEvt.preidentifier_;
												}else{
													fItem.filename = "...";
													fItem.filepath = "";
													fItem.identifier = "";
												}
											}
											boolean isSuc = parseAttachXml(path,fItem);
											if(isSuc){
												gpath = path;
												// Going up to the root resets the current directory
												// to "first"; every other case adopts the response's
												// path and identifier.
												if(position == 0){
													if("first".equals(preEvt.filepath_) 
															|| preEvt.filepath_ == null
															|| preEvt.filepath_.length() <= 0){
														gcurfilepath = "first";
														gcuridentifier = "first";
													}else{
														gcurfilepath = preEvt.filepath_;
														gcuridentifier = preEvt.identifier_;
													}
												}else{
													gcurfilepath = preEvt.filepath_;
													gcuridentifier = preEvt.identifier_;
												}
												itemAdapter.notifyDataSetChanged();
											}else{
												listAdapter = (ArrayList<FileInfo>)listAdapterback.clone();
											}
										}
									}else if("3".equals(pretype)){
										Log.i("");
									}
								}
							}else{
								// A response with neither an htmluri nor a path shows the
								// preview-failed alert.
								Utils.showAlert(getString(ActivityUtil.getResourcesIdentifier(
										getApplicationContext(), "R.string.evvevik_tip")), getString(ActivityUtil.getResourcesIdentifier(
												getApplicationContext(), "R.string.evvevik_receive_preattchfailed")), ListItemActivity.this);
							}
						}
					}
				}catch(Exception e){
					e.getMessage();
				}
			}
		}
	}

	/**
	 * Called when the download task starts; it shows the progress dialog with the connecting
	 * message and a cancel label.
	 */
	@Override
	public void onInit() {
		initProgress("", "", "");
		String srcmsg = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_connect"));
		String buttonmsg = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_cancelconnect"));
		showProdialogBar(srcmsg,"",buttonmsg);

	}

	@Override
	public void onTotalProgress(int total) {
	}

	/**
	 * Each progress update relabels the dialog; for example, a percent of 45 is shown as "45%".
	 */
	@Override
	public void onUpdateProgress(int percent) {
		Log.e("percent=" + percent);
		String srcmsg = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_receive"));
		String progress = String.valueOf(percent) + "%";
		String buttonmsg = getString(ActivityUtil.getResourcesIdentifier(
				getApplicationContext(), "R.string.evvevik_mail_cancelreceive"));
		setProgressValue(srcmsg,progress,buttonmsg,null,null);
	}

	@Override
	public void onFinished(String result) {
	}



	/**
	 * Shows the offline login alert once after the app comes back from the background; its button
	 * listener does nothing.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		if(isbackground){
			isbackground = false;
			DialogUtil.showofflineLoginAlert(ListItemActivity.this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}, 3);
		}
	}


	@Override
	protected void onStop() {

		// The foreground check runs before super.onStop, so isbackground is set only when the
		// whole app has left the foreground, not just this screen.
		if (!ActivityUtil.isAppOnForeground(ListItemActivity.this)) {
			isbackground = true;
		}
		super.onStop();
	}

	/**
	 * Holds the icon and name views of one row and is stored as the row view's tag.
	 */
	class ViewItem{
		ImageView iconname = null;
		TextView textname = null;
	}

	/**
	 * Reads the listAdapter field on every call, so a list assigned to that field is seen the next
	 * time the ListView asks for a count or a row.
	 */
	private class ItemAdapter extends BaseAdapter{    
		private LayoutInflater inflater = null; 
		private Context context = null;
		public ItemAdapter(Context con){
			context = con;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public int getCount() {
			return listAdapter.size();
		}
		public Object getItem(int position) {
			return listAdapter.get(position);
		}
		/**
		 * The row's position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent){
			ViewItem viewItem = null;
			// a new row view is always inflated
			if(true){
				viewItem = new ViewItem();
				convertView = inflater.inflate(
						ActivityUtil.getResourcesIdentifier(getApplicationContext(),
								"R.layout.evvevik_filelist_item_high"), null);

				viewItem.iconname = (ImageView)convertView.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.id.icon_high"));
				viewItem.textname = (TextView)convertView.findViewById(ActivityUtil.getResourcesIdentifier(getApplicationContext(),
						"R.id.text_high"));
				convertView.setTag(viewItem);
			}else{
				viewItem = (ViewItem)convertView.getTag();	
			}
			// The icon is chosen by the row's extension value: "up_fileico", "folder" or a file
			// extension. When no drawable is found, the layout's own image stays in place.
			FileInfo info = listAdapter.get(position);
			if(info != null){
				//更改数据
				Drawable dr = Utils.getDrawableByMimetype(ListItemActivity.this, info.extension);
				if(dr != null){
					viewItem.iconname.setImageDrawable(dr);
				}
				viewItem.textname.setText(info.filename);
				viewItem.textname.setTextColor(Color.BLACK);
			}
			return convertView;
		}   
	}
}
