/*
 * Pairs the posted bytes with an optional MIME string. The text factory encodes as UTF-8, and a
 * null type leaves mime null.
 */
package com.welmerex.common.components.httpclient;

import java.nio.charset.Charset;

/**
 * The bytes HttpCall posts, with their type.
 */
public class RequestBody {
	public String mime;
	public byte[] content;

	public static RequestBody create(MediaType type, String text) {
		return create(type, text.getBytes(Charset.forName("UTF-8")));
	}

	public static RequestBody create(MediaType type, byte[] data) {
		RequestBody body = new RequestBody();
		body.mime = type == null ? null : type.toString();
		body.content = data;
		return body;
	}
}
