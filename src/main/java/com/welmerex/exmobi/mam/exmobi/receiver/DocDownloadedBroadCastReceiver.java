/*
 * Forwards a document-downloaded broadcast to the screen registered through setActivity, calling
 * refresh methods on an EnterpriseDocActivity or an EnterpriseDocShareActivity. Intents with other
 * actions, other activity types and an unset activity are ignored.
 */
package com.welmerex.exmobi.mam.exmobi.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocActivity;
import com.welmerex.exmobi.mam.ui.activity.mcm.EnterpriseDocShareActivity;

public class DocDownloadedBroadCastReceiver extends BroadcastReceiver {

	private static final String TAG = DocDownloadedBroadCastReceiver.class.getSimpleName();

	public static final String  DOC_DOWNLOADED_ACTION="doc_downloaded_bcr_action";
	private Activity activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(DOC_DOWNLOADED_ACTION))
		{
			// Until setActivity has been called, the broadcast is dropped.
			if(activity==null)
			{
				return;
			}
			if (activity instanceof EnterpriseDocActivity) {
				EnterpriseDocActivity docactivity = (EnterpriseDocActivity) activity;
				docactivity.refreshTaskNum();//更新右上角实时刷新次数
				docactivity.refreshGridNum();//刷新文件夹中文件数量
				docactivity.refreshAdapter();//刷新界面
			} else if (activity instanceof EnterpriseDocShareActivity) {
				EnterpriseDocShareActivity docshareactivity = (EnterpriseDocShareActivity) activity;
				docshareactivity.refreshAdapter();//刷新界面
			}
		
		        
		}
		
	}
	/**
	 * Holds a strong reference until it is replaced; passing null makes the receiver do nothing.
	 */
	public void setActivity(Activity activity){
		this.activity=activity;
	}
}
