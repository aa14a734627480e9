/*
 * Shows one document space (personal, company or shared, picked by the "type" intent extra) as a
 * folder tree the user can browse, select in, and act on. The path from the root to the current
 * folder is kept in flist, starting from a root entry with id "-1"; folderid, currentFolder and
 * isManageFolder follow its last entry. Each server call takes two trips through initHandler: a
 * local message number builds a request and sends it with sendHttpMsg, and the reply comes back
 * under the message number set on the response object. Checked items collect in selectedDatas and
 * drive the bottom bars. A batch download works through a copy, sDatas, one document at a time,
 * and each download-URL reply starts the next. Two broadcast receivers, registered in onCreate and
 * removed in onDestroy, refresh the transfer count and reload the list when an upload into the
 * current folder finishes.
 */
package com.welmerex.exmobi.mam.ui.activity.mcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.receiver.DocDownloadedBroadCastReceiver;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.DocDownloadManager;
import com.welmerex.exmobi.mam.sdk.manager.DocUploadManager;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList;
import com.welmerex.exmobi.mam.sdk.net.obj.DocumentList.FILE_TYPE;
import com.welmerex.exmobi.mam.sdk.net.rsp.BaseJsonResponseMsg;
import com.welmerex.exmobi.mam.sdk.net.rsp.ResponseMsg;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.DateUtil;
import com.welmerex.exmobi.mam.ui.activity.app.BaseActivity;
import com.welmerex.exmobi.mam.ui.adapter.mcm.DirListAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.EnterpriseFileAdapter;
import com.welmerex.exmobi.mam.ui.adapter.mcm.OpMenuGridAdapter;
import com.welmerex.exmobi.mam.ui.widget.CustomInputDialog;
import com.welmerex.exmobi.mam.ui.widget.XListView;
import com.welmerex.exmobi.mcm.DocBiz;
import com.welmerex.exmobi.mcm.DocUploadItem;
import com.welmerex.exmobi.mcm.event.DocuementsShareEvent;
import com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent;
import com.welmerex.exmobi.mcm.event.DocumentsOperatorEvent.OP;
import com.welmerex.exmobi.mcm.event.FolderList;
import com.welmerex.exmobi.mcm.event.GetDocDownloadUrlOrPreviewUrlEvent;
import com.welmerex.exmobi.mcm.event.GetDocDownloadUrlOrPreviewUrlRsp;
import com.welmerex.exmobi.mcm.event.GetDocumentListEvent;
import com.welmerex.exmobi.mcm.event.GetDocumentListRsp;
import com.welmerex.exmobi.mcm.fileexplorer.FolderSelectorActivity;
import com.welmerex.exmobi.mcm.fileexplorer.VideoExplorerActivity;
import com.welmerex.exmobi.mcm.ui.ActionSheet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * 文档list页面，公司文档、共享文档、个人文档
 * 
 * flist的作用：标记当前页面的父目录，用于页面返回。默认会有一个父目录
 * 
 */
public class EnterpriseDocActivity extends BaseActivity {

	/**
	 * Broadcast action the upload receiver listens for; its "folderid" extra is compared with the
	 * folder on screen to decide whether the list must be reloaded.
	 */
	public static final String DOC_UPLOAD_SUCCESS_ACTION = "doc_upload_success_action";
	/**
	 * Local message that builds and sends a DocumentsOperatorEvent from the op, datas and newName
	 * fields; its reply arrives as ResponseMsg.CMD_DocumentsOperator.
	 */
	private static final int OP_MSGNO = 4005;
	/**
	 * Local message that asks for a download or preview URL for documentid; isDownloadflag picks
	 * which one.
	 */
	private static final int GETURL_MSGNO = 4006;
	/**
	 * Local message that sends the cancel-share request for selectedDatas; its reply is routed
	 * back under message number 8888.
	 */
	private static final int DOCSHARE_REQ = 25; 
	
	/**
	 * Local message that sends the list request for folderid with the current sort order; the
	 * reply arrives as ResponseMsg.CMD_GetDocumentlist.
	 */
	private static final int GETENTERPRISEFILELIST_MSGNO = 4004;
	/**
	 * Resolved once, when the class loads; shown when a create or upload action is picked in a
	 * folder where isManageFolder is false.
	 */
	private static final String string_nop = ResManager.getInstance()
			.getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_no_permission"));

	/**
	 * Toast for bottom-bar actions that are tapped with nothing selected.
	 */
	private static final String TOAST_TIP = ResManager.getInstance().getString(
			ResManager.getInstance().getResourcesIdentifier(
					"R.string.exmobi_mam_sdk_doc_enterprise_select_toast"));

	private static final String TAG = EnterpriseDocActivity.class
			.getSimpleName();

	/**
	 * Folder path from the root to the current folder. Index 0 is the root added by initFlist, and
	 * the last entry is the folder on screen. Back navigation, the breadcrumb text, the upload
	 * target and the parent of a new folder all read it.
	 */
	private ArrayList<FolderList> flist = new ArrayList<FolderList>();
	
	//页面是否需要显示顶部栏信息
	protected boolean isShowTopDirBar = true;
	//页面是否需要自动加载数据
	protected boolean isAutoloadListView = true;
	//按back时是否执行super
	protected boolean isDoBackPress = true;
	//是否需要显示底部栏信息
	public boolean isShowBottomBar = true;
	//当前主页面的类型
	protected String typeValue = FILE_TYPE.ENTERPRISE.getValue();

	/**
	 * Id of the folder on screen, "-1" at the root; it is sent with every list request and checked
	 * against requestFolderid when the reply arrives.
	 */
	private String folderid = "-1";
	/**
	 * Whether folders may be created and files uploaded here; it is set to true only at the
	 * personal root, and otherwise is copied from the FolderList entered.
	 */
	private boolean isManageFolder = false;
	/**
	 * Items for the pending operation; doOp fills it and OP_MSGNO sends it.
	 */
	private ArrayList<Object> datas;
	/**
	 * Name passed with a rename or new-folder operation; updateView also writes it into the
	 * renamed row.
	 */
	private String newName;

	/**
	 * Intent extra that carries the document-space type; it is passed on to the search screen as
	 * well.
	 */
	public static final String TYPE_STRING = "type";
	public static final int REQUESTCODE_SHARE = 0x111;
	public static final int REQUESTCODE_SHARE_ADD = 0x112;

	public static final int REQUESTCODE_FOLDERLIST = 0x4007;

	/**
	 * Sort order put on the next list request; while it is null, no order is set on the request.
	 */
	private ORDER currentOrder = null;
	protected XListView mobark_doc_list;
	private DirListAdapter dirListAdapter;
	protected EnterpriseFileAdapter adapter;

