/*
 * Shows the folders and files behind a document share link (type "4", with the link's share id and
 * password), lets the user browse its subfolders and select documents to download or forward.
 * Network work runs through handler messages: an encryption key request (retried on failure) comes
 * before any list request, a list request is sent for the current folderid, and URL requests fetch
 * download or preview addresses. The flist breadcrumb stack holds the current path; pushing,
 * popping or truncating it changes folderid and then refreshes the list. A multi-file download is
 * a chain: sDatas holds the selected items, one is popped per URL request, and each reply starts
 * the next.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.receiver.DocDownloadedBroadCastReceiver;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.GlobalSet;
import com.welmerex.exmobi.mam.sdk.net.event.DataAuthEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.rsp.DataAuthRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DirListAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.EnterpriseFileShareAdapter;
import com.welmerex.exmobi.mam.ui.widget.XListView;
import com.welmerex.exmobi.mam.ui.widget.XListView.IXListViewListener;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.exmobi.mcm.event.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.exmobi.mcm.event.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.exmobi.mcm.event.GetDocumentListEvent;
import com.welmerex.exmobi.mcm.event.GetDocumentListRsp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class EnterpriseDocShareActivity extends BaseActivity {
	private static final String TAG = EnterpriseDocShareActivity.class
			.getSimpleName();
	/**
	 * Type code sent with the root folder, every list request and every URL request.
	 */
	public static final String TYPE_SHARE = "4";
	/**
	 * Resolved once, when the class loads, through ResManager rather than the activity's
	 * resources.
	 */
	private static final String TOAST_TIP = ResManager.getInstance().getString(
			ResManager.getInstance().getResourcesIdentifier(
					"R.string.exmobi_mam_sdk_doc_enterprise_select_toast"));
	protected EnterpriseFileShareAdapter adapter;
	protected XListView mobark_doc_list;
	protected boolean isShowTopDirBar = true;
	protected boolean isDoBackPress = true;
	public boolean isShowBottomBar = true;
	private TextView mobark_download_btn, mobark_zc_btn;
	/**
	 * Share link id, passed to the adapter, to list requests and to forwarding.
	 */
	private String shareid; // 微盘分享链接id
	private String passwd; // 微盘分享链接密码

	public static final String TYPE_STRING = "type";
	public static final String INTENT_DATA_SHAREID = "data_shareid";
	public static final String INTENT_DATA_PWD = "data_pwd";
	public static final String INTENT_DATA = "data";
	public static final String INTENT_DATA_NEEDREFRESH = "data_needrefresh";
	/**
	 * Folder whose contents are listed; "-1" is the root pushed by initFlist.
	 */
	private String folderid = "-1";
	/**
	 * Set when a list request is sent and cleared when its reply arrives; pull refreshes are
	 * ignored while it is set.
	 */
	boolean isRequestActive = false;
	/**
	 * Folder id at the time the pending list request was sent, compared with folderid when the
	 * reply comes back.
	 */
	private String requestFolderid;
	/**
	 * Tells the key reply whether a pull refresh asked for the key (send a list request) or
	 * onCreate did (show intent data).
	 */
	private boolean isKeyForRefresh = false;
	boolean isBatch = false;
	private static final int GET_TOKEN_MSG = 4096;
	private static final int GETENTERPRISEFILELIST_MSGNO = 4004;
	private static final int GETURL_MSGNO = 4006;
	/**
	 * Key request retries after the first failure, so at most three key requests are sent in one
	 * round.
	 */
	private static final int TIMES_LIMIT = 2;

	private String fromName;// 分享人名称

	/**
	 * The adapter used here must already exist; it is created in findAllButton.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromName = this.getIntent().getStringExtra("share_from_name");
		setTitle(fromName
				+ getResources().getString(
						ResManager.getInstance().getResourcesIdentifier(
								"R.string.exmobi_mam_sdk_doc_share_sharedby")));
		shareid = this.getIntent().getStringExtra(INTENT_DATA_SHAREID);
		passwd = this.getIntent().getStringExtra(INTENT_DATA_PWD);
		initFlist();
		adapter.setShareid(shareid);
		adapter.setPasswd(passwd);
		// Without a key nothing is listed yet; the key reply later calls doRefreshList.
		if (StringUtils.isEmpty(GlobalSet.encrykey)) {
			// Resets the retry counter so this round gets its full number of retries.
			time = 0;
			showProgressBar();
			getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
		} else {
			doRefreshList();
		}
		regReceiver();
	}

	/**
	 * Shows the list passed in the intent under INTENT_DATA, if it is an ArrayList, and starts a
	 * pull refresh when INTENT_DATA_NEEDREFRESH is true; with neither extra the list stays empty.
	 */
	private void doRefreshList() {
		Serializable seria = this.getIntent().getSerializableExtra(INTENT_DATA);
		if (seria instanceof ArrayList) {
			ArrayList<Object> list = (ArrayList<Object>) seria;
			adapter.setData(list);
			adapter.notifyDataSetChanged();
			refreshDirLayout();
		}
		boolean needRefresh = this.getIntent().getBooleanExtra(
				INTENT_DATA_NEEDREFRESH, false);
		if (needRefresh) {
			mobark_doc_list.beginRefesh();
		}
	}

	private DocDownloadedBroadCastReceiver docReceiver;

	/**
	 * Registered here and unregistered in onDestroy; the receiver is given this activity.
	 */
	private void regReceiver() {
		docReceiver = new DocDownloadedBroadCastReceiver();
		docReceiver.setActivity(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("doc_downloaded_bcr_action");
		registerReceiver(docReceiver, intentFilter);
	}

	/**
	 * Pushes the root entry (folderid "-1", type "4") as the first breadcrumb; back navigation
	 * never pops below this one entry.
	 */
	private void initFlist() {
		FolderList fl = new FolderList();
		fl.setFolderid(folderid);
		fl.setType(TYPE_SHARE);
		fl.setFoldername(getResources().getString(
				ResManager.getInstance().getResourcesIdentifier(
						"R.string.exmobi_mam_sdk_doc_share_share_doc")));
		flist.add(fl);
	}

	/**
	 * Returns without redrawing when the adapter is missing or in checkbox mode, so a redraw can't
	 * run while the user is selecting items.
	 */
	public void refreshAdapter() {
		if (adapter == null || adapter.isShowCheckbox()) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Looks up the views by resource name; the folder dropdown, its backdrop and the breadcrumb
	 * bar may be missing from the layout, which is why later code checks them for null.
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();
		this.showLeftBtnLayout();
		mobark_docdir_list_layout = this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_docdir_list_layout"));
		mobark_filelist_dir = (TextView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_filelist_dir"));
		mobark_docdir_other_layout = this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_docdir_other_layout"));
		mobark_docdir_list = (ListView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_docdir_list"));
		if (mobark_docdir_list != null) {
			dirListAdapter = new DirListAdapter(this);
			mobark_docdir_list.setAdapter(dirListAdapter);
		}
		mobark_doc_list = (XListView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_doc_list"));
		// Load-more is off; onLoadMore only ends the footer state.
		mobark_doc_list.setPullLoadEnable(false);
		adapter = new EnterpriseFileShareAdapter(this);
		mobark_doc_list.setAdapter(adapter);
		mobark_activity_doc_bottombar_layout = this
				.findViewById(ResManager.getInstance()
						.getResourcesIdentifier(
								"R.id.exmobi_mam_sdk_activity_doc_bottombar_layout"));
		mobark_download_btn = (TextView) this.findViewById(ResManager
				.getInstance().getResourcesIdentifier(
						"R.id.exmobi_mam_sdk_download_btn"));
		mobark_zc_btn = (TextView) this.findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_zc_btn"));
	}

	@Override
	public void initButtonCallBack() {
		backImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		if (mobark_filelist_dir != null) {
			mobark_filelist_dir.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					// A visible right title means selection mode (set by showCancelBtn), and the
					// dropdown stays closed then.
					if (mobark_righttitle.getVisibility() == View.VISIBLE) {
						return;
					}
					if (isDocDirListViewShow()) {
						showDocDirList(View.GONE);
					} else {
						showDocDirList(View.VISIBLE);
						// The dropdown is filled from the current breadcrumb stack each time it
						// opens.
						dirListAdapter.setDatas(flist);
					}
				}
			});
		}
		mobark_doc_list.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				// Drops the pull while a list request is in flight or a key or URL request shows
				// the progress bar.
				if (isRequestActive || isProgressBarShown()) {
					return;
				}
				mobark_doc_list.setPullLoadEnable(false);
				// A missing key is fetched first; isKeyForRefresh makes the key reply send the
				// list request.
				if (StringUtils.isEmpty(GlobalSet.encrykey)) {
					isKeyForRefresh = true;
					time = 0;
					showProgressBar();
					getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
				} else {
					getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
				}
			}

			@Override
			public void onLoadMore() {
				mobark_doc_list.onLoadMoreComplete();
			}
		});
		if (mobark_docdir_other_layout != null) {
			mobark_docdir_other_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (isDocDirListViewShow()) {
						showDocDirList(View.GONE);
					}
					// Tapping the backdrop closes the dropdown and resets both the backdrop and
					// the top background.
					changeBottomVis(View.GONE);
					changeTopBg(View.GONE);
				}
			});
		}
		if (mobark_docdir_list != null) {
			mobark_docdir_list
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Object object = parent
									.getItemAtPosition(position);
							if (object instanceof FolderList) {
								FolderList fl = (FolderList) object;
								// Jumping to an ancestor truncates the stack, e.g. [root, A, B]
								// and tapping A (index 1) removes entries until size is 2, giving
								// [root, A] and folderid A; tapping the last entry only closes the
								// dropdown.
								int indexOf = flist.indexOf(((FolderList) fl));
								if (indexOf != -1) {
									int lastIndex = flist.size() - 1;
									if (indexOf < lastIndex) {
										while (flist.size() > indexOf + 1) {
											flist.remove(indexOf + 1);
										}
										folderid = fl.getFolderid();
										setTitle(fl.getFoldername());
										refreshFolderList();
									}
								}
							}
							showDocDirList(View.GONE);
							refreshDirLayout();
						}
					});
		}
		initBottomBarListener();
	}

	/**
	 * selectedDatas is the live checkbox selection; sDatas is a copy used as the download queue
	 * and survives doCancel.
	 */
	private ArrayList<Object> selectedDatas = new ArrayList<Object>();
	private ArrayList<Object> sDatas = new ArrayList<Object>();

	/**
	 * Pops from the end of sDatas, skipping items that are not DocumentList by recursing; it
	 * returns null on an empty queue or when the popped entry is null.
	 */
	private DocumentList getSelectedDatasLast() {
		DocumentList doc = null;
		if (sDatas == null || sDatas.size() == 0) {
		} else {
			Object value = sDatas.remove(sDatas.size() - 1);
			if (value != null) {
				if (value instanceof DocumentList) {
					doc = (DocumentList) value;
				} else {
					doc = getSelectedDatasLast();
				}
			}
		}
		return doc;
	}

	private void initBottomBarListener() {
		if (mobark_download_btn != null) {
			mobark_download_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedDatas == null || selectedDatas.size() == 0) {
						showToast(ResManager.getInstance().getString(ResManager.getInstance()
								.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_select_doconly")));
					} else {
						// Copies the selection into the queue before doCancel clears selectedDatas
						// below, so the chain of downloads can keep running.
						sDatas.clear();
						sDatas.addAll(selectedDatas);
						// When every selected document is already stored, only a toast is shown
						// and no request is sent.
						boolean isDownloadDocsAllExist = DocBiz.isDownloadDocsAllExist(
								sDatas, getApplication());
						if (isDownloadDocsAllExist) {
							showToast(ResManager.getInstance().getString(ResManager.getInstance()
									.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_downloaded_before")));
						} else {
							String strEx = "";
							// The start toast names the last document and adds a suffix when more
							// than one item was selected.
							if (selectedDatas.size() > 1) {
								strEx = ResManager.getInstance().getString(
										ResManager.getInstance().getResourcesIdentifier(
												"R.string.exmobi_mam_sdk_dpc_enterprise_doc_etc"));
							}
							// Only the first document is requested here; each URL reply pops and
							// requests the next.
							DocumentList doc = getSelectedDatasLast();
							showToast(ResManager.getInstance().getString(ResManager.getInstance()
									.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_download_start"))
									+ doc.getDocumentname() + strEx);
							doUrlOp(doc, doc.getDocumentid(), true);
						}
						doCancel();
					}
				}
			});
		}
		if (mobark_zc_btn != null) {
			mobark_zc_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedDatas == null || selectedDatas.size() == 0) {
						showToast(TOAST_TIP);
					} else {
						// Forwarding gets the share id, password and live selection.
						DocBiz.doForwardUploadBiz(EnterpriseDocShareActivity.this, shareid, passwd, selectedDatas);
					}
				}
			});
		}
	}

	/**
	 * Clears the old folder's items before the pull refresh loads the folder in folderid.
	 */
	private void refreshFolderList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		mobark_doc_list.beginRefesh();
	}

	/**
	 * Enters selection mode: the right title becomes a cancel label that leaves it through
	 * doCancel.
	 */
	public void showCancelBtn() {
		this.showRightTxt(ResManager.getInstance().getString(
				ResManager.getInstance().getResourcesIdentifier(
						"R.string.exmobi_mam_sdk_item_cancel")));
		mobark_img_num.setVisibility(View.GONE);
		hideRightBtnLayout();
		mobark_righttitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				doCancel();
			}
		});
	}

	/**
	 * Leaves selection mode: clears the selection, hides the cancel label and the checkboxes, and
	 * hides the bottom bar.
	 */
	private void doCancel() {
		selectedDatas.clear();
		hideRightTxt();
		adapter.setShowCheckbox(false);
		adapter.notifyDataSetChanged();
		showBottomBar(View.GONE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (docReceiver != null) {
			unregisterReceiver(docReceiver);
		}
	}

	/**
	 * Opening a subfolder pushes it on the breadcrumb stack and reloads the list for its id.
	 */
	public void doFolderClick(FolderList f) {
		folderid = f.getFolderid();
		flist.add(f);
		setTitle(f.getFoldername());
		refreshFolderList();
	}

	/**
	 * When shown, the download icon is reset to the enabled drawable and the count badge is
	 * hidden.
	 */
	public void showBottomBar(int visibity) {
		if (visibity == View.VISIBLE) {
			mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_selector")),
					null, null);
			mobark_img_num.setVisibility(View.GONE);
		}
		mobark_activity_doc_bottombar_layout.setVisibility(visibity);
	}

	/**
	 * The backdrop and top background follow the dropdown's visibility.
	 */
	private void showDocDirList(int visibity) {
		if (mobark_docdir_list != null) {
			mobark_docdir_list.setVisibility(visibity);
		}
		mobark_docdir_other_layout.setVisibility(visibity);
		changeTopBg(visibity);
	}

	private void changeBottomVis(int visibity) {
		mobark_docdir_other_layout.setVisibility(visibity);
	}

	/**
	 * Half transparent while the dropdown is open, transparent otherwise.
	 */
	private void changeTopBg(int visibity) {
		if (visibity == View.VISIBLE) {
			mobark_docdir_list_layout
					.setBackgroundColor(getResources()
							.getColor(
									ResManager
											.getInstance()
											.getResourcesIdentifier(
													"R.color.exmobi_mam_sdk_color_half_transparent")));
		} else {
			mobark_docdir_list_layout
					.setBackgroundColor(getResources()
							.getColor(
									ResManager
											.getInstance()
											.getResourcesIdentifier(
													"R.color.exmobi_mam_sdk_transparent")));
		}
	}

	private boolean isDocDirListViewShow() {
		if (mobark_docdir_list != null) {
			int visibility = mobark_docdir_list.getVisibility();
			if (visibility == View.VISIBLE) {
				return true;
			}
		}
		return false;
	}

	private TextView mobark_filelist_dir;
	private View mobark_docdir_list_layout, mobark_docdir_other_layout,
			mobark_activity_doc_bottombar_layout;

	private ListView mobark_docdir_list;

	private DirListAdapter dirListAdapter;

	/**
	 * Count of key retries in the current round; compared with TIMES_LIMIT.
	 */
	int time = 0;

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case GET_TOKEN_MSG:
			DataAuthEvent req = new DataAuthEvent();
			DataAuthRsp rsp = new DataAuthRsp();
			sendHttpMsg(req, rsp);
			break;
		// Only replies carrying a DataAuthRsp are handled; others are ignored.
		case ResponseMsg.Command_Emp_DataAuth:// 获取密钥返回
			if (msg.obj instanceof DataAuthRsp) {
				hideProgressBar();
				DataAuthRsp resp = (DataAuthRsp) msg.obj;
				if (resp.isOK()) {
					// The key is only a precondition here; the list itself comes from
					// doRefreshList, or from a list request when a pull asked for the key.
					if (isKeyForRefresh) {
						isKeyForRefresh = false;
						getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
					} else {
						doRefreshList();
					}
				} else {
					// Retries count up from 0: failures with time 0 and 1 retry, the third failure
					// (time 2) ends the pull and shows the key error toast.
					if (time < TIMES_LIMIT) {
						time++;
						getmHandler().sendEmptyMessage(GET_TOKEN_MSG);
					} else {
						hideProgressBar();
						mobark_doc_list.onRefreshComplete();
						showToast(ResManager.getInstance().getString(ResManager.getInstance()
								.getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_share_key_failed")));
					}
				}
			}
			break;
		case GETENTERPRISEFILELIST_MSGNO:// 获取企业文件
			// The folder id is recorded so the reply can tell whether the user moved to another
			// folder meanwhile.
			isRequestActive = true;
			requestFolderid = folderid;
			GetDocumentListEvent listReq = new GetDocumentListEvent();
			listReq.setShareid(shareid); // 分享连接id
			listReq.setPasswd(passwd); // 链接密码
			listReq.type = TYPE_SHARE;
			listReq.folderid = folderid;
			GetDocumentListRsp listRsp = new GetDocumentListRsp();
			listRsp.setType(TYPE_SHARE);
			sendHttpMsg(listReq, listRsp);
			break;
		case ResponseMsg.CMD_GetDocumentlist:// 文件列表返回
			isRequestActive = false;
			// A reply for a folder the user has left is dropped and the current folder is
			// requested, since pulls made while this request was pending were ignored.
			if (!TextUtils.equals(folderid, requestFolderid)) {
				getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
				break;
			}
			if (msg.obj instanceof GetDocumentListRsp) {
				GetDocumentListRsp r = (GetDocumentListRsp) msg.obj;
				if (r.isOK()) {
					mobark_doc_list.onRefreshComplete();
					mobark_doc_list.setRefreshTime(DateUtil.formatDate(
							new Date(), "yyyy-MM-dd HH:mm:ss"));
					// The reply's list replaces the adapter contents; on failure the old contents
					// stay and the server message is shown.
					adapter.setData(r.getfList());
					adapter.notifyDataSetChanged();
				} else {
					showToast(r.getResultmessage());
				}
				mobark_doc_list.onRefreshComplete();
				refreshDirLayout();
			}
			break;
		case GETURL_MSGNO:// 获取预览或下载地址
			// The progress bar also acts as a busy flag: doUrlOp does nothing while it is shown.
			showProgressBar();
			GetDocDownloadUrlOrPreviewUrlEvent urlReq = new GetDocDownloadUrlOrPreviewUrlEvent();
			urlReq.setType(TYPE_SHARE);
			GetDocDownloadUrlOrPreviewUrlRsp urlRsp = new GetDocDownloadUrlOrPreviewUrlRsp();
			// documentid and isDownloadflag were stored by doUrlOp just before this message was
			// sent.
			urlReq.setDocumentid(documentid);
			if (isDownloadflag) {
				urlReq.setDownloadOp();
			} else {
				urlReq.setPreviewOp();
			}
			sendHttpMsg(urlReq, urlRsp);
			break;
		case ResponseMsg.CMD_GetDocDownloadUrlOrPreviewUrl:// 预览或下载地址返回
			if (msg.obj instanceof GetDocDownloadUrlOrPreviewUrlRsp) {
				// Hiding the bar first matters, because the doUrlOp call below returns at once
				// while the bar is shown.
				hideProgressBar();
				GetDocDownloadUrlOrPreviewUrlRsp uRsp = (GetDocDownloadUrlOrPreviewUrlRsp) msg.obj;
				if (uRsp.isOK()) {
					if (isDownloadflag) {
						String documenturl = uRsp.getDocumenturl();
						this.doc.setDocumenturl(documenturl);
						// The saved folder name is the breadcrumb path joined with "/".
						this.doc.setFoldername(ActivityUtil.listToStringBySep(
								flist, "/"));
						DocBiz.downLoadDoc(this.doc, this);
						// Continues the download chain with the next queued document; the chain
						// ends when the queue yields null.
						DocumentList doc = getSelectedDatasLast();
						if (doc != null) {
							doUrlOp(doc, doc.getDocumentid(), true);
						}
					} else {
						// Preview needs at least one URL; the whole array goes to the preview
						// screen as an ArrayList under "url".
						String[] previewurl = uRsp.getPreviewurl();
						if (previewurl != null && previewurl.length > 0) {
							Intent intent = new Intent(this,
									DocFilePreviewActivity.class);
							ArrayList<String> arrayList = new ArrayList<String>(
									Arrays.asList(previewurl));
							intent.putExtra("url", arrayList);
							startActivity(intent);
						} else {
							showToast(getResources().getString(
									ResManager
											.getInstance()
											.getResourcesIdentifier(
													"R.string.exmobi_mam_sdk_doc_enterprise_preview_url_null")));
						}
					}
				} else {
					showToast(uRsp.getResultmessage());
				}
			}
			break;
		default:
			break;
		}
	}

	private DocumentList doc;
	private String documentid;

	/**
	 * Starts a download or preview URL request for one document, or skips it when a download is
	 * asked for and the file is already stored; the document and mode are kept in fields for the
	 * reply.
	 */
	public void doUrlOp(DocumentList doc, String documentid,
			boolean isDownload) {
		// A call made while another request shows the progress bar is dropped, not queued.
		if (isProgressBarShown()) {
			return;
		}
		boolean isDownloadDocExist = false;
		if (isDownload) {
			isDownloadDocExist = DocBiz.isDownloadDocExist(doc.getDocumentid(),
					this);
		}
		if (isDownloadDocExist) {
			// already downloaded, move on to the next selected document
			doc = getSelectedDatasLast();
			if (doc != null) {
				doUrlOp(doc, doc.getDocumentid(), true);
			}
		} else {
			this.doc = doc;
			this.documentid = documentid;
			isDownloadflag = isDownload;
			getmHandler().sendEmptyMessage(GETURL_MSGNO);
		}
	}

	private boolean isDownloadflag = false;
	private ArrayList<FolderList> flist = new ArrayList<FolderList>();

	/**
	 * Shows the breadcrumb bar, pushes the list down by the bar's layout height and writes the
	 * path, e.g. "Share > A > B".
	 */
	private void refreshDirLayout() {
		if (isShowTopDirBar) {
			mobark_filelist_dir.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mobark_doc_list
					.getLayoutParams();
			layoutParams.topMargin = mobark_filelist_dir.getLayoutParams().height;
			mobark_doc_list.setLayoutParams(layoutParams);
			String sb = listToStringBySep(" > ");
			mobark_filelist_dir.setText(sb);
		}
	}

	/**
	 * Joins folder names with sep after each entry but the last, e.g. [Share, A] with " > " gives
	 * "Share > A"; an empty stack gives "".
	 */
	private String listToStringBySep(String sep) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < flist.size(); i++) {
			sb.append(flist.get(i).getFoldername());
			if (i < flist.size() && flist.size() - 1 != i) {
				sb.append(sep);
			}
		}
		return sb.toString();
	}

	@Override
	public void initLayout() {
		this.setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_enterprise_share"));
	}

	/**
	 * Back closes the dropdown first, then leaves selection mode, then goes up one folder, and
	 * finishes only at the root; with isDoBackPress false it finishes at once.
	 */
	@Override
	public void onBackPressed() {
		if (isDoBackPress) {
			if (isDocDirListViewShow()) {
				showDocDirList(View.GONE);
			} else {
				if (mobark_activity_doc_bottombar_layout.getVisibility() == View.VISIBLE) {
					// The right title's click handler is doCancel, as set in showCancelBtn.
					mobark_righttitle.performClick();
				} else {
					if (flist.size() > 1) {
						flist.remove(flist.size() - 1);
						FolderList f = flist.get(flist.size() - 1);
						folderid = f.getFolderid();
						setTitle(f.getFoldername());
						refreshFolderList();
					} else {
						super.onBackPressed();
					}
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Adds the item once even if selected twice, removes it if present, and rechecks the download
	 * button even for null.
	 */
	public void doSelectListener(Object obj, boolean isSelected) {
		if (obj != null) {
			if (isSelected) {
				if (!selectedDatas.contains(obj)) {
					selectedDatas.add(obj);
				}
			} else {
				if (selectedDatas.contains(obj)) {
					selectedDatas.remove(obj);
				}
			}
		}
		checkPermit();
	}

	/**
	 * Enables the download button with its normal icon when DocBiz allows downloading the current
	 * selection; otherwise it is disabled with the grey icon.
	 */
	private void checkPermit() {
		if (DocBiz.isDownloadPermit(selectedDatas)) {
			mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(
							ResManager.getInstance().getResourcesIdentifier(
									"R.drawable.exmobi_mam_sdk_doc_list_download_selector")),
					null, null);
			mobark_download_btn.setEnabled(true);
		} else {
			mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(
							ResManager.getInstance().getResourcesIdentifier(
									"R.drawable.exmobi_mam_sdk_doc_list_download_un")),
					null, null);
			mobark_download_btn.setEnabled(false);
		}
	}

	/**
	 * A successful return under DOC_FORWARD_CODE leaves selection mode; other results change
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == DOC_FORWARD_CODE) {
			doCancel();
		}
	}
	
	private final static int DOC_FORWARD_CODE = 0x4007;
}
