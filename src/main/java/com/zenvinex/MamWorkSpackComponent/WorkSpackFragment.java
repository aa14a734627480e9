/*
 * Hosts a workspace screen with two grids, one of installed apps and one of module tiles, and
 * drives all work through handler messages. onViewCreated stores the root view and posts INIT,
 * which builds both grids and their listeners. Resume or unhide posts ONLOAD, which leaves edit
 * mode, rescans installed widgets, refreshes the UI and requests the update list. A successful
 * update-list result stores paramsMap and starts a chain that polls mQueue one module at a time
 * for message counts, each count result posting the next poll. Clicks store currentDataInfo or
 * currentModule before posting the check request that later reads them; isPaused stops the count
 * chain.
 */
package com.zenvinex.MamWorkSpackComponent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.biz.app.AppBiz;
import com.welmerex.exmobi.mam.sdk.biz.app.ModuleUtil;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.manager.AppManager;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.net.event.GetAppUpdateListEvent;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoMRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoReqEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.CheckAppInfoRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetAppUpdateListRsp;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetExmobiAppNumEvent;
import com.welmerex.exmobi.mam.sdk.net.rsp.app.GetModuelNumRsp;
import com.welmerex.exmobi.mam.sdk.util.AppUtils;
import com.welmerex.exmobi.mam.sdk.util.ExmobiUtil;
import com.welmerex.exmobi.mam.sdk.util.L;
import com.welmerex.exmobi.mam.ui.activity.app.AppStoreActivity;
import com.welmerex.exmobi.mam.ui.activity.app.ExmobiModuleSetActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.McmHomeActivity;
import com.welmerex.exmobi.mam.ui.adapter.AppGridAdapter;
import com.welmerex.exmobi.mam.ui.adapter.ExmobiModlueGridAdapter;
import com.welmerex.exmobi.mam.ui.widget.FHLineGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Uses the grids' delete-icon visibility and the adapters' isDelete flag as the edit-mode state;
 * toEditState and doEditOK keep both adapters and the top button layouts in step.
 */
public class WorkSpackFragment extends BaseFragment {

    private static final String TAG = WorkSpackFragment.class.getSimpleName();

    public static final String REFRESH_MODULE_ACTION = "com.fh.refresh.exmobimodule.action";

    public static final String REFRESH_ACTION = "com.fh.refresh.action";

    private View exmobi_module_layout;

    private ExmobiModlueGridAdapter exmobiAppMAdapter;
    
    private AppGridAdapter appAdapter;

    /**
     * Key-to-value replacements taken from the update-list result; each key found in a module's
     * count parameter is replaced by its value.
     */
    private HashMap<String, String> paramsMap = null;

    private View view;

    private static final int ONLOAD = 2002;

    private static final int INIT = 2003;

    private static final int NUM_QUERY_MSGNO = 3023;

    private BroadcastReceiver updateReceiver;

    /**
     * Set by an app click, or resolved from currentModule for a module click, and read again when
     * the matching check result arrives, so it must stay unchanged between request and result.
     */
    private AppDataInfo currentDataInfo;
    
    private com.welmerex.exmobi.mam.exmobi.Module currentModule;

    /**
     * Modules still waiting for a count request; rebuilt by refreshUI and drained one entry per
     * NUM_QUERY_MSGNO message.
     */
    LinkedBlockingQueue<com.welmerex.exmobi.mam.exmobi.Module> mQueue;

    public static final int GETUPDATEAPP_MSGNO = 2004;

    public static final int CHECKAPP_MSGNO = 2005;

    private static final int CHECKAPP_MSGNO_MODULE = 2006;
    
    public static final int CHECKAPP_MSGNO_CHACK= 2025;
    
    /**
     * Milliseconds after a touch-down that ended edit mode during which app-grid clicks are
     * ignored.
     */
    static final int pendownDelay = 500;
    
    public MamWorkSpackComponent comm_ =null;
    
    View mContextView = null;

    /**
     * Time of the last app-grid touch-down that left edit mode; compared with pendownDelay in the
     * click listener.
     */
    long pendownTime = 0L;

