/*
 * Base of chat message rows. After inflation it finds the avatar and the failed-send mark by
 * resource name and makes the avatar clickable. render records the bound message and picks among
 * the sending, failed and success states. Subclasses bind their own content before calling render;
 * the state methods are public and not final, so a subclass may override them.
 */
package com.welmerex.rtc.ui.chat.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welmerex.imsdk.network.IMCommNormalMessage;
import com.zenvinex.FHImComponent.FHImChatComponentRelativeLayout;
import com.zenvinex.FHImComponent.stub.ResManager;

/**
 * A chat row of one message. The row layout holds the avatar (id user_portrait) and the
 * failed-send mark (id message_state_failed). render picks the state by the send status.
 */
public abstract class BaseMsgRenderView extends LinearLayout {
	protected boolean isMine;
	protected ImageView portrait;
	protected View messageFailed;
	protected ProgressBar loadingProgressBar;
	protected ViewGroup parentView;
	/**
	 * The last message given to render. The avatar click reads it, so a recycled row reports its
	 * current sender.
	 */
	private IMCommNormalMessage mMessage;

	public BaseMsgRenderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParentView(ViewGroup parent) {
		parentView = parent;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both views are optional in a layout. A missing one stays null, and the helpers below
		// skip it.
		portrait = (ImageView) findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.user_portrait"));
		messageFailed = findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.message_state_failed"));
		if (portrait != null) {
			portrait.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mMessage != null) {
						// Passes the sender id as text, and true when the message came from the
						// other side.
						FHImChatComponentRelativeLayout.onClickIcon(String.valueOf(mMessage.sender), !isMine);
					}
				}
			});
		}
	}

	public void render(IMCommNormalMessage msg, Context context) {
		mMessage = msg;
		// Only SEND_SENDING and SEND_FAILURE are told apart; any other status counts as sent.
		switch (msg.sendingStatus) {
		case IMCommNormalMessage.SEND_SENDING:
			msgSendinging(msg);
			break;
		case IMCommNormalMessage.SEND_FAILURE:
			msgFailure(msg);
			break;
		default:
			msgSuccess(msg);
			break;
		}
	}

	public void msgSuccess(IMCommNormalMessage msg) {
		showFailed(false);
		showLoading(false);
	}

	public void msgFailure(IMCommNormalMessage msg) {
		showFailed(true);
		showLoading(false);
	}

	public void msgSendinging(IMCommNormalMessage msg) {
		showFailed(false);
		showLoading(true);
	}

	public void msgStatusError(IMCommNormalMessage msg) {
		showLoading(false);
	}

	private void showFailed(boolean show) {
		if (messageFailed != null) {
			messageFailed.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	private void showLoading(boolean show) {
		if (loadingProgressBar != null) {
			loadingProgressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
