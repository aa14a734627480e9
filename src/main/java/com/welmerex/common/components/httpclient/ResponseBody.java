package com.welmerex.common.components.httpclient;

import java.nio.charset.Charset;

/**
 * The whole response body, read into memory by HttpCall.
 */
public class ResponseBody {
	public byte[] content;

	public byte[] bytes() {
		return content == null ? new byte[0] : content;
	}

	public String string() {
		return new String(bytes(), Charset.forName("UTF-8"));
	}
}
