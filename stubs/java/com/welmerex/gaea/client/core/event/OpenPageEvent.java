package com.welmerex.gaea.client.core.event;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the host's "open a page" event. */
public class OpenPageEvent extends Event {
	public String appId_ = "";
	public String xhtml_ = "";
	public String winPush_ = "";
	public Map<String, String> pageParameters_ = new HashMap<String, String>();
	public boolean isNewWindow_;
	public int target_;
}
