/*
 * Holds a content type string exactly as given, with no parsing or checks; parse returns null for
 * null input.
 */
package com.welmerex.common.components.httpclient;

/**
 * A content type such as "text/json;charset=utf-8".
 */
public class MediaType {
	final String text;

	private MediaType(String text) {
		this.text = text;
	}

	public static MediaType parse(String text) {
		return text == null ? null : new MediaType(text);
	}

	@Override
	public String toString() {
		return text;
	}
}
