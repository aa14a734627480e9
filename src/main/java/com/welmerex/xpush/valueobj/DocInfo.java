package com.welmerex.xpush.valueobj;

/** A push kept in the push store: its id, kind, titles, the app page it opens and its time. */
public class DocInfo {
	public String pushid;
	public String pushtype;
	public String titlehead;
	public String title;
	public String app;
	public String page;
	public String param;
	public long receivetime;
}
