package com.welmerex.xpush.manager;

/** The push module's managers. */
public class Services {
	public static DocManager docMng = new DocManager();
}
