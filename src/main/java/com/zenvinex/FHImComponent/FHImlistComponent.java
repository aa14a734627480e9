/*
 * Exposes the recent-conversation list to the component host. Script code registers callback names
 * through set, the component lazily builds an FHImlistComponentRelativeLayout, and that layout
 * calls onNotifyCallBack when a row is tapped. Once a view is built, the static imlistcom points
 * at the component that built it, and release destroys the layout and clears that reference.
 */
package com.zenvinex.FHImComponent;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.zenvinex.FHImComponent.stub.Component;
import com.welmerex.rtc.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class FHImlistComponent extends Component {
	/**
	 * Set when the view is built and reset to null in release, so it is null before the first
	 * getView or getNativeView call.
	 */
	public static FHImlistComponent imlistcom=null;
	private FHImlistComponentRelativeLayout layout;
	
	/**
	 * Script function names; the layout reads ongroupclick and onmemberclick when a row is tapped.
	 */
	public String onnotifyclick = "";
	public String onmemberclick = "";
	public String ongroupclick = "";
	public String onmessage = "";

	@Override
	public void release() {
		if(layout != null){
			layout.onDestroy();
		}
		imlistcom=null;
	}

	public void setNativeValue(String value) {
		super.helper_setValue(value);
	}

	public void getNativeValue() {

	}

	@Override
	public View getNativeView(View view) {
		// Both view paths build the same layout only once and return the cached one afterwards.
		if(layout == null)
			initComponentView(view);
		return layout;
	}
	@Override
	public View getView() {
		if(layout == null)
			initComponentView();
		return layout;
	}

	/**
	 * Forwards only when both the callback name and the JSON string are non-empty.
	 */
	public void notifyOnmessage(String json){
		if(onmessage!=null&&onmessage.length()>0){
			if(json!=null&&json.length()>0){
				super.helper_callJsFunctionScript(onmessage, json);
			}
		}
	}

	public void notifyMamItemsChange(Boolean isEnd){
	}

	private void initComponentView() {
		imlistcom=this;
		layout = new FHImlistComponentRelativeLayout(super.helper_getAndroidContext(),this);
		onCreate();
	}
	private void initComponentView(View headerView) {
		imlistcom=this;
		layout = new FHImlistComponentRelativeLayout(super.helper_getAndroidContext(), this);
		onCreate();
	}
	public void onCreate(){
		if (layout!=null) {
			layout.onCreate();
		}
	}
	
	@Override
	public void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		controlPlusSubMenu();
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
	
		return false;
	}

	public void controlPlusSubMenu() {
		
	}

	public void doTaskToBackEvent() {
		
	}

	public void updateConnectState() {
		
	}

	public void onClick(View view) {
		
	}

	public void onNewIntent(Intent intent) {
		
	}

	@Override
	public void onResume() {

		 if(layout != null){
			 layout.onResume();
		 }
	}

	@Override
	public void onPause() {

		 if(layout != null){
			 layout.onPause();
	        }
	}

	@Override
	public void setVisibility(Integer visibility) {
		if(layout!=null){
			// visibility is an Android View visibility constant, applied directly to the layout.
			layout.setVisibility(visibility);
		}
	}

	@Override
	public void set(String key, String value) {
		if ("onnotifyclick".equals(key)) {
			this.onnotifyclick = value;
		}
		if ("onmemberclick".equals(key)) {
			this.onmemberclick = value;
		}
		if ("ongroupclick".equals(key)) {
			this.ongroupclick = value;
		}
		if ("onmessage".equals(key)) {
			this.onmessage = value;
		}
	}

	@Override
	public String get(String key) {
		return null;
	}

	@Override
	public String call(String name, String param1, String param2,
			String param3, String param4, String param5, String param6,
			String param7) {
		return null;
	}

	/**
	 * callBackUrl is the script function to call. The id goes under "groupId" for groups and under
	 * "voipId" otherwise, and the name is the JSON-converted userName, or the id itself when
	 * userName is empty. For example, group 42 with no name gives {"groupId":"42","name":"42"}. A
	 * JSONException only skips its field, and the call still goes out.
	 */
	public void onNotifyCallBack(String callBackUrl,String groupId, String userName,boolean isGroup) {
			JSONObject json = new JSONObject();
	        if (groupId != null && groupId.length() > 0) {
	        	 try {
	        		 if (isGroup){
	 					json.put("groupId", groupId);
	        		 }else{
	        			 json.put("voipId", groupId);
	        		 }
	        	 } catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        if (userName != null && userName.length() > 0) {
	        	 try {
	        			json.put("name", Utils.string2Json(userName));
	        	 } catch (JSONException e) {
	        		 e.printStackTrace();
	        	 }
	        }else{
	        	 try {
            		json.put("name", groupId);
	        	 } catch (JSONException e) {
	        		 e.printStackTrace();
	        	 }
	        }
				super.helper_callJsFunctionScript(callBackUrl,
						json.toString());
		}
}
