/*
 * Renders a received call record as a chat row and lets the user place a call from it.
 * buildChatView creates the row layout once and stores a DescriptionViewHolder as the view's tag.
 * buildChattingData fills that holder for each CALL message with the call text, a video or voice
 * icon and click handlers. Tapping the call area builds a JSON string holding voipId and sometimes
 * nickName. It then passes that string through reflection to makeVideoCall or makeVoiceCall on a
 * class looked up by name.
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

public class CallRxRow extends BaseChattingRow {

	public CallRxRow(int mRowType) {
		super(mRowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Only a null convertView gets a new container and holder; a recycled view keeps the
		// holder in its tag, so reuse relies on that view having been built here.
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater,
					ResManager.getInstance().getResourcesIdentifier("R.layout.implugin_chatting_item_call_from"));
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

		// A null message or any other type leaves the holder as it was, so a recycled row keeps
		// what it showed before.
		if (msg != null && msg.getType() == ECMessage.Type.CALL) {
			ECCallMessageBody callMsg = (ECCallMessageBody) msg.getBody();

			holder.getDescTextView().setText(callMsg.getCallText());
			holder.getDescTextView().setMovementMethod(
					LinkMovementMethod.getInstance());

			// The tag puts this message and its list position on the text view, which then gets
			// the adapter's listener that is shared across rows.
			ViewHolderTag viewHolderTag = ViewHolderTag.createTag(detail,
					6, position);
			holder.getDescTextView().setTag(viewHolderTag);
			View.OnClickListener click = context.getChattingAdapter()
					.getOnClickListener();
			holder.getDescTextView().setOnClickListener(click);
			// Returning false leaves the long press unconsumed, so the framework can go on to its
			// default handling.
			holder.getDescTextView().setOnLongClickListener(
					new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							return false;
						}

					});

			String userData = msg.getUserData();
			// Only the exact string VIDEO selects video; null or any other value, such as "voice",
			// falls back to voice for both the icon and the call made on tap.
			if (userData != null && userData.equals("VIDEO")) {
				holder.getCallImageView().setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_video_call"));
			}else{
				holder.getCallImageView().setImageResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.implugin_voice_call"));
			}
			// A new listener is set on every bind and replaces the one from an earlier message on
			// a recycled view; it captures msg and userData from this bind.
			holder.getCallLayout().setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// sessionId is the sender, or the recipient for a SEND message, and here it
					// only feeds the contact lookup; voipId below is always the sender field.
					String sessionId = msg.getForm();
					if (msg.getDirection() == ECMessage.Direction.SEND) {
						sessionId = msg.getTo();
					}
					JSONObject object = new JSONObject();
					try {
						object.put("voipId", msg.getForm());
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					try {
						// nickName is added only when the message has no nickname of its own; a
						// non-empty message nickname adds no key at all.
						if (msg.getNickName() == null || msg.getNickName().length() <= 0) {
							object.put("nickName", ContactSqlManager.getContact(sessionId).getNickname());
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					
					try {
						// Any failure here, such as a missing class or method or an exception from
						// the call, is caught below and only printed, so the tap has no other
						// effect.
						Class<?> localClass = Class  
								.forName("com.welmerex.exmobi.video.sdk.ui.voip.SdkVoidEngine");
						if (userData != null && userData.equals("VIDEO")) {
							// The method is matched by its (Context, String) signature and
							// receives the Activity from ImChatComponentRelativeLayout.act plus
							// the JSON text; Method.invoke ignores the receiver when the target is
							// static.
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
		// The value is the enum constant's position, so reordering ChattingRowType changes it.
		return ChattingRowType.CALL_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu contextMenu,
			View targetView, ECMessage detail) {
		// Adds no items to the context menu.
		return false;
	}

}
