/*
 * Holds a list row's views and manages its pressed-state background. initBackground must run once
 * the parent layout is set: it loads the drawable cache from the context and applies the normal
 * background. setPressed later swaps between normal and clicked backgrounds, and subclasses reuse
 * the shared highlight span and getMails.
 */
package com.welmerex.evvevik.model.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welmerex.evvevik.cache.Cache;
import com.welmerex.evvevik.cache.DrawableCache;
import com.welmerex.evvevik.util.ActivityUtil;
import com.welmerex.evvevik.util.EngineUtils;

public class BaseViewItem {
	
	protected boolean pressed;
	/**
	 * One span instance, an opaque orange, is shared by every item for keyword highlighting.
	 */
	protected static ForegroundColorSpan span = new ForegroundColorSpan(Color.argb(255, 255, 140, 24));
	protected LinearLayout itemLayout;
	protected RelativeLayout parent;
	protected Cache drawableCache;

	public LinearLayout getItemLayout() {
		return itemLayout;
	}



	public void setItemLayout(LinearLayout itemLayout) {
		this.itemLayout = itemLayout;
	}


	public RelativeLayout getParent() {
		return parent;
	}



	public void setParent(RelativeLayout parent) {
		this.parent = parent;
	}



	public boolean isPressed() {
		return pressed;
	}



	public void setPressed(boolean pressed) {
		// Repeated calls with the same value do nothing, so the background is not reloaded.
		if(this.pressed != pressed){
			this.pressed = pressed;
			int padding = (int)TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP,5, parent.getContext().getResources().getDisplayMetrics());
			
			if(pressed){
				parent.setBackgroundDrawable(
					getDrawable(ActivityUtil.getResourcesIdentifier(parent.getContext(), "R.drawable.evvevik_list_item_bg_click")));
			}else{
				parent.setBackgroundDrawable(
						getDrawable(ActivityUtil.getResourcesIdentifier(parent.getContext(), "R.drawable.evvevik_list_item_bg")));
			}
			// Padding is reapplied after each background change because a new background drawable
			// can replace the view's padding; 5 dp becomes 10 px at density 2.
			parent.setPadding(padding, padding, padding, padding);
		}
	}

	
	protected Drawable getDrawable(Integer drawableId){
		// Returns null until initBackground has filled drawableCache, or when the resource id
		// could not be resolved.
		if(drawableId == null || drawableCache == null)return null;
		return (Drawable)drawableCache.get(drawableId);
	}
	
	public void initBackground(){
		drawableCache = (DrawableCache)EngineUtils.getPropertyValue(
				parent.getContext(), "drawableCache");
		int padding = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,5, parent.getContext().getResources().getDisplayMetrics());
		parent.setBackgroundDrawable(
				getDrawable(ActivityUtil.getResourcesIdentifier(parent.getContext(), "R.drawable.evvevik_list_item_bg")));
		parent.setPadding(padding, padding, padding, padding);
	}
	
	
	protected String getMails(String[] mails) {
		String receivesStr = "";
		// Joins addresses with commas and no spaces, so {"a","b"} becomes "a,b"; null or empty
		// input gives an empty string.
		if (mails != null && mails.length > 0) {
			StringBuffer receiverBuffer = new StringBuffer();
			for (int i = 0; i < mails.length; i ++) {
				if (i > 0)
					receiverBuffer.append(",");
				receiverBuffer.append(mails[i]);
			}
			receivesStr = receiverBuffer.toString();
		}
		return receivesStr;
	}

}
