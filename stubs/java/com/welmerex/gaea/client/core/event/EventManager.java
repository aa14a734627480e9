package com.welmerex.gaea.client.core.event;

import android.content.Context;

import com.welmerex.gaea.client.base.HostLog;
import com.welmerex.gaea.client.core.view.WinManagerModule;

/**
 * Stand-in for the host engine's event bus: module 0 is the window manager; posted events are
 * recorded for the launcher (the host's page engine, which would act on them, is not here).
 */
public class EventManager {

	private static EventManager instance;
	private final WinManagerModule winManager = new WinManagerModule();

	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}

	public Object getModule(int index) {
		return index == 0 ? winManager : null;
	}

	public void postEvent(int kind, Event event, Context context) {
		String what = event.getClass().getSimpleName();
		if (event instanceof OpenPageEvent) {
			what += " " + ((OpenPageEvent) event).appId_ + " " + ((OpenPageEvent) event).pageParameters_;
		}
		HostLog.add("EventManager", kind + " " + what);
	}
}