	/**
	 * True from the moment a list request is sent until its reply arrives; onRefresh does nothing
	 * while it is set, so only one list request is in flight.
	 */
	boolean isRequestActive = false;
	/**
	 * Folder id captured when the list request was sent, so that a reply for a folder the user has
	 * since left can be recognised.
	 */
	private String requestFolderid;
	private TextView mobark_filelist_dir;
	private View mobark_docdir_other_layout;
	private ListView mobark_docdir_list;
	private GridView mobark_ops_grid;
	private OpMenuGridAdapter opAdapter;
	/**
	 * Slide-up animation played when the op grid is closed.
	 */
	Animation hideAction;
	private View mobark_docdir_list_layout;
	/**
	 * Folder on screen, or null at the root; its cancel-share permission decides whether that
	 * button is enabled in the share bar.
	 */
	private FolderList currentFolder;
	private DocDownloadedBroadCastReceiver docReceiver;

	/**
	 * Row index of the last non-batch operation; -99 means none, and only updateView reads it.
	 */
	private int index_position = -99;
	/**
	 * Operation waiting for or being sent to the server; the reply handler switches on it.
	 */
	private OP op = null;
	/**
	 * Document, id and mode for the pending URL request, saved by doUrlOp and read when the
	 * request is built and when its reply arrives.
	 */
	private DocumentList doc;
	private String documentid;
	private boolean isDownloadflag = false;

	/**
	 * Items checked in selection mode, in the order they were checked; doSelectListener keeps out
	 * duplicates.
	 */
	private ArrayList<Object> selectedDatas = new ArrayList<Object>();
	/**
	 * Work queue for batch download, filled from selectedDatas and emptied from its end by
	 * getSelectedDatasLast, so the queue survives doCancel clearing the selection.
	 */
	private ArrayList<Object> sDatas = new ArrayList<Object>();

	private LinearLayout mobark_activity_doc_bottombar_layout;
	private TextView mobark_download_btn;
	private TextView mobark_del_btn;
	private TextView mobark_copy_btn;
	private TextView mobark_move_btn;
	private TextView mobark_fx_btn;
	private LinearLayout mobark_activity_doc_bottombar_person_layout;
	private TextView mobark_person_download_btn;
	private TextView mobark_person_del_btn;
	private TextView mobark_person_fx_btn;
	private TextView mobark_person_gx_btn;
	private TextView mobark_person_gd_btn;
	/**
	 * Whether the pending operation covers the whole selection; if so, the reply leaves selection
	 * mode instead of patching a single row.
	 */
	boolean isBatch = false;

