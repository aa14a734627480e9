package com.welmerex.speedtong.im.ui.chatting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvinex.ImComponent.stub.ResManager;

/**
 * The conversation list: a swipe to the left over a row shows its delete button (when the row may
 * be deleted), a swipe to the right or a tap hides it again.
 */
public class DelSlideListView extends ListView {

	private OnDeleteListioner mDeleteListener;
	private ListViewonSingleTapUpListenner mTapListener;
	private View mShownButton;
	private final GestureDetector mDetector;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (e1 == null || Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				if (vx < 0) {
					showDelete(pointToPosition((int) e1.getX(), (int) e1.getY()));
				} else {
					deleteItem();
					if (mDeleteListener != null) {
						mDeleteListener.onBack();
					}
				}
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mTapListener != null) {
					mTapListener.onSingleTapUp();
				}
				return false;
			}
		});
	}

	public void setDeleteListioner(OnDeleteListioner l) {
		mDeleteListener = l;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner l) {
		mTapListener = l;
	}

	/** Shows the delete button of the row at this list position. */
	public void showDelete(int position) {
		deleteItem();
		if (position == INVALID_POSITION || mDeleteListener == null || !mDeleteListener.isCandelete(position)) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row != null) {
			mShownButton = row.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.implugin_conv_delete_btn"));
			if (mShownButton != null) {
				mShownButton.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Hides the shown delete button. */
	public void deleteItem() {
		if (mShownButton != null) {
			mShownButton.setVisibility(View.GONE);
			mShownButton = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.onTouchEvent(ev);
	}
}
