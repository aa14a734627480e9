package com.welmerex.gaea.client.html.js;

/** Stand-in for the host's script object that carries a push to a page. */
public class JSPushInfo {
	public Object pushInfo;
}
