/*
 * Records each analytics call as one text line in the shared list, but only after
 * startWithConfigure has been given a non-empty app key; an empty or null key turns recording off
 * again.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the statistics SDK (its collection cloud is not available here). It keeps what it
 * is told, one line a call, in {@link #records}, and sends nothing; calls before startWithConfigure
 * are dropped, as the SDK drops them.
 */
public class MobclickAgent {

	public enum EScenarioType {
		E_UM_NORMAL
	}

	public static class UMAnalyticsConfig {
		final String appKey;
		final String channel;

		public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type) {
			this.appKey = appKey;
			this.channel = channel;
		}
	}

	public static final List<String> records = new ArrayList<String>();
	private static UMAnalyticsConfig config;

	private static synchronized void record(String line) {
		if (config != null) {
			records.add(line);
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig c) {
		config = c.appKey == null || c.appKey.length() == 0 ? null : c;
		record("start " + c.appKey + " " + c.channel);
	}

	public static void openActivityDurationTrack(boolean track) {
		record("activityDurationTrack " + track);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getName());
	}

	public static void onPageStart(String page) {
		record("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("pageEnd " + page);
	}

	public static void onEvent(Context context, String id) {
		record("event " + id);
	}

	public static void onEvent(Context context, String id, Map<String, String> params) {
		record("event " + id + " " + new TreeMap<String, String>(params));
	}

	public static void onEventValue(Context context, String id, Map<String, String> params, int value) {
		record("event " + id + " " + new TreeMap<String, String>(params) + " " + value);
	}

	public static void setCatchUncaughtExceptions(boolean enabled) {
		record("catchUncaughtExceptions " + enabled);
	}
}
