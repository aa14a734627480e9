/*
 * Builds a popup menu from a layout whose resources are looked up by name through ActivityUtil,
 * with an optional info line, up to three action buttons and a cancel button. The constructor
 * hides the info line and all three buttons. setActionInfo reveals the line, and each addButton
 * call reveals the next hidden button in order. Cancel, or a touch released above the action
 * group, dismisses the popup.
 */
package com.welmerex.evvevik.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.evvevik.util.ActivityUtil;

/**
 * 屏幕底部弹出菜单dialog
 *
 */
public class ActionSheetDialog extends PopupWindow {
	private TextView actinfo;
	private Button act_btn_1;
	private Button act_btn_2;
	private Button act_btn_3;
	private Button act_cancle;
	/**
	 * Root of the inflated layout; it also receives the touches used for outside-tap dismissal.
	 */
	private View mMenuView;

	public ActionSheetDialog(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(ActivityUtil.getResourcesIdentifier(context
				.getApplicationContext(), "R.layout.evvevik_dialog_actionsheet"),
				null);
		actinfo = (TextView) mMenuView
				.findViewById(ActivityUtil.getResourcesIdentifier(context
						.getApplicationContext(), "R.id.actioninfo"));
		// Hidden until setActionInfo supplies text.
		actinfo.setVisibility(View.GONE);
		act_btn_1 = (Button) mMenuView
				.findViewById(ActivityUtil.getResourcesIdentifier(context
						.getApplicationContext(), "R.id.btn_1"));
		act_btn_2 = (Button) mMenuView
				.findViewById(ActivityUtil.getResourcesIdentifier(context
						.getApplicationContext(), "R.id.btn_2"));
		act_btn_3 = (Button) mMenuView
				.findViewById(ActivityUtil.getResourcesIdentifier(context
						.getApplicationContext(), "R.id.btn_3"));
		// All three start hidden, and their visibility is what marks which slots addButton has
		// already filled.
		act_btn_1.setVisibility(View.GONE);
		act_btn_2.setVisibility(View.GONE);
		act_btn_3.setVisibility(View.GONE);
		act_cancle = (Button) mMenuView
				.findViewById(ActivityUtil.getResourcesIdentifier(context
						.getApplicationContext(), "R.id.btn_cancel"));
		act_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		// Full width, with the height fitted to the content.
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Makes the popup focusable so it takes input instead of the window beneath it.
		this.setFocusable(true);
		this.setAnimationStyle(ActivityUtil.getResourcesIdentifier(context
				.getApplicationContext(), "R.style.AnimBottom"));
		// ARGB colour: the high byte 0xc0 gives partial opacity over a light grey.
		ColorDrawable dw = new ColorDrawable(0xc0d7d7d7);
		this.setBackgroundDrawable(dw);
		// dismiss when the user taps above the action group
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The group's top edge is read on every touch, so a layout shift such as a newly
				// shown info line is taken into account.
				int height = mMenuView.findViewById(
						ActivityUtil.getResourcesIdentifier(mMenuView.getContext()
								.getApplicationContext(),
								"R.id.action_viewgroup")).getTop();
				int y = (int) event.getY();
				// Only the release is tested; with the group's top at 400, a touch lifted at y 120
				// dismisses and one lifted at y 450 does not.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root, including those that do not
				// dismiss.
				return true;
			}
		});

	}

	/**
	 * Each call replaces the previous text.
	 */
	public void setActionInfo(String info) {
		actinfo.setVisibility(View.VISIBLE);
		actinfo.setText(info);
	}

	/**
	 * Fills slots in order 1, 2, 3; a fourth call finds no hidden slot and is ignored.
	 */
	public void addButton(String btnName, View.OnClickListener listener) {
		if (act_btn_1.getVisibility() == View.GONE) {
			act_btn_1.setVisibility(View.VISIBLE);
			act_btn_1.setText(btnName);
			act_btn_1.setOnClickListener(listener);
		} else if (act_btn_2.getVisibility() == View.GONE) {
			act_btn_2.setVisibility(View.VISIBLE);
			act_btn_2.setText(btnName);
			act_btn_2.setOnClickListener(listener);
		} else if (act_btn_3.getVisibility() == View.GONE) {
			act_btn_3.setVisibility(View.VISIBLE);
			act_btn_3.setText(btnName);
			act_btn_3.setOnClickListener(listener);
		}
	}

}
