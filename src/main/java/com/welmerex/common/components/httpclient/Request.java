package com.welmerex.common.components.httpclient;

/**
 * One request for HttpCall. Every request goes out as a POST; a GET one posts an empty body.
 * Timeouts are in seconds.
 */
public class Request {
	public String url;
	public RequestBody body;
	public int connectTimeout = 20;
	public int readTimeout = 20;

	public void setConnectTimeout(int seconds) {
		connectTimeout = seconds;
	}

	public void setReadTimeout(int seconds) {
		readTimeout = seconds;
	}

	public static class Builder {
		private final Request req = new Request();

		public Builder url(String url) {
			req.url = url;
			return this;
		}

		public Builder post(RequestBody body) {
			req.body = body;
			return this;
		}

		public Builder get() {
			req.body = RequestBody.create(null, new byte[0]);
			return this;
		}

		public Request build() {
			if (req.body == null) {
				get();
			}
			return req;
		}
	}
}
