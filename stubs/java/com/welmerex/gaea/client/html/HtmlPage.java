package com.welmerex.gaea.client.html;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Function;

import com.welmerex.gaea.client.base.HostLog;

/** Stand-in for the host's page: its script engine, its onpush handler and its web view. */
public class HtmlPage {

	public JS js_ = new JS();
	public String onpush;
	public Map<String, Object> EventListenerMap_ = new HashMap<String, Object>();
	public WebView currentShowWebview;

	/** The page's script engine: calls are recorded for the launcher. */
	public static class JS {
		public void callJSFunction(String fnName, Object[] args) {
			HostLog.add("js", fnName + " " + args.length);
		}

		public void callJSFunction(Function fn, Object[] args) {
			fn.call(args);
		}
	}

	public static class WebView {
		public boolean pushMonitor;

		public void handleOnPushEvent(String json) {
			HostLog.add("webview", json);
		}
	}
}
