/*
 * Keeps a single shared stack of screens so they can all be closed at once. Screens are pushed
 * when created and removed when they end; popAllActivity finishes whatever is still held. Every
 * method locks the same instance.
 */
package com.welmerex.exmobi.mam.ui.activity.app;

import android.app.Activity;

import java.util.Stack;

/**
 * 本模块打开的界面栈：界面创建时入栈、结束时出栈，可一次关闭全部
 */
public class ActivityManager {

	private static ActivityManager instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	/**
	 * Created lazily on first call; synchronized so concurrent first calls still share one
	 * instance.
	 */
	public static synchronized ActivityManager getScreenManager() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activities.push(activity);
	}

	public synchronized void popActivityOut(Activity activity) {
		// Removes the screen wherever it sits in the stack, not only from the top.
		activities.remove(activity);
	}

	/** 结束栈中的全部界面 */
	public synchronized void popAllActivity() {
		while (!activities.isEmpty()) {
			Activity a = activities.pop();
			// Pops newest first and skips screens already finishing so finish is not requested
			// twice; the stack is empty afterwards.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	/** 最先打开、仍在栈中的界面，没有为 null */
	public synchronized Activity getMainActivity() {
		// firstElement is the bottom of the stack, the earliest pushed screen still present.
		return activities.isEmpty() ? null : activities.firstElement();
	}
}
