package com.welmerex.gaea.client.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the host stand-in: what the host's export classes were handed by the modules
 * (callbacks, responses), kept in order so that the launcher and tests can show them.
 */
public class HostLog {

	private static final List<String[]> entries = new ArrayList<String[]>();

	public static synchronized void add(String from, String text) {
		entries.add(new String[] { from, text });
	}

	/** The last text that {@code from} received, or null. */
	public static synchronized String last(String from) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i)[0].equals(from)) {
				return entries.get(i)[1];
			}
		}
		return null;
	}

	public static synchronized String text() {
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, entries.size() - 20); i < entries.size(); i++) {
			sb.append(entries.get(i)[0]).append(": ").append(entries.get(i)[1]).append('\n');
		}
		return sb.toString();
	}

	public static synchronized void clear() {
		entries.clear();
	}
}
