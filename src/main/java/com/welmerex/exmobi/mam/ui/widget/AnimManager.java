/*
 * Builds entrance animations that fade a view in while sliding it down into place from one of its
 * own heights above. They come either as a layout animation that staggers a container's children
 * or as a plain animation for a single view. The class is a lazily created singleton that holds no
 * other state.
 */
package com.welmerex.exmobi.mam.ui.widget;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;

public class AnimManager {

	private static AnimManager sInstance = null;

	public static AnimManager getInstance() 
	{
		// Created on the first call; later calls return the same instance.
		if (sInstance == null)
		{
			sInstance = new AnimManager();
		}

		return sInstance;
	}

	private AnimManager(){}

	public LayoutAnimationController getFlyingAnim(int timeout) {
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		// Y runs from -1.0 to 0 of the view's own height, so a 40-pixel row starts 40 pixels above
		// its place and ends in it.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

		animation.setDuration(timeout);
		set.addAnimation(animation);

		// The 0.5 delay is a fraction of the animation's duration: with timeout 600 the set lasts
		// 600 ms, so each child starts 300 ms after the previous one.
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		return controller;
	}

	public LayoutAnimationController getFadeAnim(int timeout) {

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		// This second call replaces the 300 ms, so the fade lasts timeout milliseconds.
		animation.setDuration(timeout);

		LayoutAnimationController controller = new LayoutAnimationController(
				animation, 0.5f);

		return controller;
	}
	public Animation getFadeFlyingAnim(int timeout, int derect) {
		AnimationSet set = new AnimationSet(true);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(300);
		set.addAnimation(animation);
		
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		
		animation.setDuration(timeout);
		set.addAnimation(animation);
		
		// Returned without a LayoutAnimationController, so it animates only the single view it is
		// started on.
		return set;
		
	}
}
