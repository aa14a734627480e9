/*
 * Bridges a single or group chat screen into the component host. Script-side code configures it
 * through set and call, and it forwards lifecycle, result and broadcast events to a lazily built
 * FHImChatComponentRelativeLayout. User actions flow the other way, as JSON payloads handed to
 * script function names that were stored through set. The two static fields hold the last
 * constructed instance and its group flag, so every instance shares them.
 */
package com.zenvinex.FHImComponent;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.zenvinex.FHImComponent.stub.Component;
import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.welmerex.rtc.service.store.IMStoreService;
import com.welmerex.rtc.service.store.dataobj.content.ContentParser;
import com.welmerex.rtc.service.store.dataobj.content.ImageContent;
import com.welmerex.rtc.ui.chat.item.RenderType;

import org.json.JSONException;
import org.json.JSONObject;

public class FHImChatComponent extends Component {
	/**
	 * Overwritten by every constructor, so it refers to the most recently created chat component.
	 */
	public static FHImChatComponent fhImChatComponent;
	/**
	 * Static, so creating a group chat component switches this flag for all existing instances
	 * too.
	 */
	public static boolean isGroup_=false;
	public String receiverId = "";
	public String receiverIconUrl = "";
	public String iconUrl = "";
	public String oniconclick = "";
	public String onreceivericonclick = "";
	public String receiverName  = "";
	public String mOnmessagesendclick="";
	private FHImChatComponentRelativeLayout layout;

	/**
	 * ComponentFactory passes true for the group chat class name and false for the one-to-one
	 * name.
	 */
	public FHImChatComponent(boolean isGroup) {
		fhImChatComponent=this;
		isGroup_=isGroup;

	}

	@Override
	public void release() {
		if (layout != null) {
			layout.onDestroy();
		}
	}

	public void setNativeValue(String value) {
		super.helper_setValue(value);
	}

	public void getNativeValue() {
	}

	@Override
	public void handleReceiver(Context context, Intent intent) {
		super.handleReceiver(context, intent);
		if(layout != null){
			layout.handleReceiver(context, intent);
		}
	}

	@Override
	public View getView() {
		// The view is built on the first request, and later calls return the same layout.
		if (layout == null)
			initComponentView();
		return layout;
	}

	@Override
	public void set(String key, String value) {
		// A new receiver id reloads the open chat at once; before the view exists, the id is only
		// stored.
		if ("receiverId".equals(key)) {
			this.receiverId = value;
			if (layout != null) {
				layout.refreshChat(receiverId);
			}
		}
		if ("receiverIconUrl".equals(key)) {
			this.receiverIconUrl = value;
		}
		if ("iconUrl".equals(key)) {
			this.iconUrl = value;
		}
		// These values are names of script functions, which are later invoked with a JSON string
		// argument.
		if ("oniconclick".equals(key)) {
			this.oniconclick = value;
		}
		if ("onreceivericonclick".equals(key)) {
			this.onreceivericonclick = value;
		}
		if("onmessagesendclick".equals(key)){
			this.mOnmessagesendclick=value;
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
		// Only "clear" yields a result, "true" or "false"; every other name, including
		// "setConfig", returns null.
		String result = null;
		if (name != null && name.equals("clear")) {
			result = String.valueOf(clear());
		}
		// setConfig passes only the first two parameters, and it is ignored until the view has
		// been built.
		if (name != null && name.equals("setConfig")&&layout!=null) {
			layout.refreshChat(param1, param2);
		}
		return result;
	}

	@Override
	public View getNativeView(View view) {
		return null;
	}

	/**
	 * The layout receives this component before onCreate runs, so it can read the receiver fields
	 * and report events back.
	 */
	private void initComponentView() {
		layout = new FHImChatComponentRelativeLayout(
				super.helper_getAndroidContext());
		layout.initView(this);
		onCreate();
	}

	public void onCreate() {
		if (layout != null) {
			layout.onCreate();
		}
	}

	public void closeWindow() {
		super.helper_closeWindow();
	}

	/**
	 * Nothing is sent for a null or empty session id. Otherwise the payload is {"id": sessionId},
	 * sent to onreceivericonclick when isReceiver is true and to oniconclick when it is false.
	 */
	public void onNotifyCallBack(String sessionId, boolean isReceiver) {
		if (sessionId != null && sessionId.length() > 0) {
			JSONObject json = new JSONObject();
			if (sessionId != null && sessionId.length() > 0) {
				try {
					json.put("id", sessionId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String functionName = oniconclick;
			if (isReceiver) {
				functionName = onreceivericonclick;
			}
			super.helper_callJsFunctionScript(functionName, json.toString());
		}
	}

	@Override
	public void onActivityResult(Integer requestCode, Integer resultCode,
			Object data) {
		if (layout != null) {
			// data is cast to Intent, so callers must pass an Intent or null.
			layout.onActivityResult(requestCode, resultCode, (Intent) data);
		}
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

	private boolean clear() {
		// Reports false instead of failing when no view has been built yet.
		return (layout != null) ? layout.clearMessage() : false;
	}

	@Override
	public void setVisibility(Integer visibility) {

	}
	
	
	
	
	
	/**
	 * Builds the payload from the render type. Text messages give {"type":"text","text":content},
	 * image messages give {"type":"image","imgPath":local path}, and any other type still sends an
	 * empty object. A null message sends nothing.
	 */
	public void onmessagesendclickCallBack(IMCommNormalMessage mIMMessage,RenderType mRenderType) {
		if (mIMMessage != null) {
			JSONObject json = new JSONObject();
			if(mRenderType == RenderType.MESSAGE_TYPE_MINE_TETX||mRenderType == RenderType.MESSAGE_TYPE_OTHER_TEXT){
				try {
					json.put("type", "text");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					json.put("text", mIMMessage.content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(mRenderType == RenderType.MESSAGE_TYPE_OTHER_IMAGE|| mRenderType == RenderType.MESSAGE_TYPE_MINE_IMAGE){
				try {
					json.put("type", "image");

				} catch (JSONException e) {

					e.printStackTrace();
				}
				if (mIMMessage != null) {
					try {
							// The path comes from the local media store, keyed by the image
							// content's hash.
							String mImageUrl = getImagePath(mIMMessage);
							json.put("imgPath", mImageUrl);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			String functionName = mOnmessagesendclick;
			super.helper_callJsFunctionScript(functionName, json.toString());
		}
	}

	/**
	 * Parses the message's image content and maps its hash to a storage path through
	 * IMStoreService.
	 */
	private String getImagePath(IMCommNormalMessage mIMMessage) {
		ImageContent mImageContent = ContentParser.getImage(mIMMessage);
		return IMStoreService.instance.getMediaStorePath(mImageContent.hash);
	}
}
