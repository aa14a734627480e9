package com.welmerex.gaea.client.html;

/** Stand-in for the host's page group: a main page and side pages (status_ 0 main, 1 left, 2 right). */
public class HtmlGroup extends HtmlPage {
	public int status_;
	public HtmlPage mainPage_;
	public HtmlPage leftPage_;
	public HtmlPage rightPage_;
}
