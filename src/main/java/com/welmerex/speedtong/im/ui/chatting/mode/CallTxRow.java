/*
 * Renders an outgoing call record as a chat row and lets the user place the call again from it.
 * buildChatView creates the sent-call layout only when no view is passed in and keeps a
 * DescriptionViewHolder in the view's tag. buildChattingData fills that holder for CALL messages
 * with the call text, the status handling from getMsgStateResId, a video or voice icon and click
 * handlers. A tap on the call area collects voipId and sometimes nickName into JSON and calls
 * makeVideoCall or makeVoiceCall by reflection.
 */
package com.welmerex.speedtong.im.ui.chatting.mode;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.zenvinex.ImComponent.ImChatComponentRelativeLayout;
import com.zenvinex.ImComponent.stub.ResManager;
import com.welmerex.speedtong.im.storage.ContactSqlManager;
import com.welmerex.speedtong.im.ui.chatting.holder.BaseHolder;
import com.welmerex.speedtong.im.ui.chatting.holder.DescriptionViewHolder;
import com.welmerex.speedtong.im.ui.chatting.view.ChattingItemContainer;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTxRow extends BaseChattingRow {

	public CallTxRow(int mRowType) {
		super(mRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Reuse assumes a recycled view came from this method, since its tag is relied on to hold
		// the holder.
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater,
					ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_chatting_call_item_to"));
			convertView.setTag(new DescriptionViewHolder(mRowType)
					.initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(ImChatComponentRelativeLayout context,
			BaseHolder baseHolder, ECMessage detail, int position) {
		DescriptionViewHolder holder = (DescriptionViewHolder) baseHolder;
		
		final ECMessage msg = detail;

		// Null or non-CALL messages skip all binding, so a reused row keeps its earlier content.
		if (msg != null && msg.getType() == ECMessage.Type.CALL) {
			ECCallMessageBody callMsg = (ECCallMessageBody) msg.getBody();

			holder.getDescTextView().setText(callMsg.getCallText());
			holder.getDescTextView().setMovementMethod(
					LinkMovementMethod.getInstance());

			View.OnClickListener click = context.getChattingAdapter()
					.getOnClickListener();
			// getMsgStateResId gets the same adapter listener that is set on the text view just
			// below.
			getMsgStateResId(position, holder, detail, click);

			// The message and position go onto the text view as its tag before the shared adapter
			// listener is attached there.
			ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail,
					6, position);
			holder.getDescTextView().setTag(viewHolderTag);
			holder.getDescTextView().setOnClickListener(click);
			// Returning false does not consume the long press, which leaves the framework's
			// default handling in place.
			holder.getDescTextView().setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return false;
						}

					});

			String userData = msg.getUserData();
			// The exact string VIDEO picks the video icon and video call; null or anything else
			// means voice.
			if (userData != null && userData.equals("VIDEO")) {
				holder.getCallImageView().setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_video_call"));
			}else{
				holder.getCallImageView().setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_voice_call"));
			}
			// Replaced on every bind, so a recycled view calls for its current message and the
			// userData captured now.
			holder.getCallLayout().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String sessionId = msg.getForm();
					// For a sent call the peer is the recipient. That peer is the call target and
					// is used to look up a nickname.
					if (msg.getDirection() == ECMessage.Direction.SEND) {
						sessionId = msg.getTo();
					}
					JSONObject object = new JSONObject();
					try {
						// voipId is the peer, so a SEND message from A to B dials B and a received
						// one dials A.
						object.put("voipId", sessionId);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					try {
						// The contact nickname for the peer is looked up only when the message's
						// own nickname is null or empty; otherwise the JSON carries no nickName.
						if (msg.getNickName() == null || msg.getNickName().length() <= 0) {
							object.put("nickName", ContactSqlManager.getContact(sessionId).getNickname());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						// A missing class or method, or an exception from the target, is caught
						// and printed, and the tap then does nothing more.
						Class<?> localClass = Class  
								.forName("com.welmerex.exmobi.video.sdk.ui.voip.SdkVoidEngine");
						if (userData != null && userData.equals("VIDEO")) {
							// The (Context, String) signature must match; the arguments are the
							// Activity in ImChatComponentRelativeLayout.act and the JSON string.
							Method method = localClass.getMethod("makeVideoCall",  
								new Class[] {Context.class,String.class});
							method.setAccessible(true);  
							// 调用  
							method.invoke(localClass, new Object[] {ImChatComponentRelativeLayout.act,object.toString()}); 
						}else{
							Method method = localClass.getMethod("makeVoiceCall",  
									new Class[] {Context.class,String.class});
							method.setAccessible(true);  
							// 调用  
							method.invoke(localClass, new Object[] {ImChatComponentRelativeLayout.act,object.toString()}); 
						}
					} catch (Exception e) {  
					e.printStackTrace();  
					}
				}
			});
		}

	}

	@Override
	public int getChatViewType() {
		// The number follows the constant's position in ChattingRowType.
		return ChattingRowType.CALL_ROW_TO.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu,
			View targetView, ECMessage detail) {
		// No context menu entries for this row.
		return false;
	}

}