	/**
	 * Sets up the screen, builds the root path entry, and starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The type is read before super.onCreate so that view setup in findAllButton, which reads
		// typeValue for the share grid, already sees the type from the intent.
		String tValue = getIntent().getStringExtra(TYPE_STRING);
		if (StringUtils.isNotEmpty(tValue)) {
			this.typeValue = tValue;
		}
		super.onCreate(savedInstanceState);
		// adapter is used right after super.onCreate, so the view setup that creates it must have
		// run by this point.
		adapter.setTypeValue(typeValue);
		
		// Runs after typeValue is final, because the root entry's name, the title and the
		// personal-root permission all depend on it.
		initFlist();
	
		refreshDirLayout();
		if (isAutoloadListView) {
			// Starts the list's refresh, which loads the root folder; subclasses can clear
			// isAutoloadListView to skip this.
			mobark_doc_list.beginRefesh();
		}

		// Both receivers registered here are removed together in onDestroy.
		regReceiver();
	}

	/**
	 * Registers the download-finished receiver, which gets this activity, and an inline receiver
	 * for upload completion.
	 */
	private void regReceiver() {
		docReceiver = new DocDownloadedBroadCastReceiver();
		docReceiver.setActivity(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("doc_downloaded_bcr_action");
		registerReceiver(docReceiver, intentFilter);
		
		// On each finished upload, the transfer count is refreshed; the list is reloaded only if
		// the upload went into the folder now on screen.
		uploadRefreshReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// This local folderid shadows the field, which is why the comparison below goes
				// through EnterpriseDocActivity.this.
				String folderid = intent.getStringExtra("folderid");
				if (action.equals(DOC_UPLOAD_SUCCESS_ACTION)) {
					refreshTaskNum();
					if (StringUtils.isNotEmpty(folderid) && folderid.equals(EnterpriseDocActivity.this.folderid)) {
						// requestFolderList sends the list message directly, without going through
						// the refresh control or its isRequestActive guard.
						requestFolderList();
					}
				}
			}
		};
		
		
		IntentFilter uploadIntentFilter = new IntentFilter();
		uploadIntentFilter.addAction(DOC_UPLOAD_SUCCESS_ACTION);
		registerReceiver(uploadRefreshReceiver, uploadIntentFilter);
		
	}
	
	BroadcastReceiver uploadRefreshReceiver;

	/**
	 * Seeds flist with the root entry (id "-1", the current type, a name chosen by type); every
	 * later push and pop keeps this entry at index 0.
	 */
	private void initFlist() {
		FolderList fl = new FolderList();
		fl.setFolderid("-1");
		fl.setType(typeValue);

		// 添加更目录信息
		if (typeValue.equals(FILE_TYPE.PERSON.getValue())) {
			// At the personal root the user may always create and upload; for the company and
			// share roots isManageFolder stays false until a folder grants it.
			isManageFolder = true; // 个人文档目录都有权限
			setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_personal")));
			fl.setFoldername(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_personal")));
		} else if (typeValue.equals(FILE_TYPE.ENTERPRISE.getValue())) {
			setTitle(getResources().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_corporate")));
			fl.setFoldername(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_corporate")));
		} else if (typeValue.equals(FILE_TYPE.SHARE.getValue())) {
			setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_share")));
			fl.setFoldername(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_share")));
		}
		
		flist.add(fl);

	}

	/**
	 * Badge count is the number of download tasks plus the number of uploads in progress; for
	 * example, 2 downloads and 1 upload show 3.
	 */
	public void refreshTaskNum() {
		int size = DocDownloadManager.getInstance().getCurrentDocTasks(this);
		ArrayList<DocUploadItem> downLoadInfos = DocUploadManager.getInstance().getUpLoadingList_();
		int all = downLoadInfos.size() + size;
		showNumTxt(all);
	}

	/**
	 * Copies the transfer count into one cell of the op grid. numIndex is that cell's position: 7
	 * by default, and 0 at the share root or 3 in a share subfolder, because the share grid has
	 * fewer cells (see refreshOpMenuGrid).
	 */
	public void refreshGridNum() {
		int numIndex = 7;
		if(typeValue.equals(FILE_TYPE.SHARE.getValue())) {
			if(typeValue.equals(FILE_TYPE.SHARE.getValue())) {
				if("-1".equals(folderid)) {
					numIndex = 0;
				} else {
					numIndex = 3;
				}
			}
		}
		
		// The count is taken from the badge text when the badge is visible; otherwise "0" is
		// shown.
		if (mobark_img_num.getVisibility() == View.VISIBLE) {
			opAdapter.showNum(numIndex, mobark_img_num.getText().toString());
			opAdapter.notifyDataSetChanged();
		} else if (opAdapter != null) {
			opAdapter.showNum(numIndex, "0");
		}
	}
	
	/**
	 * Redraws the list only when selection mode is off; while checkboxes are shown, nothing
	 * changes.
	 */
	public void refreshAdapter() {
		if(adapter != null) {
			if(!adapter.isShowCheckbox()) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * refreshTaskNum can bring the badge back; if a bottom bar is visible (selection mode), the
	 * badge is hidden again, as showCancelBtn does.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshTaskNum();
		if(mobark_activity_doc_bottombar_layout != null && mobark_activity_doc_bottombar_person_layout != null && ((mobark_activity_doc_bottombar_layout.getVisibility() == View.VISIBLE) || (mobark_activity_doc_bottombar_person_layout.getVisibility() == View.VISIBLE))) {
			if (mobark_img_num.getVisibility() == View.VISIBLE) {
				mobark_img_num.setVisibility(View.GONE);
			}
		}
	}
	

	/**
	 * Looks up the views, creates the grid, breadcrumb and file adapters, and builds the hide
	 * animation. Its order relative to onCreate is described there.
	 */
	@Override
	public void findAllButton() {
		super.findAllButton();

		showLeftBtnLayout();
		mobark_img_second.setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_menu_selector"));
		showRightBtnLayout();

		mobark_ops_grid = (GridView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_ops_grid"));
		if (mobark_ops_grid != null) {
			opAdapter = new OpMenuGridAdapter(this);
			// For the share type, several cells are removed from the start of the grid before it
			// is attached; refreshOpMenuGrid adjusts it further per folder.
			if(typeValue.equals(FILE_TYPE.SHARE.getValue())) {
				opAdapter.clearEleByIndex(0, 0, 0 ,0);
			}
			mobark_ops_grid.setAdapter(opAdapter);
		}

		mobark_docdir_list_layout = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdir_list_layout"));
		mobark_filelist_dir = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filelist_dir"));

		mobark_docdir_other_layout = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdir_other_layout"));
		mobark_docdir_list = (ListView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_docdir_list"));
		if (mobark_docdir_list != null) {
			dirListAdapter = new DirListAdapter(this);
			mobark_docdir_list.setAdapter(dirListAdapter);
		}

		mobark_doc_list = (XListView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_doc_list"));
		// Load-more is turned off: each folder is fetched as one list, and onLoadMore only ends
		// its spinner.
		mobark_doc_list.setPullLoadEnable(false);
		adapter = new EnterpriseFileAdapter(this);
		mobark_doc_list.setAdapter(adapter);
		
		
		mobark_activity_doc_bottombar_layout = (LinearLayout) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_activity_doc_bottombar_layout_1"));
		mobark_download_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_download_btn"));
		mobark_del_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_del_btn"));
		mobark_copy_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_copy_btn"));
		mobark_move_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_move_btn"));
		mobark_fx_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_fx_btn"));
		
		mobark_activity_doc_bottombar_person_layout = (LinearLayout) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_activity_doc_bottombar_person_layout_1"));
		mobark_person_download_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_person_download_btn"));
		mobark_person_del_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_person_del_btn"));
		mobark_person_fx_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_person_fx_btn"));
		mobark_person_gx_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_person_gx_btn"));
		mobark_person_gd_btn = (TextView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_person_gd_btn"));
		
		// 创建顶部栏隐藏的动画
		hideAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
				-1);
		hideAction.setDuration(300);

	}

	/**
	 * Wires the back image, breadcrumb bar, pull-to-refresh, overlay, search, menu button,
	 * breadcrumb list, op grid and bottom bars.
	 */
	@Override
	public void initButtonCallBack() {
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		if (mobark_filelist_dir != null) {
			mobark_filelist_dir.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The breadcrumb list opens only while the right title (the cancel text of
					// selection mode) is hidden, so it cannot open during selection.
					if(mobark_righttitle.getVisibility() != View.VISIBLE) {
					
					if (isDocDirListViewShow()) {
						showDocDirList(View.GONE);
					} else {
						showDocDirList(View.VISIBLE);

						// The adapter is given flist itself each time the list opens, so it shows
						// the current path.
						dirListAdapter.setDatas(flist);
						dirListAdapter.notifyDataSetChanged();
					}
					}
				}
			});
		}

		mobark_doc_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh is ignored while a list request is in flight or the progress bar is
				// up, to avoid overlapping requests.
				if (isRequestActive || isProgressBarShown()) {
					return;
				}
				mobark_doc_list.setPullLoadEnable(false);
				getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
			}

			@Override
			public void onLoadMore() {
				mobark_doc_list.onLoadMoreComplete();
			}
		});
		
		

		if (mobark_docdir_other_layout != null) {
			// Tapping the dimmed overlay closes the breadcrumb list and the op grid, hides the
			// overlay and clears the top dimming.
			mobark_docdir_other_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isDocDirListViewShow()) {
						showDocDirList(View.GONE);
					}

					hideOpMenu();
					changeBottomVis(View.GONE);
					changeTopBg(View.GONE);
				}
			});
		}

		mobark_img_first.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignored while a refresh or progress bar is running. Otherwise, search opens
				// scoped to the current folder and type.
				if (isPgBarShown()) {
					return;
				}
				Intent intent = new Intent(EnterpriseDocActivity.this, DocFileSearchActivity.class);
				intent.putExtra("folderid", folderid);
				intent.putExtra(EnterpriseDocActivity.TYPE_STRING, typeValue);
				startActivity(intent);

			}
		});

		// Updates the count cell before the grid is toggled open or closed.
		mobark_img_second.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isPgBarShown()) {
					return;
				}

				refreshGridNum();
				doRightMenu();

			}
		});

		if (mobark_docdir_list != null) {
			// Jumping to a breadcrumb truncates flist after it and reloads. For example, with
			// [root, A, B] and root tapped (index 0), entries are removed until only [root] is
			// left. Tapping the last entry (the current folder) only closes the list.
			mobark_docdir_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Object object = parent.getItemAtPosition(position);
					if (object instanceof FolderList) {
						FolderList f = (FolderList) object;
					
						// The entry is found with indexOf, so matching follows FolderList's
						// equality; if it is not found, only the list is closed.
						int indexOf = flist.indexOf(f);
						if (indexOf != -1) {
							int lastIndex = flist.size() - 1;
							if(indexOf < lastIndex) {
								while(flist.size() > indexOf + 1) {
									flist.remove(indexOf + 1);
								}
							currentFolder = f;
							folderid = f.getFolderid();
							setCurrentFolderManagerPermit(f);
							setTitle(f.getFoldername());
							refreshFolderList();
							}
						}
					}

					showDocDirList(View.GONE);
					refreshDirLayout();
				}
			});
		}

		if (mobark_ops_grid != null) {
			mobark_ops_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Grid items are drawable resource ids, so each action is chosen by comparing
					// the id with the icon it belongs to.
					int resid = (Integer) parent.getItemAtPosition(position);
					if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu000")) {
						// 新建文件夹
						if(isManageFolder) {
							buildNewFileDialog();
						} else {
							showToast(string_nop);
						}
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu01")) {
						if(isManageFolder) {
						// 拍照上传
						Intent intent = new Intent(EnterpriseDocActivity.this, AlbumActivity.class);
						intent.putExtra("isUpload", true);
						// Request code 16 marks an album pick for upload; onActivityResult reads
						// the paths from "img_callback".
						startActivityForResult(intent, 16);
						} else {
							showToast(string_nop);
						}
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu02")) {
						// 上传拍摄视频
						if(isManageFolder) {
							Intent intent = new Intent(EnterpriseDocActivity.this, VideoExplorerActivity.class);
							startActivityForResult(intent, DocBiz.VIDEO_SELECTED_CALLBACK);
						} else {
							showToast(string_nop);
						}
						
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu00")) {
						//上传本地文件
						if(isManageFolder) {
							Intent intent = new Intent(EnterpriseDocActivity.this, FolderSelectorActivity.class);
							startActivityForResult(intent, DocBiz.FILE_SELECTED_CALLBACK);
						} else {
							showToast(string_nop);
						}
						
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu0")) {
						// Each sort choice stores the order and reloads; the order stays in effect
						// for every later request in this activity.
						currentOrder = ORDER.SIZE_ORDER;
						refreshFolderList();
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu1")) {
						currentOrder = ORDER.TIME_ORDER;
						refreshFolderList();
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu2")) {
						currentOrder = ORDER.NAME_ORDER;
						refreshFolderList();
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu3")) {
						Intent intent = new Intent(EnterpriseDocActivity.this,FileTransActivity.class);
						startActivity(intent);
					} else if (resid == ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu4")) {
						// The last menu entry closes the screen.
						finish();
					}

					// The grid is open when an item is tapped, so this call closes it again and
					// clears the overlay.
					doRightMenu();
				}
			});
		}

		initBottomBarListener();
	}

	/**
	 * Copies the folder's manage flag, which gates folder creation and uploads.
	 */
	public void setCurrentFolderManagerPermit(FolderList f) {
		this.isManageFolder = f.isManageFolder();
	}

	/**
	 * Pops items from the end of sDatas and returns the first DocumentList, skipping other kinds
	 * of item by recursion. For example, [docA, folderF] gives docA and leaves the queue empty. It
	 * returns null when the queue is empty or a null element is popped.
	 */
	private DocumentList getSelectedDatasLast() {
		DocumentList olast = null;
		if (sDatas == null || sDatas.size() == 0) {
			return null;
		}
		Object o = sDatas.remove(sDatas.size() - 1);
		if (o != null) {
			if (o instanceof DocumentList) {
				olast = (DocumentList) o;
			} else {
				return getSelectedDatasLast(); // for 继续
			}
		}
		return olast;
	}
	
	/**
	 * Two bottom bars exist: one for the company and share types (download, delete, copy, move,
	 * cancel-share) and one for the personal type (download, delete, forward, share, more).
	 * Download and delete go to the same methods in both bars.
	 */
	private void initBottomBarListener() {
		if (mobark_download_btn != null) {
			mobark_download_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doDownload();
				}
			});
		}
		
		if (mobark_del_btn != null) {
			mobark_del_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除.
					doDel();
				}
			});
		}
		
		if (mobark_copy_btn != null) {
			mobark_copy_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//复制
					doCopy();
				}
			});
		}
		
		if (mobark_move_btn != null) {
			mobark_move_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//移动
					doMove();
					
				}
			});
		}
		
		if (mobark_fx_btn != null) {
			mobark_fx_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//取消共享
					doQxgx();
					
				}
			});
		}
		
		if (mobark_person_download_btn != null) {
			mobark_person_download_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//下载
					doDownload();
				}
			});
		}
		
		if (mobark_person_del_btn != null) {
			mobark_person_del_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//删除
					doDel();
				}
			});
		}
		
		if (mobark_person_fx_btn != null) {
			mobark_person_fx_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//分享
					doFx();
				}
			});
		}
		
		if (mobark_person_gx_btn != null) {
			mobark_person_gx_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//共享
					doGx();
				}
			});
		}
		
		if (mobark_person_gd_btn != null) {
			mobark_person_gd_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//更多
					doGd();
				} 
			});
		}
		
	}

	/**
	 * Needs a selection; the request itself is built from selectedDatas under DOCSHARE_REQ, and
	 * its reply under 8888 leaves selection mode and reloads.
	 */
	private void doQxgx() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		getmHandler().sendEmptyMessage(DOCSHARE_REQ);
	}

	/**
	 * "More" in the personal bar: an action sheet whose first item copies and second item moves
	 * the selection through the folder picker.
	 */
	private void doGd() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		
		final ActionSheet menuView = new ActionSheet(this);
		menuView.setCancelButtonTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
		menuView.addItems(new String[] {ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_copy")),
				ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_move"))});

		menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {

			@Override
			public void onItemClick(int itemPosition) {
				//复制到 / 移动到
				switch (itemPosition) {
				case 0:
					DocBiz.goFolderActivity(EnterpriseDocActivity.this, selectedDatas, OP.OP_COPY, typeValue);
					break;
				case 1:
					DocBiz.goFolderActivity(EnterpriseDocActivity.this, selectedDatas, OP.OP_MOVE, typeValue);
					break;
				default:
					break;
				}
				menuView.dismissMenu();
			}
		});

		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	/**
	 * Opens the share screen with the selection; a RESULT_OK reply under REQUESTCODE_SHARE_ADD
	 * leaves selection mode and reloads.
	 */
	private void doGx() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		
		Intent intent = new Intent(this, McmShareActivity.class);
		intent.putExtra("obj", selectedDatas);
		startActivityForResult(intent, REQUESTCODE_SHARE_ADD);
	}

	/**
	 * Asks for confirmation with the selected count in the message. The negative button carries
	 * the OK text and runs the delete, while the positive one cancels. Because isBatch is true,
	 * the reply leaves selection mode and reloads instead of removing one row.
	 */
	private void doDel() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		
		CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(this);
		customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_delete")))
				.setDesc(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_del_head"))+(selectedDatas.size()) + ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_del_end")))
				.setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doOp(OP.OP_DEL, selectedDatas,  null, -99, true);
						dialog.dismiss();
					}
				}).setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void doCopy() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		
		//复制到
		DocBiz.goFolderActivity(this, selectedDatas, OP.OP_COPY, typeValue);
	}

	/**
	 * Starts a chained batch download. The selection is copied into sDatas; if every item already
	 * exists locally, only a toast is shown. Otherwise the last document is popped, announced
	 * (with an "etc" suffix when more than one is selected) and its URL requested. doCancel then
	 * clears the selection while the chain goes on from sDatas.
	 */
	private void doDownload() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_select_doconly")));
			return;
		}
		
		sDatas.clear();
	    sDatas.addAll(selectedDatas);
		
		if (DocBiz.isDownloadDocsAllExist(sDatas, getApplication())) {
			showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_downloaded_before")));
		} else {
			String strEx = "";
			if (selectedDatas.size() > 1) {
				strEx = ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_dpc_enterprise_doc_etc"));
			}
			//弹toast
			DocumentList doc = getSelectedDatasLast();
			showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_download_start"))+ doc.getDocumentname()+strEx);
			doUrlOp(doc, doc.getDocumentid(), true);
		}
		doCancel();
	}

	/**
	 * Opens the forward screen with the selection; no result is awaited.
	 */
	private void doFx() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		
		Intent intent = new Intent(this, McmFxActivity.class);
		intent.putExtra("objs", selectedDatas);
		startActivity(intent);
	}

	private void doMove() {
		if (selectedDatas == null || selectedDatas.size() == 0) {
			showToast(TOAST_TIP);
			return;
		}
		DocBiz.goFolderActivity(this, selectedDatas, OP.OP_MOVE, typeValue);
	}

	/**
	 * Busy when the list is refreshing or the progress bar is up; search and the menu button check
	 * this.
	 */
	public boolean isPgBarShown() {
		boolean pgBarShown = isProgressBarShown();
		if (mobark_doc_list.isRefreshing() || pgBarShown) {
			return true;
		}
		return false;
	}

	/**
	 * Empties the list and starts a refresh through the list control, which goes through the
	 * onRefresh guard.
	 */
	private void refreshFolderList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		mobark_doc_list.beginRefesh();
	}

	/**
	 * Empties the list and sends the list request at once, without the refresh control.
	 */
	private void requestFolderList() {
		adapter.clear();
		adapter.notifyDataSetChanged();
		getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
	}

	/**
	 * Switches the header into selection mode: cancel text on the right, badge and right buttons
	 * hidden. Tapping cancel leaves selection mode and restores the count. onBackPressed triggers
	 * this same listener through performClick.
	 */
	public void showCancelBtn() {
		showRightTxt(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")));
		mobark_img_num.setVisibility(View.GONE);
		hideRightBtnLayout();
		mobark_righttitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doCancel();
				refreshTaskNum();
			}
		});

	}

	/**
	 * Leaves selection mode: clears the selection, restores the header buttons, hides the
	 * checkboxes and the bottom bars.
	 */
	private void doCancel() {
		selectedDatas.clear();
		showRightBtnLayout();
		hideRightTxt();
		adapter.setShowCheckbox(false);
		adapter.notifyDataSetChanged();
		showBottomBar(View.GONE);
	}

	/**
	 * Both receivers are unregistered under the docReceiver check, because regReceiver registers
	 * them together.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (docReceiver != null) {
			unregisterReceiver(docReceiver);
			unregisterReceiver(uploadRefreshReceiver);
		}
	}

	/**
	 * Toggles the op grid, closes the breadcrumb list, then sets the top dimming and the overlay
	 * to match the grid's new visibility.
	 */
	private void doRightMenu() {
		showDocDirList(View.GONE);
		showOpMenu();
		changeTopBg(mobark_ops_grid.getVisibility());
		changeBottomVis(mobark_ops_grid.getVisibility());
	}

	/**
	 * Enters a subfolder: pushes it on flist, makes it current, retitles the screen, reloads, and
	 * takes its manage permission.
	 */
	public void doFolderClick(FolderList f) {
		currentFolder = f;
		folderid = f.getFolderid();
		flist.add(f);
		setTitle(f.getFoldername());
		refreshFolderList();
		setCurrentFolderManagerPermit(f);
	}

	/**
	 * When showing, resets the button icons for the type. In the share type, copy and move are
	 * swapped for the cancel-share button, which is enabled only if currentFolder allows it, so it
	 * is disabled at the root where currentFolder is null. Hiding refreshes the transfer count.
	 * Only the bar that matches the type is ever given the requested visibility; the other is
	 * hidden.
	 */
	public void showBottomBar(int visibity) {
		//TODO 这段代码有点复杂，需要重写
		if (visibity == View.VISIBLE) {
			if (typeValue.equals(FILE_TYPE.PERSON.getValue())) {
				mobark_person_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_selector")), null, null);
				mobark_person_del_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_down_delete_selector")), null, null);
				mobark_person_fx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_fx_selector")), null, null);
				mobark_person_gx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_gx_selector")), null, null);
				mobark_person_gd_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_more_selector")), null, null);
			} else {
				mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_selector")), null, null);
				mobark_del_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_down_delete_selector")), null, null);
				mobark_copy_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_copy_selector")), null, null);
				mobark_move_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_move_selector")), null, null);
				mobark_img_num.setVisibility(View.GONE);
				if(typeValue.equals(FILE_TYPE.SHARE.getValue())) {
					mobark_copy_btn.setVisibility(View.GONE);
					mobark_move_btn.setVisibility(View.GONE);
					mobark_fx_btn.setVisibility(View.VISIBLE);
					
					if(currentFolder != null && currentFolder.isQxgxPermit()) {
						mobark_fx_btn.setEnabled(true);
						mobark_fx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_qxgx_selector")), null, null);
					} else {
						mobark_fx_btn.setEnabled(false);
						mobark_fx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_qxgx_un")), null, null);
					}
					
				} else {
					mobark_copy_btn.setVisibility(View.VISIBLE);
					mobark_move_btn.setVisibility(View.VISIBLE);
					mobark_fx_btn.setVisibility(View.GONE);
				}
			}
		} else {
			refreshTaskNum();
		}
		
		if (typeValue.equals(FILE_TYPE.PERSON.getValue())) {
			mobark_activity_doc_bottombar_layout.setVisibility(View.GONE);
			mobark_activity_doc_bottombar_person_layout.setVisibility(visibity);
		} else {
			mobark_activity_doc_bottombar_layout.setVisibility(visibity);
			mobark_activity_doc_bottombar_person_layout.setVisibility(View.GONE);
		}
		
		
	}

	/**
	 * Toggles the grid. Closing plays the slide-up and shows the breadcrumb bar again; opening
	 * hides the breadcrumb bar.
	 */
	private void showOpMenu() {
		if (mobark_ops_grid.getVisibility() == View.VISIBLE) {
			mobark_ops_grid.startAnimation(hideAction);
			hideOpMenu();
		} else {
			mobark_ops_grid.setVisibility(View.VISIBLE);
			mobark_filelist_dir.setVisibility(View.GONE);
		}
	}

	private void hideOpMenu() {
		mobark_ops_grid.setVisibility(View.GONE);
		showfileDir();
	}

	private void showfileDir() {
		mobark_filelist_dir.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows or hides the breadcrumb list and the overlay together, and dims or clears the top area
	 * to match.
	 */
	private void showDocDirList(int visibity) {
		if (mobark_docdir_list != null) {
			mobark_docdir_list.setVisibility(visibity);
		}
		mobark_docdir_other_layout.setVisibility(visibity);
		changeTopBg(visibity);
	}

	/**
	 * Changes only the overlay's visibility, leaving the breadcrumb list as it is.
	 */
	private void changeBottomVis(int visibity) {
		mobark_docdir_other_layout.setVisibility(visibity);
	}

	/**
	 * Dims the top area with a half-transparent colour while something is open over the list, and
	 * otherwise makes it transparent.
	 */
	private void changeTopBg(int visibity) {
		if (visibity == View.VISIBLE) {
			mobark_docdir_list_layout.setBackgroundColor(getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_color_half_transparent")));
		} else {
			mobark_docdir_list_layout.setBackgroundColor(getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_transparent")));
		}
	}

	private boolean isDocDirListViewShow() {
		if (mobark_docdir_list != null && mobark_docdir_list.getVisibility() == View.VISIBLE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One switch handles both trips of each call: local messages build and send a request, and
	 * reply messages carry the response in msg.obj. Cases that send a request show the progress
	 * bar; reply cases hide it, which matters because doUrlOp refuses to start while it is shown.
	 */
	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		// 取消共享的响应
		case 8888:
			hideProgressBar();
			if (msg.obj instanceof BaseJsonResponseMsg) {
				BaseJsonResponseMsg rs = (BaseJsonResponseMsg) msg.obj;
				if (rs.isOK()) {
					showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_act_success")));
					doCancel();
					mobark_doc_list.beginRefesh();
				} else {
					showToast(rs.getResultmessage());
				}
			}
			break;

		// The reply number 8888 is set on the response so that the result comes back to the case
		// above.
		case DOCSHARE_REQ:
			showProgressBar();
			DocuementsShareEvent sReq = new DocuementsShareEvent();
			sReq.setDatas(selectedDatas);
			BaseJsonResponseMsg sRes = new BaseJsonResponseMsg();
			sRes.setMsgno(8888);
			sendHttpMsg(sReq, sRes);
			break;
		// 文档列表的响应
		case ResponseMsg.CMD_GetDocumentlist:
			// Stale reply check: if the user changed folders while the request was in flight, the
			// reply is dropped and the current folder is requested. For example, a request for
			// folder "A" whose reply comes after going back to the root ("-1") leads to a new
			// request for "-1".
			isRequestActive = false;
			if (!TextUtils.equals(folderid, requestFolderid)) {
				getmHandler().sendEmptyMessage(GETENTERPRISEFILELIST_MSGNO);
				break;
			}
			if (msg.obj instanceof GetDocumentListRsp) {
				GetDocumentListRsp r = (GetDocumentListRsp) msg.obj;
				if (r.isOK()) {
					// The refresh spinner is also stopped after the branch, so a failed reply
					// still ends the refresh.
					mobark_doc_list.onRefreshComplete();
					mobark_doc_list.setRefreshTime(DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
					adapter.setData(r.getfList());
					adapter.notifyDataSetChanged();
				} else {
					showToast(r.getResultmessage());
				}

				mobark_doc_list.onRefreshComplete();
				mobark_doc_list.postInvalidate();

				// After each list reply, the breadcrumb text and the share grid are brought into
				// line with the folder.
				refreshDirLayout();
				refreshOpMenuGrid();
			}
			break;

		case GETENTERPRISEFILELIST_MSGNO:
			// Marks a request as in flight and records which folder it is for, so that the reply
			// can be checked.
			isRequestActive = true;
			requestFolderid = folderid;
			GetDocumentListEvent req = new GetDocumentListEvent();

			if (currentOrder != null) {
				switch (currentOrder) {
				case SIZE_ORDER:
					req.setSizeOrder();
					break;
				case TIME_ORDER:
					req.setTimeOrder();
					break;
				case NAME_ORDER:
					req.setNameOrder();
					break;
				default:
					break;
				}
			}
			// Type is set on both the request and the response, so the returned list is read for
			// the same document space.
			req.type = typeValue;
			req.folderid = folderid;
			GetDocumentListRsp rsp = new GetDocumentListRsp();
			rsp.setType(typeValue);
			sendHttpMsg(req, rsp);
			break;

		// 文档操作的响应
		case ResponseMsg.CMD_DocumentsOperator:
			if (msg.obj instanceof BaseJsonResponseMsg) {
				hideProgressBar();
				BaseJsonResponseMsg opRes = (BaseJsonResponseMsg) msg.obj;
				if (opRes.isOK()) {
					showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_act_success")));
					if(op != null) {
						// For batch operations, only delete has a follow-up (leave selection mode
						// and reload); the early return skips the single-row handling.
						if(isBatch) {
							switch (op) {
							case OP_DEL:
								doCancel();
								mobark_doc_list.beginRefesh();
								break;
							default:
								break;
							}
							return;
						}
						
						// Single operations patch the view in place: delete and rename update the
						// row at index_position, and a new folder reloads the list.
						switch (op) {
						case OP_DEL:
							updateView(index_position);
							break;
						case OP_NEWFOLDER:
							mobark_doc_list	.beginRefesh();
							break;
						case OP_RENAME:
							updateView(index_position);
							break;
						default:
							break;
						}
					}
				} else {
					showToast(opRes.getResultmessage());
				}
			}
			break;
		case OP_MSGNO:
			showProgressBar();
			DocumentsOperatorEvent opE = new DocumentsOperatorEvent();
			opE.setOp(op);
			opE.setDatas(datas);
			opE.setNewName(newName);
			opE.setType(typeValue);
			// A new folder is created in the last folder on the path, which is the one on screen.
			if(op == OP.OP_NEWFOLDER) {
				if(flist.size() > 0) {
					FolderList folderList = flist.get(flist.size() - 1);
					opE.setDestFolderId(folderList.getFolderid());
				}
			}
			BaseJsonResponseMsg opR = new BaseJsonResponseMsg();
			opR.setMsgno(ResponseMsg.CMD_DocumentsOperator);
			sendHttpMsg(opE, opR);
			break;
		case GETURL_MSGNO:
			showProgressBar();
			GetDocDownloadUrlOrPreviewUrlEvent urlReq = new GetDocDownloadUrlOrPreviewUrlEvent();
			urlReq.setType(typeValue);
			GetDocDownloadUrlOrPreviewUrlRsp urlRsp = new GetDocDownloadUrlOrPreviewUrlRsp();
			urlReq.setDocumentid(documentid);
			if (isDownloadflag) {
				urlReq.setDownloadOp();
			} else {
				urlReq.setPreviewOp();
			}
			sendHttpMsg(urlReq, urlRsp);
			break;
		// 下载或预览地址的响应
		case ResponseMsg.CMD_GetDocDownloadUrlOrPreviewUrl:
			if (msg.obj instanceof GetDocDownloadUrlOrPreviewUrlRsp) {
				hideProgressBar();
				GetDocDownloadUrlOrPreviewUrlRsp uRsp = (GetDocDownloadUrlOrPreviewUrlRsp) msg.obj;
				if (uRsp.isOK()) {
					// For a download, the document is given its URL and folder label (its full
					// server path if present, otherwise the breadcrumb joined with "/") and handed
					// to DocBiz. Then the next queued document is requested. When the queue is
					// empty, the transfer count is refreshed.
					if (isDownloadflag) {
						String documenturl = uRsp.getDocumenturl();
						this.doc.setDocumenturl(documenturl);
						
						if(StringUtils.isNotEmpty(this.doc.getFullpathfoldername())) {
							this.doc.setFoldername(this.doc.getFullpathfoldername());
						} else {
							this.doc.setFoldername(ActivityUtil.listToStringBySep(flist, "/"));
						}
						
						DocBiz.downLoadDoc(this.doc, this);
						//继续
						DocumentList doc = getSelectedDatasLast();
						if(doc != null) {
							// This works because the progress bar was hidden above; doUrlOp
							// returns at once while it is shown.
							doUrlOp(doc, doc.getDocumentid(), true);
						} else {
							refreshTaskNum();
							return;
						}
					} else {
						// For a preview, every URL returned is passed to the preview screen as a
						// list; an empty or missing array only shows a toast.
						String[] previewurl = uRsp.getPreviewurl();
						if (previewurl != null && previewurl.length > 0) {
							Intent intent = new Intent(this, DocFilePreviewActivity.class);
		
							ArrayList<String> arrayList = new ArrayList<String>(Arrays.asList(previewurl));
							intent.putExtra("url", arrayList);
							startActivity(intent);
						} else {
							showToast(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_preview_url_null")));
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

	/**
	 * Adjusts only the share grid for root versus subfolder. The cell count shows which form the
	 * grid is in, so each change is applied once: 5 cells at the root lose three from the start,
	 * and 2 cells in a subfolder get the ordering cells back at the top.
	 */
	private void refreshOpMenuGrid() {
		if(typeValue.equals(FILE_TYPE.SHARE.getValue())) {
			if("-1".equals(folderid)) {
				if(opAdapter.getCount() == 5) {
					opAdapter.clearEleByIndex(0,0,0);
				} 
			} else {
				if(opAdapter.getCount() == 2) {
					opAdapter.addDefaultOrderEleToTop();
				} 
			}
			
			opAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Patches a single row after a non-batch delete or rename. Rows above the first visible one
	 * are skipped entirely. The child index is the adapter index plus one, minus the first visible
	 * position; for example, index 5 with first visible 3 gives child 3.
	 */
	public void updateView(int index) {
		int visiblePosition = mobark_doc_list.getFirstVisiblePosition();
		if (index - visiblePosition >= 0) {
			View view = mobark_doc_list.getChildAt(index + 1 - visiblePosition);
			if (op == OP.OP_DEL) {
						adapter.removeDataAt(index);
						adapter.notifyDataSetChanged();
			} else if (op == OP.OP_RENAME) {
				if (view != null) {
				TextView mark_filename_txt = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_filename_txt"));
				// type holds the document type saved by doOp; when it is set, the row shows
				// newName with "." and that type appended.
				if (StringUtils.isNotEmpty(type)) {
					mark_filename_txt.setText(newName + "." + type);
				} else {
					mark_filename_txt.setText(newName);
				}
				}
				adapter.updateName(index, newName);
			}
		}
	}

	/**
	 * Type of the single document last passed to doOp; it is null for other objects and unchanged
	 * by list operations.
	 */
	private String type;

	/**
	 * Does nothing while the progress bar is shown. For a download of a document that already
	 * exists locally, no URL is requested: the next document is popped from sDatas and tried
	 * instead. Otherwise it saves the document, id and mode and sends GETURL_MSGNO.
	 */
	public void doUrlOp(DocumentList doc, String documentid, boolean isDownload) {
		if(isProgressBarShown()) {
			return;
		}
		
		if (isDownload) {
			if (DocBiz.isDownloadDocExist(doc.getDocumentid(), this)) {
				//继续
				DocumentList lastSelected = getSelectedDatasLast();
				if(lastSelected != null) {
					doUrlOp(lastSelected, lastSelected.getDocumentid(), true);
				} 
				
				return;
			}
		}

		this.doc = doc;
		this.documentid = documentid;
		isDownloadflag = isDownload;
		getmHandler().sendEmptyMessage(GETURL_MSGNO);
	}

	/**
	 * Saves an operation and sends it. index is stored only for single operations. A list argument
	 * becomes datas itself (the same list object, not a copy). A single object replaces the
	 * contents of datas and sets type. A null object, as with a new folder, leaves datas
	 * unchanged. Nothing is sent if op is null.
	 */
	public void doOp(OP op, Object obj, String newName, int index, boolean isBatch) {
		this.op = op;
		this.isBatch = isBatch;
		if (!isBatch) {
			index_position = index;
		}
		if (obj != null) {
			if (obj instanceof ArrayList<?>) {
				ArrayList<Object> o = (ArrayList<Object>) obj;
				datas = o;
			} else {
				if (obj instanceof DocumentList) {
					DocumentList doc = (DocumentList) obj;
					type = doc.getType();
				} else {
					type = null;
				}

				if (datas == null) {
					datas = new ArrayList<Object>();
				} else {
					datas.clear();
				}

				datas.add(obj);
			}
		}

		this.newName = newName;

		if (this.op != null) {
			getmHandler().sendEmptyMessage(OP_MSGNO);
		}
	}

	/**
	 * When the top bar is enabled, the list's top margin is set to the bar's height so the list
	 * starts below the bar, and the bar shows the path joined with " > ".
	 */
	private void refreshDirLayout() {
		if (isShowTopDirBar) {
			mobark_filelist_dir.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mobark_doc_list.getLayoutParams();
			layoutParams.topMargin = mobark_filelist_dir.getLayoutParams().height;
			mobark_doc_list.setLayoutParams(layoutParams);
			String sb = listToStringBySep(" > ");
			mobark_filelist_dir.setText(sb);
		}
	}

	/**
	 * Joins the folder names in flist with sep between them and none after the last; for example,
	 * [Personal, A, B] gives "Personal > A > B", and an empty list gives "".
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
		setContentView(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_activity_enterprise"));
	}

	/**
	 * Sort orders the list request can carry; see currentOrder.
	 */
	public enum ORDER {
		SIZE_ORDER, TIME_ORDER, NAME_ORDER
	}

	/**
	 * Back closes layers in order: breadcrumb list, then selection mode (by clicking the cancel
	 * title), then the op grid, then one folder level. It finishes only at the root. Subclasses
	 * that clear isDoBackPress get plain back behaviour.
	 */
	@Override
	public void onBackPressed() {
		//是否允许按process back
		if(!isDoBackPress) {
			super.onBackPressed();
			return;
		}
		
		if (isDocDirListViewShow()) {
			showDocDirList(View.GONE);
		} else if (mobark_activity_doc_bottombar_layout.getVisibility() == View.VISIBLE || mobark_activity_doc_bottombar_person_layout.getVisibility() == View.VISIBLE) {
			mobark_righttitle.performClick();
			return;
		} else if (mobark_ops_grid.getVisibility() == View.VISIBLE) {
			doRightMenu();
			return;
		}else {
			// Popping a level makes the new last entry current and takes its permission; for
			// example, [root, A] becomes [root] with folderid "-1".
			if (flist.size() > 1) {
				flist.remove(flist.size() - 1);
				FolderList f = flist.get(flist.size()-1);
				currentFolder = f;
				folderid = f.getFolderid();
				setCurrentFolderManagerPermit(f);
				setTitle(f.getFoldername());
				refreshFolderList();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Adds or removes one item without creating duplicates, then recomputes which bottom-bar
	 * buttons are enabled; a null item changes nothing but still triggers the recompute.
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
	 * Returns the live selection list, so callers see later changes and their own changes affect
	 * this screen.
	 */
	public ArrayList<Object> getSelectedDatas() {
		return selectedDatas;
	}

	/**
	 * Asks for a folder name. As in doDel, the negative button carries the OK text and sends
	 * OP_NEWFOLDER with the typed name.
	 */
	private void buildNewFileDialog() {
		final CustomInputDialog.Builder customBuilder = new CustomInputDialog.Builder(this);
		customBuilder.setTitle(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_enterprise_new_folder")))
			.setNegativeButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_ok")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String inputString = customBuilder.getInputString();
						doOp(OP.OP_NEWFOLDER, null, inputString, -99, false);
						dialog.dismiss();
					}
				}).setPositiveButton(ResManager.getInstance().getString(ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_item_cancel")), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Enables or disables the bottom-bar buttons for the current selection. The personal bar
	 * depends only on download permission. The other bar sets download separately and sets delete,
	 * copy, move and cancel-share together from the manage permission.
	 */
	private void checkPermit() {
		boolean isDownloadPermit = DocBiz.isDownloadPermit(selectedDatas);		
		if (typeValue.equals(FILE_TYPE.PERSON.getValue())) {
			if (isDownloadPermit) {
				mobark_person_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_selector")), null, null);
				mobark_person_download_btn.setEnabled(true);
			} else {
				mobark_person_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_un")), null, null);
				mobark_person_download_btn.setEnabled(false);
			}
		} else {
			boolean isManagePermit = DocBiz.isManagePermit(selectedDatas);
			if (isDownloadPermit) {
				mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_selector")), null, null);
				mobark_download_btn.setEnabled(true);
			} else {
				mobark_download_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_download_un")), null, null);
				mobark_download_btn.setEnabled(false);
			}

			if (isManagePermit) {
				mobark_del_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_down_delete_selector")), null, null);
				mobark_copy_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_copy_selector")), null, null);
				mobark_move_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_move_selector")), null, null);
				mobark_fx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_qxgx_selector")), null, null);

				mobark_fx_btn.setEnabled(true);
				mobark_del_btn.setEnabled(true);
				mobark_copy_btn.setEnabled(true);
				mobark_move_btn.setEnabled(true);
			} else {
				mobark_del_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_del_un")), null, null);
				mobark_copy_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_copy_un")), null, null);
				mobark_move_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_move_un")), null, null);
				mobark_fx_btn.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_list_qxgx_un")), null, null);

				mobark_fx_btn.setEnabled(false);
				mobark_del_btn.setEnabled(false);
				mobark_copy_btn.setEnabled(false);
				mobark_move_btn.setEnabled(false);
			}
		}
	}

	/**
	 * Only RESULT_OK replies are handled; a cancelled child screen leaves the state as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUESTCODE_FOLDERLIST) {
				// The op type comes as an enum ordinal in "op_flag" and defaults to move. Both
				// leave selection mode, but only a move reloads, since copying does not change
				// this folder's contents here.
				int op = OP.OP_MOVE.ordinal();
				if (data != null) {
					op = data.getIntExtra("op_flag", OP.OP_MOVE.ordinal());
				}

				doCancel();

				if (op == OP.OP_MOVE.ordinal()) {
					mobark_doc_list.beginRefesh();
				} else if (op == OP.OP_COPY.ordinal()) {
					// 复制成功
				}

			} else if (requestCode == 16) {
				// Picked paths arrive as "img_callback" from the album and as "data_callback" from
				// the file and video pickers; each is uploaded into the current folder.
				if (data != null) {
					ArrayList<String> fileList = data.getStringArrayListExtra("img_callback");
					doUpload(fileList);
				}
			} else if (requestCode == DocBiz.FILE_SELECTED_CALLBACK) {
				if (data != null) {
					ArrayList<String> fileList = data.getStringArrayListExtra("data_callback");
					doUpload(fileList);
				}
				
			} else if (requestCode == DocBiz.VIDEO_SELECTED_CALLBACK) {
				if (data != null) {
					ArrayList<String> fileList = data.getStringArrayListExtra("data_callback");
					doUpload(fileList);
				}
			} else if (requestCode == REQUESTCODE_SHARE) {
				if (data != null) {
					// A single row's share flag is updated in place from the result; if "position"
					// is missing, row 0 is used.
					boolean isshare = data.getBooleanExtra("isshare", false);
					int position = data.getIntExtra("position", 0);
					adapter.updateShare(position, isshare);
				}
			} else if (requestCode == REQUESTCODE_SHARE_ADD) {
				doCancel();
				mobark_doc_list.beginRefesh();
			}

		}
	}

	/**
	 * Uploads into the last folder on the path, passing that folder's id and the breadcrumb joined
	 * with "/" as its path label.
	 */
	private void doUpload(ArrayList<String> fileList) {
		FolderList folderList = flist.get(flist.size()-1);
		String folderid = folderList.getFolderid();
		DocBiz.uploadDocs(this, fileList, folderid, ActivityUtil.listToStringBySep(flist, "/"), typeValue);
	}

}
