/*
 * Bridges a chat view to a script host. String properties arrive through set, named commands
 * arrive through call, and lifecycle calls are forwarded to an ImChatComponentRelativeLayout that
 * getView creates on first use. The same class serves one-to-one and group chat, chosen by a
 * static flag that the constructor writes, so the most recently built instance sets it for all.
 * Sent messages and icon taps are reported back as JSON strings passed to the script function
 * whose name was stored for that event.
 */
package com.zenvinex.ImComponent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.zenvinex.ImComponent.stub.Component;
import com.welmerex.speedtong.im.common.utils.FileAccessor;
import com.welmerex.speedtong.im.storage.ConversationSqlManager;
import com.welmerex.speedtong.im.storage.IMessageSqlManager;
import com.welmerex.speedtong.im.storage.ImgInfoSqlManager;
import com.welmerex.speedtong.im.ui.chatting.view.ViewImageInfo;
import com.welmerex.speedtong.im.ui.manager.CCPAppManager;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImChatComponent extends Component {
	
	public static boolean isGroup_ = false;
	
	/**
	 * Values set from the script side. The on* fields hold script function names that are called
	 * back later.
	 */
	public String receiverId = "";
	public String receiverIconUrl = "";
	public String iconUrl = "";
	public String oniconclick = "";
	public String onreceivericonclick = "";
	public String receiverName = "";
	public String mOnmessagesendclick = "";

	public ImChatComponent(boolean isGroup) {
		isGroup_ = isGroup;
	}

	@Override
	public String get(String name) {
		return null;
	}

	@Override
	public void set(String name, String value) {
		// Each name is compared separately and unknown names are ignored. Setting receiverId
		// reloads the chat only if the view already exists.
		if ("receiverId".equals(name)) {
			receiverId = value;
			
			if (layout != null) {
				layout.refreshChat(receiverId);
			}
		}
		if ("receiverIconUrl".equals(name)) {
			receiverIconUrl = value;
			// Icon URLs are also copied into static fields on CCPAppManager, which every instance
			// shares.
			CCPAppManager.receiverIconUrl = value;
		}
		if ("iconUrl".equals(name)) {
			iconUrl = value;
			CCPAppManager.iconUrl = value;
		}
		if ("oniconclick".equals(name)) {
			oniconclick = value;
		}
		if ("onreceivericonclick".equals(name)) {
			onreceivericonclick = value;
		}
		if ("onmessagesendclick".equals(name)) {
			mOnmessagesendclick = value;
		}
	}

	@Override
	public View getNativeView(View view) {
		return null;
	}

	@Override
	public void onResume() {
		if(layout!=null)
		layout.onResume();
	}
	
	@Override
	public void onPause() {
		if(layout!=null)
		layout.onPause();
	}

	@Override
	public void release() { 
		// Destroys the layout but keeps the reference, so a later getView returns this same
		// layout.
		if (layout != null) {
			layout.onDestroy();
		}
	}

	@Override
	public View getView() {
		// The layout is created on the first call, and every later call returns the same instance.
		if (layout == null) {
			initComponentView();
		}
		return layout;
	}

	@Override
	public void setVisibility(Integer visibility) {
	}
	
	public void setNativeValue(String value) {
		super.helper_setValue(value);
	}

	public void getNativeValue() {
		
	}	

	public void updateConnectState() {
		
	}

	public void controlPlusSubMenu() {
		
	}

	public void onClick(View v) {
		
	}

	@Override
	public void onActivityResult(Integer requestCode, Integer resultCode, Object data) {
		if (layout != null) {
			// data is cast to Intent, so any other type throws ClassCastException.
			layout.onActivityResult(requestCode, resultCode,
					(Intent) data);
		}	
	}

	public void doTaskToBackEvent() {
		
	}

	public void onNewIntent(Intent intent) {
		
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean onMenuOpened(int featureId, Menu menu) {
		controlPlusSubMenu();
		return false;
	}
	

	@Override
	public void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		
		if (layout != null) {
			layout.handleReceiver(context, intent);
		}
	}

	private ImChatComponentRelativeLayout layout;

	private void initComponentView() {

		// The layout gets its owning component through initView before onCreate(null) runs.
		layout = new ImChatComponentRelativeLayout(helper_getAndroidContext());

		layout.initView(this);

		onCreate();
	}

	public void onCreate() {

		if (layout != null) {
			layout.onCreate(null);
		}
	}
	
	public void closeWindow(){
		helper_closeWindow();
	}
	public void onmessagesendclickCallBack(ECMessage msg){
		if (msg == null){
			return;
		}
		// Text messages yield type "text" plus the text; images yield type "image" plus imgPath
		// when their record is found. Any other type sends an empty object.
		JSONObject json = new JSONObject();
		
		if (msg.getType() == ECMessage.Type.TXT) {

			try {
				json.put("type", "text");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			try {
				json.put("text",
						((ECTextMessageBody) msg.getBody()).getMessage());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		}else if (msg.getType() == ECMessage.Type.IMAGE) {
			try {
				json.put("type", "image");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (msg != null) {
				
				
				try {
					// Image ids are looked up first by the layout's current thread, then by the
					// thread id found for the static recipient id. With no ids or no image records
					// the method returns without calling the script.
					List<String> msgids = IMessageSqlManager
							.getImageMessageIdSession(layout
									.getmThread());

					if (msgids == null || msgids.isEmpty()) {
						long threadId = ConversationSqlManager
								.querySessionIdForBySessionId(ImChatComponentRelativeLayout.mRecipients);

						msgids = IMessageSqlManager
								.getImageMessageIdSession(threadId);
					}

					if ((null == msgids) || (msgids.isEmpty())) {
						return ;
					}

					ArrayList<ViewImageInfo> vi = (ArrayList<ViewImageInfo>) ImgInfoSqlManager
							.getInstance().getViewImageInfos(msgids);
					msgids.clear();
					if (vi == null || vi.isEmpty()) {
						return;
					}
					for (int i = 0; i < vi.size(); i++) {

						ViewImageInfo imgview = vi.get(i);

						String mImageUrl = imgview.getPicurl();

						// Only the record whose local id matches the sent message is used, and the
						// loop stops at the first match.
						if (vi.get(i) == null || !imgview.getMsgLocalId().equals(msg.getMsgId()))
						{
							continue;
						}

						// A non-empty picurl not starting with "http" is a local file name joined
						// to the image directory, so "a.jpg" becomes getImagePathName() +
						// "/a.jpg". An http address is passed through unchanged.
						if ((mImageUrl != null)
								&& (!TextUtils.isEmpty(mImageUrl))
								&& (!mImageUrl.startsWith("http"))) {
							mImageUrl = FileAccessor.getImagePathName() + "/" + mImageUrl;
						} else {
							mImageUrl = imgview.getPicurl();
						}
						json.put("imgPath", mImageUrl);
						break;
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		
		}
		
				String functionName = mOnmessagesendclick;
				helper_callJsFunctionScript(functionName, json.toString());
		
	}
	
	public void onNotifyCallBack(String voipId, boolean isReceiver) {
		
		// A null or empty id sends nothing. Otherwise {"id": voipId} goes to onreceivericonclick
		// when isReceiver is true, and to oniconclick when it is not.
		if (voipId == null || voipId.length() <=0){
			return;
		}
		
		JSONObject json = new JSONObject();
		
		if (voipId != null && voipId.length()>0) {
			try {
				json.put("id", voipId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		String functionName = oniconclick;
		if (isReceiver){
			functionName = onreceivericonclick;			
		}
		helper_callJsFunctionScript(functionName, json.toString());
	}

	@Override
	public String call(String functionName, String param1, String param2,
			String param3, String param4, String param5, String param6,
			String param7) {
		// "clear" returns "true" or "false". "setConfig" passes param1 and param2 to the layout
		// and, like every other name, returns null.
		if (functionName != null && functionName.equals("clear")){
			boolean ret = clear();
			return String.valueOf(ret);
		} else if (functionName != null && functionName.equals("setConfig")) {

			if (layout != null) {
				layout.refreshChat(param1, param2);
			}
		}
		return null;
	}
	
	private boolean clear() {
		// Returns false when the view was never created; otherwise it returns the layout's own
		// result.
		if (layout == null) {
			return false;
		}else {
			return layout.clearMessage();	
		}
	}
}
