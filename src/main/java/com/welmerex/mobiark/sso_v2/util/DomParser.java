package com.welmerex.mobiark.sso_v2.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the small XML files shared with the ark app (settings and register files). Elements still
 * open at the end of the text are closed there, so a file cut short still yields what it holds.
 */
public class DomParser {

	/** The root element, or null when the text holds none. */
	public static DomElement parseXmlText(String xml) {
		if (xml == null) {
			return null;
		}
		DomElement root = null;
		List<DomElement> open = new ArrayList<DomElement>();
		int i = 0;
		int n = xml.length();
		while (i < n) {
			int lt = xml.indexOf('<', i);
			int textEnd = lt < 0 ? n : lt;
			if (!open.isEmpty() && textEnd > i) {
				open.get(open.size() - 1).text.append(unescape(xml.substring(i, textEnd)));
			}
			if (lt < 0) {
				break;
			}
			if (xml.startsWith("<!--", lt)) {
				int end = xml.indexOf("-->", lt);
				i = end < 0 ? n : end + 3;
				continue;
			}
			int gt = xml.indexOf('>', lt);
			if (gt < 0) {
				break;
			}
			String tag = xml.substring(lt + 1, gt).trim();
			i = gt + 1;
			if (tag.startsWith("?") || tag.startsWith("!")) {
				continue;
			}
			if (tag.startsWith("/")) {
				String name = tag.substring(1).trim();
				for (int k = open.size() - 1; k >= 0; k--) {
					if (open.get(k).name.equals(name)) {
						while (open.size() > k) {
							open.remove(open.size() - 1);
						}
						break;
					}
				}
				continue;
			}
			boolean empty = tag.endsWith("/");
			if (empty) {
				tag = tag.substring(0, tag.length() - 1).trim();
			}
			int sp = 0;
			while (sp < tag.length() && !Character.isWhitespace(tag.charAt(sp))) {
				sp++;
			}
			DomElement e = new DomElement(tag.substring(0, sp));
			if (open.isEmpty()) {
				if (root != null) {
					break;
				}
				root = e;
			} else {
				open.get(open.size() - 1).children.add(e);
			}
			if (!empty) {
				open.add(e);
			}
		}
		return root;
	}

	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