    public WorkSpackFragment(Context context) {
        super(context);
    }
    
    public void initView(MamWorkSpackComponent comm) {
	this.comm_ = comm;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	Log.d(TAG, "onCreate");
	super.onCreate(savedInstanceState);

	// REFRESH_ACTION re-requests the update list through the handler, while REFRESH_MODULE_ACTION
	// only redraws the module grid and rebuilds the count queue; the receiver stays registered
	// until onDestroy.
	updateReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(android.content.Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(REFRESH_ACTION)) {
		    getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
		} else if (action.equals(REFRESH_MODULE_ACTION)) {
		    L.d(TAG, "receive REFRESH_MODULE_ACTION");
		    refreshUI();
		}
	    }
	};
	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(REFRESH_ACTION);
	intentFilter.addAction(REFRESH_MODULE_ACTION);
	act.registerReceiver(updateReceiver, intentFilter);

    }

    public View onCreateView() {
	Log.d(TAG, "onCreateView");
		LayoutInflater layoutInf = LayoutInflater.from(act);
		// Inflates the workspace layout and adds it to this view filling the parent, so this view
		// is the container for everything the handler later finds by id.
		mContextView = layoutInf.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_fragment_ws"), null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(mContextView, params);
	return mContextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	Log.d(TAG, "onViewCreated");
	showRightBtnLayout();
	initTopBtnListener();
	
	exmobi_module_layout = view
		.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_module_layout"));

	this.view = view;
	
	// Grid setup is deferred to the INIT message so it runs on the handler after view has been
	// stored.
	getmHandler().sendEmptyMessageDelayed(INIT, 100);
    }

    private void initTopBtnListener() {
    }

    public void onStart() {
	Log.d(TAG, "onStart visible:" + isVisible());
    }

    @Override
    public void onResume() {
	Log.d(TAG, "onResume");
	Log.d(TAG, "isResumed:" + isResumed());
	Log.d(TAG, "visible:" + isVisible());
	Log.d(TAG, "hide:" + isHidden());
	// Since isVisible always returns true, the first branch always posts ONLOAD and the second
	// never does, so each resume posts exactly one load 100 ms later.
	if (isVisible()) {
	    getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
	}
	if (!isVisible() && !isHidden()) {
	    getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
	}
	// isPaused is cleared after the base resume so a new count chain started by ONLOAD is not cut
	// short.
	super.onResume();
	isPaused = false;
    }

    public void onLoad() {
	Log.d(TAG, "onLoad");
	// Leaves edit mode first so the refreshed grids show no delete icons.
	doEditOK();
	AppManager.getInstance().searchInstalledWidget();
	refreshUI();
	getmHandler().sendEmptyMessage(GETUPDATEAPP_MSGNO);
    }
    
    /**
     * Fixed at true, which makes every visibility check in this class take its visible branch.
     */
    public boolean isVisible() {
	return true;
    }
    
    public boolean isResumed() {
	return true;
    }
    
    public boolean isHidden() {
	return true;
    }
    
    public void onHiddenChanged(boolean hidden) {
	Log.d(TAG, "onHiddenChanged-->hidden:" + hidden + ",isVisible:" + isVisible() + ",resumed:" + isResumed());
	// Only an unhide reloads; with isVisible fixed at true, every unhide posts ONLOAD.
	if (!hidden) {
	    if (isVisible()) {
		getmHandler().sendEmptyMessageDelayed(ONLOAD, 100);
            }
	}
    }

    /**
     * 初始化exmobi模块
     */
    private void initExmobiModules(View view) {
	FHLineGridView exmobi_module_grid = (FHLineGridView) view
		.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_module_grid"));

	exmobiAppMAdapter = new ExmobiModlueGridAdapter(act);
	exmobiAppMAdapter.setHf(this);

	exmobi_module_grid.setAdapter(exmobiAppMAdapter);
	/**
	 * 初始化点击事件
	 */
	initModuleListener(exmobi_module_grid, exmobiAppMAdapter);
    }

    private void initModuleListener(FHLineGridView exmobi_module_grid, ExmobiModlueGridAdapter exmobiAppMAdapter) {

	/**
	 * 长按
	 */
	exmobi_module_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		L.d(TAG, "onItemLongClick...");
		// When fewer than the maximum modules are shown, position size is the trailing add tile;
		// for example with 3 modules and a maximum of 8, positions 0 to 2 are modules and 3 is the
		// add tile, which a long press leaves out of edit mode.
		int size = ExmobiUtil.getDisplayModule(act).size();
		if (size < AppConstant.getModuleMaxNum(act)) {
		    if (position != size) {
			toEditState();
		    }
		} else {
		    toEditState();
		}
		return true;
	    }
	});

	/**
	 * 点击
	 */
	exmobi_module_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {

		// Clicks are ignored while a check request shows its progress dialog and while the tile
		// shows its delete icon in edit mode.
		if (!isProgressDialogShow()) {
		    View delView = view
			    .findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_delete"));
		    /**
		     * 如果不在编辑状态
		     */
		    if (delView.getVisibility() != View.VISIBLE) {
			int size = ModuleUtil.getSelectedModule(act).size();
			if (size < AppConstant.getModuleMaxNum(act)) {
			    /**
			     * 点击的为最后的添加项，进入模块设置
			     */
			    if (position == size) {
				Intent intent = new Intent(act, ExmobiModuleSetActivity.class);
				act.startActivity(intent);
			    } else {
				com.welmerex.exmobi.mam.exmobi.Module module = (com.welmerex.exmobi.mam.exmobi.Module) adapter
					.getItemAtPosition(position);
				// currentModule must be set before the message is sent, since the handler case
				// reads it to build the request.
				currentModule = module;
				getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
			    }
			} else {
			    com.welmerex.exmobi.mam.exmobi.Module module = (com.welmerex.exmobi.mam.exmobi.Module) adapter
				    .getItemAtPosition(position);
			    currentModule = module;
			    getmHandler().sendEmptyMessage(CHECKAPP_MSGNO_MODULE);
			}
		    }
		}
	    }
	});

    }

    public void refreshUI() {
	// Before INIT has created the module adapter the module layout is simply hidden; afterwards
	// the layout shows only when an app module exists, and only then is the count queue rebuilt.
	if (exmobiAppMAdapter != null) {
	    exmobiAppMAdapter.notifyDataSetChanged();
	    boolean isExist = ModuleUtil.isAppModuleExist(act);
	    L.d(TAG, "refreshUI" + isExist);
	    if (!isExist) {
		exmobi_module_layout.setVisibility(View.GONE);
	    } else {
		exmobi_module_layout.setVisibility(View.VISIBLE);
		mQueue = ModuleUtil.getDisplayModuleQueue(act);
	    }

	} else {
	    exmobi_module_layout.setVisibility(View.GONE);
	}
    }

    /**
     * 初始化应用网格及点击事件
     * 
     * @param view
     */
    private void initApps(View view) {
	FHLineGridView appGrid = (FHLineGridView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_app_grid"));
	appGrid.setVisibility(View.VISIBLE);

	appAdapter = new AppGridAdapter(act);
	appAdapter.setWsFragment(this);
	appGrid.setAdapter(appAdapter);

	initAppsListener(appGrid, appAdapter);
    }

    /**
     * Returns true when the key was consumed by leaving edit mode, and false otherwise so the
     * caller can handle the key.
     */
    public boolean onKeyUp(Integer keyCode, KeyEvent event) {
	boolean b = false;
	if (appAdapter != null && appAdapter.isDelete) {
	    doEditOK();
	    b = true;
	}
	return b;
    }

    private void initAppsListener(FHLineGridView appGrid, final AppGridAdapter adapter) {
	this.setOnKeyListener(new View.OnKeyListener() {

	    @Override
	    public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	    }
	});
	// Any touch-down on this view ends edit mode; returning the view's own onTouchEvent result
	// lets normal touch handling continue.
	this.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    if (appAdapter != null && appAdapter.isDelete) {
			doEditOK();
		    }
		}
		return v.onTouchEvent(event);
	    }
	});
	appGrid.setOnTouchListener(new View.OnTouchListener() {

	    @Override
	    public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    if (appAdapter != null && appAdapter.isDelete) {
			// Recording the time before leaving edit mode makes the click that finishes this same
			// tap fall inside pendownDelay and get dropped, so ending edit mode does not also open
			// an app.
			pendownTime = System.currentTimeMillis();
			doEditOK();
		    }
		}
		return v.onTouchEvent(event);
	    }
	});
	/**
	 * 点击
	 */
	appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {

		// AppManager size(1) is compared with the position to detect the trailing tile that opens
		// the app store.
		int size = AppManager.getInstance().size(1);
		if (!isProgressDialogShow() && (appAdapter == null || !appAdapter.isDelete)) {
		    // 防止长按后执行点击事件
		    if (System.currentTimeMillis() - pendownTime < pendownDelay) {
			return;
		    }
		    if (pos == size) {
			Intent intent = new Intent(act, AppStoreActivity.class);
			act.startActivity(intent);
		    } else { // 点击
			View delView = view
				.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmbi_mam_sdk_grid_item_delete"));
			if (delView.getVisibility() != View.VISIBLE) {
			    currentDataInfo = (AppDataInfo) adapter.getItemAtPosition(pos);
			    // The host app opens its own home screen directly; any other app goes through a
			    // server check first.
			    if (currentDataInfo.isSelfApp()) {
				Intent intent = new Intent(act, McmHomeActivity.class);
				act.startActivity(intent);
			    } else {
				getmHandler().sendEmptyMessage(CHECKAPP_MSGNO);
			    }
			}
		    }
		}
	    }
	});

	appGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	    @Override
	    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

		int size = AppManager.getInstance().size(1);

		// The trailing store tile never enters edit mode; toEditState needs both adapters, which
		// INIT has created before these listeners can fire.
		if (pos != size) {
		    toEditState();
		}
		return true;
	    }
	});

    }

    private void toEditState() {
	appAdapter.setDelete(true);
	appAdapter.notifyDataSetChanged();
	exmobiAppMAdapter.setDelete(true);
	exmobiAppMAdapter.notifyDataSetChanged();

	hideRightBtnLayout();
	showThirdBtnLayout();
    }

    private void doEditOK() {
	// Tolerates adapters that are still null so it can run from ONLOAD or key handling before INIT
	// has built the grids.
	showRightBtnLayout();
	hideThirdTtnLayout();

	if (appAdapter != null) {
	    appAdapter.setDelete(false);
	    appAdapter.notifyDataSetChanged();
	}

	if (exmobiAppMAdapter != null) {
	    exmobiAppMAdapter.setDelete(false);
	    exmobiAppMAdapter.notifyDataSetChanged();
	}
    }

    @Override
    public void initHandler(Message msg) {
	switch (msg.what) {
	case INIT: {
	    // Module grid is built before the app grid; the app listeners touch the module adapter
	    // through toEditState.
	    initExmobiModules(view);
	    initApps(view);
	    break;
	}
	case ONLOAD:
	    onLoad();
	    break;
	case GETUPDATEAPP_MSGNO: {
	    GetAppUpdateListEvent uReq = new GetAppUpdateListEvent(act.getApplicationContext());
	    GetAppUpdateListRsp uRes = new GetAppUpdateListRsp();
	    sendHttpMsg(uReq, uRes, this);
	    break;
	}
	case CHECKAPP_MSGNO: {
	    // The progress bar shown here is hidden by the case that receives the CheckAppInfoRsp
	    // result.
	    showProgressBar();
	    CheckAppInfoReqEvent cReq = new CheckAppInfoReqEvent();
	    cReq.appid_ = currentDataInfo.appid_;
	    cReq.appVersion = currentDataInfo.version_;
	    cReq.apptype = currentDataInfo.apptype;
	    CheckAppInfoRsp cRsp = new CheckAppInfoRsp();
	    sendHttpMsg(cReq, cRsp, this);
	    break;
	}
	case CHECKAPP_MSGNO_MODULE: {
	    showProgressBar();
	    CheckAppInfoReqEvent cMReq = new CheckAppInfoReqEvent();
	    cMReq.appid_ = currentModule.getAppid();
	    
	    // Version and type are taken from the installed app record matching the module's app id
	    // and type, and that record becomes currentDataInfo for the result case.
	    currentDataInfo = AppManager.getInstance().getApp(currentModule.getAppid(),currentModule.getAppType());
	    
	    cMReq.appVersion = currentDataInfo.version_;
	    cMReq.apptype = currentDataInfo.apptype;
	    CheckAppInfoMRsp cmRsp = new CheckAppInfoMRsp();
	    sendHttpMsg(cMReq, cmRsp, this);
	    break;
	}
	case NUM_QUERY_MSGNO: {
	    if (mQueue != null) {
		// When paused the queue is emptied and no further poll is posted, ending the chain until
		// refreshUI rebuilds it and a new update-list result restarts it.
		if (isPaused) {
		    mQueue.clear();
		    return;
		}

		// An empty queue returns null and no message is posted, which is how the chain ends
		// normally.
		com.welmerex.exmobi.mam.exmobi.Module module = mQueue.poll();
		if (module != null) {
		    String url = module.getUrl();
		    String param = module.getParam();
		    if (StringUtils.isNotEmpty(url)) {
			String moduleUrl = ExmobiUtil.getModuleUrl(url);
			if (moduleUrl != null) {
			    GetExmobiAppNumEvent exmobiReq = new GetExmobiAppNumEvent();
			    exmobiReq.bcsUrl = moduleUrl;
			    // The parameter is built from the module's own param after app-specific
			    // substitution, then every paramsMap key is replaced literally; for example with
			    // paramsMap holding "$a" to "1", "x=$a" becomes "x=1".
			    String moduleParam = ExmobiUtil.getModuleParam(ModuleUtil.replaceModulesParam(module.getAppid(), module.getAppType(), param));
			    if (StringUtils.isNotEmpty(moduleParam)) {
				if (paramsMap != null) {
				    Iterator<Map.Entry<String, String>> iter = paramsMap.entrySet().iterator();
				    while (iter.hasNext()) {
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue();
					moduleParam = moduleParam.replace(key, val);
				    }
				}
				exmobiReq.param = moduleParam;
			    }
			    // The response carries the module so the count result can be filed against it;
			    // only one count request is in flight at a time.
			    GetModuelNumRsp mRsp = new GetModuelNumRsp();
			    mRsp.setM(module);
			    sendHttpMsg(exmobiReq, mRsp, this);
			} else {
			    // Modules whose url yields no module url, or that have no url at all, are skipped
			    // by posting the next poll at once.
			    getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
			}
		    } else {
			getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
		    }
		}
	    }
	    break;
	}
	case 1003: {
	    if (msg.obj instanceof GetAppUpdateListRsp) {
		GetAppUpdateListRsp r = (GetAppUpdateListRsp) msg.obj;
		if (r.isOK()) {

		    // paramsMap is stored before the chain starts so every count request in it uses the
		    // new replacements.
		    paramsMap = r.getParamsMap();
		    getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
		    
		    refreshUpdateList(r.getUpdateAppList());
		    AppUtils.refreshInstallList(r.getInstallAppList(), act);
		    AppUtils.refreshUninstallList(r.getUninstallApps(), act);
		    AppUtils.refreshMustInstallList(r.getResultmessage(), r.getMustinstallapps(), act);
		    AppUtils.refreshAppModule(act, r.getModules());
		} else {
		    String resultmessage = r.getResultmessage();
		    if (StringUtils.isNotEmpty(resultmessage)) {
		    }
		}
	    }
	    break;
	}
	case 1056: {
	    Object obj = msg.obj;
	    // A payload module's result holds a map of sub-module name to count, each stored under a
	    // new Module with the parent's app id and type; otherwise one count is stored for the
	    // module itself.
	    if (obj instanceof GetModuelNumRsp) {
		GetModuelNumRsp mr = (GetModuelNumRsp) obj;
		if (mr.isOK()) {
		    com.welmerex.exmobi.mam.exmobi.Module module = mr.getM();
		    if (module.isPayload()) {
			HashMap<String, String> nums = mr.getNums();
			Iterator<String> iterator = nums.keySet().iterator();
			while (iterator.hasNext()) {
			    String moduleName = iterator.next();
			    com.welmerex.exmobi.mam.exmobi.Module mod = new com.welmerex.exmobi.mam.exmobi.Module();
			    mod.setAppid(module.getAppid());
			    mod.setAppType(module.getAppType());
			    mod.setModulename(moduleName);
			    ExmobiUtil.addModuleMsgNum(mod, nums.get(moduleName));
			}
		    } else {
			String msgNum = mr.getMsgNum();
			L.d(TAG, module.getModulename() + ":" + msgNum);
			ExmobiUtil.addModuleMsgNum(module, msgNum);
		    }
		}
		// The next poll is posted whether or not the result was OK, so one failing module does not
		// stop the rest of the queue.
		getmHandler().sendEmptyMessage(NUM_QUERY_MSGNO);
		exmobiAppMAdapter.notifyDataSetChanged();
	    }
	    break;
	}
	// Handles the result of a module check, passing currentModule and currentDataInfo set by the
	// click; a failed result shows the server's message.
	case 196624: {
	    hideProgressBar();
	    if (msg.obj instanceof CheckAppInfoMRsp) {
		CheckAppInfoMRsp cir = (CheckAppInfoMRsp) msg.obj;
		if (cir.isOK()) {
		    AppBiz.doCheckAppModuleBiz(act, cir, currentModule , currentDataInfo);
		} else {
		    String resultmessage = cir.getResultmessage();
		    showToast(resultmessage);
		}
	    }
	    break;
	}
	case 1010: {
	    hideProgressBar();
	    // Handles the result of an app check for the app stored in currentDataInfo by the app-grid
	    // click.
	    if (msg.obj instanceof CheckAppInfoRsp) {
		CheckAppInfoRsp cir = (CheckAppInfoRsp) msg.obj;
		if (cir.isOK()) {
		    AppBiz.doCheckAppBiz(act, cir , currentDataInfo);
		} else {
		    String resultmessage = cir.getResultmessage();
		    showToast(resultmessage);
		}
	    }
	    break;
	}
	default:
	    break;
	}

    }

    private void refreshUpdateList(ArrayList<AppDataInfo> updateAppList) {
	// A null or empty list changes nothing and skips the redraw.
	if (updateAppList == null || updateAppList.size() <= 0) {
	} else {
	    for (AppDataInfo appDataInfo : updateAppList) {
		String appid_ = appDataInfo.appid_;
		// Every installed widget whose app id matches an entry in the update list is flagged,
		// giving one nested pass per update entry.
		ArrayList<AppDataInfo> installedWidgets = AppManager.getInstance().getInstalledWidgets();
		for (AppDataInfo installApp : installedWidgets) {
		    if (appid_.equals(installApp.appid_)) {
			installApp.hasUpdateVersion = true;
		    }
		}
	    }
	    if (appAdapter != null) {
		appAdapter.notifyDataSetChanged();
	    }
	}
    }

    public void onDestroy() {
	// unregisterReceiver throws when the receiver is not registered, so the failure is caught and
	// only logged.
	try {
	    act.unregisterReceiver(updateReceiver);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	if (appAdapter != null) {
	    appAdapter.removeObservers();
	}
	if (exmobiAppMAdapter != null) {
	    exmobiAppMAdapter.removeObservers();
	}
    }

    public void onPause() {
	L.d(TAG, "onPause");
	// Read by the NUM_QUERY_MSGNO case to clear the queue and stop the count chain while the
	// screen is paused.
	isPaused = true;
    }
}
