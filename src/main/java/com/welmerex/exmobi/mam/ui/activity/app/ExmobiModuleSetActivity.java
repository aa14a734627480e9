/*
 * Lets the user choose which ExMobi app modules to follow, up to a configured limit, in a grid
 * with sticky headers. findAllButton reads the limit, builds the adapter with the modules saved in
 * ExmobiDB for the current account and ecid, binds the grid and posts INIT. When INIT is handled,
 * the installed module apps and their modules go into the adapter, or the screen closes if there
 * are none. The third title button applies the adapter's result and closes.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.biz.app.ModuleUtil;
import com.welmerex.exmobi.mam.sdk.model.AppConstant;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.ui.adapter.ModuleSetAdapter;
import com.welmerex.exmobi.mam.ui.widget.StickyGridHeadersGridView;

import java.util.ArrayList;

public class ExmobiModuleSetActivity extends BaseActivity {

	protected static final String TAG = ExmobiModuleSetActivity.class
			.getSimpleName();

	private StickyGridHeadersGridView gv;

	/**
	 * Handler message for the deferred first load, handled in initHandler.
	 */
	private static final int INIT = 0x3E8;
	private TextView module_desc;
	// 选取模块数上限
	int MODULESELECT_MAXNUM = 8;
	private ModuleSetAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after BaseActivity.onCreate has bound titleText in findAllButton, so the title
		// shows.
		this.setTitle("我的关注");
	}

	private void getDBSelectedModule() {

		adapter = new ModuleSetAdapter(ExmobiModuleSetActivity.this,
				MODULESELECT_MAXNUM);

		// Requires Global to hold person info and settings; their account and ecid select the
		// saved modules.
		PersonInfo personInfo = Global.getInstance().getPersonInfo();
		OaSetInfo settinfo = Global.getInstance().getSettinfo();
		adapter.setModules(ExmobiDB.getInstance().queryModules(
				personInfo.getAccount(), settinfo.getEcid(), null, null));
	}

	@Override
	public void initLayout() {
		setContentView(ResManager.getInstance().getResourcesIdentifier(
				"R.layout.exmobi_mam_sdk_activity_moduleset"));
	}

	@Override
	public void findAllButton() {
		super.findAllButton();
		showLeftBtnLayout();
		showThirdBtnLayout();
		// Read before getDBSelectedModule, so the adapter and the hint text get the configured
		// limit rather than the default 8.
		MODULESELECT_MAXNUM = AppConstant.getModuleMaxNum(this);
		getDBSelectedModule();
		this.module_desc = (TextView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_module_desc"));
		module_desc.setText("您最多可选择" + MODULESELECT_MAXNUM + "个关注！");

		gv = (StickyGridHeadersGridView) findViewById(ResManager.getInstance()
				.getResourcesIdentifier("R.id.exmobi_mam_sdk_sgv"));
		gv.setAdapter(adapter);

		// Posted rather than called, so refreshUI runs from the message queue after onCreate
		// returns.
		getmHandler().sendEmptyMessage(INIT);
	}

	@Override
	public void initButtonCallBack() {
		super.initButtonCallBack();
		// Replaces the base back listener, so back closes the screen without hideProgressBar and
		// without updateResult.
		this.backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExmobiModuleSetActivity.this.finish();
			}
		});
		this.mobark_img_third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter's updateResult runs before the screen closes.
				adapter.updateResult();
				ExmobiModuleSetActivity.this.finish();
			}
		});
	}

	@Override
	public void initHandler(Message msg) {
		switch (msg.what) {
		case INIT: {
			refreshUI();
			break;
		}

		default:
			break;
		}

	}

	private void refreshUI() {
		ArrayList<AppDataInfo> exmobiModuleApps = ModuleUtil
				.getModuleApps(this);
		// With no module apps there is nothing to choose, so the user is told and the screen
		// closes.
		if (exmobiModuleApps == null || exmobiModuleApps.size() == 0) {
			this.showToast("当前无ExMobi应用模块，请先安装有模块的ExMobi应用.");
			this.finish();
		} else {
			ArrayList<Module> exmobiModules = ModuleUtil
					.getAppModules(this);
			// Apps and their modules are added together, then a single notify redraws the grid.
			adapter.addAppsData(exmobiModuleApps);
			adapter.addModules(exmobiModules);
			adapter.notifyDataSetChanged();
		}

	}

}
