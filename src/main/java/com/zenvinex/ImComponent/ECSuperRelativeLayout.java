package com.zenvinex.ImComponent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.RelativeLayout;

/**
 * Base of the plug-in's screens shown inside the host's page: the page's lifecycle, and the
 * broadcasts a screen registers for, handed to handleReceiver while the screen lives.
 */
public abstract class ECSuperRelativeLayout extends RelativeLayout {

	public Activity act = null;

	private BroadcastReceiver mReceiver;

	/**
	 * The context must be an Activity, or the cast below throws.
	 */
	public ECSuperRelativeLayout(Context context) {
		super(context);
		act = (Activity) context;
	}

	/** The screen's layout, or 0 when the screen inflates its content itself. */
	public abstract int getLayoutId();

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/** Stops the broadcasts registered by registerReceiver. */
	public void onDestroy() {
		if (mReceiver != null) {
			act.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Hands broadcasts with these actions to handleReceiver until onDestroy. */
	protected void registerReceiver(String[] actions) {
		IntentFilter filter = new IntentFilter();
		for (String a : actions) {
			filter.addAction(a);
		}
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleReceiver(context, intent);
			}
		};
		if (Build.VERSION.SDK_INT >= 33) {
			act.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			act.registerReceiver(mReceiver, filter);
		}
	}

	protected void handleReceiver(Context context, Intent intent) {
	}
}
