/*
 * Base activity that puts a CategoryFragment in a sliding side menu and sizes that menu to the
 * display. onCreate inflates the behind panel, swaps the fragment into its container, and sets
 * shadow, offset, fade and touch mode. onConfigurationChanged repeats the menu setup so the offset
 * follows the new display width. updateMailAccount forwards account changes to the fragment and
 * does nothing before onCreate has created it.
 */
package com.welmerex.evvevik;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.evvevik.util.ActivityUtil;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

public class SlidingMenuBaseActivity extends SlidingFragmentActivity {

	protected CategoryFragment mCategoryFragment;

	public void updateMailAccount(String mailAccount, int boxType) {
		if (mCategoryFragment != null) {
			mCategoryFragment.updateMailAccount(mailAccount,boxType);
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
		View panel = LayoutInflater.from(this)
				.inflate(ActivityUtil.getResourcesIdentifier(this,
						"R.layout.evvevik_layout_boxcategory_fragment"), null);
		setBehindContentView(panel);
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// The reference is kept so updateMailAccount can reach the fragment; commit schedules the
		// replace rather than running it at once.
		mCategoryFragment = new CategoryFragment(this);
		transaction.replace(ActivityUtil.getResourcesIdentifier(this,
				"R.id.slidingmenu_category_panel"), mCategoryFragment);
		transaction.commit();
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(ActivityUtil.getResourcesIdentifier(this,
				"R.dimen.evvevik_slidingmenu_shadow_width"));
		sm.setShadowDrawable(ActivityUtil.getResourcesIdentifier(this,
				"R.drawable.evvevik_slidingmenu_shadow"));
		if(mDisplayWidth>0) {
			int menuWidth=(int)getResources().getDimension(ActivityUtil.getResourcesIdentifier(this,
					"R.dimen.evvevik_slidingmenu_menu_width"));
			// The behind offset is the part of the content left showing, so the open menu takes
			// about menuWidth pixels. Example: a 1080-pixel display and an 810-pixel menu
			// dimension give an offset of 270.
			int big=mDisplayWidth-menuWidth;
			sm.setBehindOffset(big);
		} else {
			// A fixed offset is used when the width reads as zero or less.
			sm.setBehindOffset(157);
		}
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.65f);
		// Margin touch mode lets the menu be dragged open only from the screen edge, leaving
		// swipes elsewhere to the content.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int mDisplayWidth = getResources().getDisplayMetrics().widthPixels;
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(ActivityUtil.getResourcesIdentifier(this,
				"R.dimen.evvevik_slidingmenu_shadow_width"));
		sm.setShadowDrawable(ActivityUtil.getResourcesIdentifier(this,
				"R.drawable.evvevik_slidingmenu_shadow"));
		if(mDisplayWidth>0) {
			int menuWidth=(int)getResources().getDimension(ActivityUtil.getResourcesIdentifier(this,
					"R.dimen.evvevik_slidingmenu_menu_width"));
			int big=mDisplayWidth-menuWidth;
			sm.setBehindOffset(big);
		} else {
			sm.setBehindOffset(157);
		}
		sm.setFadeEnabled(true);
		sm.setFadeDegree(0.65f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
	}
}
