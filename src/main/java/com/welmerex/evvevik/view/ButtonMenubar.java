/*
 * Lays out a horizontal bar of equal-width buttons inside a parent view's LinearLayout and
 * forwards each click to the subclass's optionClick with the integer id given when the button was
 * added. Callers add every button first and then call init, which computes widths from the screen
 * width and attaches the buttons. Buttons added after init are never attached. display and hidden
 * toggle the parent's visibility and call the overridable status hooks.
 */
package com.welmerex.evvevik.view;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.welmerex.evvevik.main.Global;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.view.eventListener.PressedChangeListener;

import java.util.ArrayList;

/**
 * Bar of equally sized buttons; clicks are passed to optionClick with the button's id.
 */

public abstract class ButtonMenubar {
	public final static short FIRST = 0;
	private View parent;
	/**
	 * padding is held in pixels, interval is used exactly as passed, and buttonWidth is set by
	 * init.
	 */
	private int padding, interval, buttonWidth;
	private LinearLayout menubar;
	private ArrayList<View> buttons;
	private View.OnClickListener onClickListener;

	public ButtonMenubar(View parent, int padding, int interval) {
		this.parent = parent;
		menubar = (LinearLayout) parent.findViewById(ActivityUtil.getResourcesIdentifier(parent.getContext(),
				"R.id.menbar_button_layout"));
		// padding arrives in dp and is converted here, so 10 dp at density 2.0 becomes 20 px;
		// interval is not converted.
		this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, parent.getContext().getResources().getDisplayMetrics());
		this.interval = interval;
		this.buttons = new ArrayList<View>();
		onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				Button b = (Button) v;
				// The tag holds the id set in add.
				optionClick((Integer) b.getTag());
			}
		};
	}

	public abstract void optionClick(int tag);

	public void init() {
		if (buttons.size() > 0) {
			int allWidth = Global.getGlobal().getScreenWidth();
			// On a pad the bar spans three fifths of the screen width, so 1200 becomes 720.
			if (ActivityUtil.isPad(getView().getContext())) {
				allWidth=Global.getGlobal().getScreenWidth()*3/5;
			}

			// Splits the width left after side padding and the n - 1 gaps evenly; 720 width, 20
			// padding, 3 buttons and interval 10 give (720 - 40 - 30 + 10) / 3 = 220, with integer
			// division dropping any remainder.
			buttonWidth = (allWidth - padding * 2 - buttons.size() * interval + interval) / buttons.size();

			for (int i = 0; i < buttons.size(); i++) {
				Button button = (Button) buttons.get(i);
				LinearLayout.LayoutParams layoutparam = new LinearLayout.LayoutParams(buttonWidth,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The last button gets no right margin, matching the n - 1 gaps counted above.
				if (i + 1 == buttons.size()) {
					layoutparam.setMargins(0, 0, 0, 0);
				} else {
					layoutparam.setMargins(0, 0, interval, 0);
				}

				button.setLayoutParams(layoutparam);
				button.setPadding(0, 2, 0, 0);
				button.setTextSize(12);
				button.setGravity(Gravity.CENTER);
				button.setTextColor(getView().getContext().getResources().getColor(android.R.color.black));
				// Buttons are attached in the order they were added.
				menubar.addView(button);
			}
			menubar.setPadding(padding, 0, padding, 0);
		}
	}

	public void display() {
		// The hook runs before the bar becomes visible, while hidden runs its hook after hiding.
		setDisplayStatus();
		this.parent.setVisibility(View.VISIBLE);
	}

	public View getView() {
		return this.parent;
	}

	public void hidden() {
		this.parent.setVisibility(View.GONE);
		setHiddenStatus();
	}

	/**
	 * Empty hooks for subclasses to override.
	 */
	protected void setDisplayStatus() {

	}

	protected void setHiddenStatus() {

	}

	/**
	 * Linear search by tag; returns the first match when ids repeat and null when no button has
	 * that id.
	 */
	public Button getButton(int id) {
		for (View v : buttons) {
			if (id == ((Integer) v.getTag())) {
				return (Button) v;
			}
		}
		return null;
	}

	/**
	 * Only creates and records the button; init attaches it to the bar.
	 */
	public void add(int id, CharSequence content) {

		Button button = new Button(this.parent.getContext());
		button.setTag(id);
		button.setText(content);

		button.setTextAppearance(this.parent.getContext(), ActivityUtil.getResourcesIdentifier(this.parent.getContext(),
		        "R.style.evvevik_menubar_fontStyle"));
		button.setBackgroundResource(ActivityUtil.getResourcesIdentifier(this.parent.getContext(),
		        								"R.drawable.evvevik_new_login_login_text_bg_state"));
		button.setOnTouchListener(new BtnPressedChangeListener(button));
		button.setOnClickListener(onClickListener);
		buttons.add(button);
	}

	private static class BtnPressedChangeListener extends PressedChangeListener {
		public BtnPressedChangeListener(Button btnMain_) {
			super(btnMain_);
		}

		@Override
		public void pressChange(boolean isTouch) {
		}
	}

}
