package com.welmerex.gaea.client.core.view;

import com.welmerex.gaea.client.html.HtmlPage;

/** Stand-in for the host's window manager: one window, whose page the launcher may set. */
public class WinManagerModule {

	public int activeWindowIndex_;
	private final Window window = new Window();

	public Window getActiveWindow() {
		return window;
	}

	public static class Window {
		public HtmlPage page;

		public HtmlPage getActivePage() {
			return page;
		}
	}
}
