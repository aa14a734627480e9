package com.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.slidingmenu.lib.SlidingMenu;

/**
 * Stand-in for the SlidingMenu library's fragment activity (see SlidingMenu): the window holds a
 * SlidingMenu whose behind view is set by setBehindContentView and whose above view is the
 * activity's own content. The window content is set only when the activity sets its content, so
 * requestWindowFeature may still be called after setBehindContentView.
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setBehindContentView(View v) {
		slidingMenu.setMenu(v);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View v) {
		slidingMenu.setContent(v);
		if (slidingMenu.getParent() == null) {
			super.setContentView(slidingMenu);
		}
	}
}
