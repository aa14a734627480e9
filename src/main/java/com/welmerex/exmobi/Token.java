/*
 * tokenText is fixed at construction. message and expiresIn are set later and stay null until
 * then. expiresIn is kept as a string, so callers must parse it themselves.
 */
package com.welmerex.exmobi;

/**
 * 访问令牌：令牌文本、服务端消息与有效秒数
 */
public class Token {

	private final String tokenText;
	private String message;
	private String expiresIn;

	public Token(String tokenText) {
		this.tokenText = tokenText;
	}

	public String getTokenText() {
		return tokenText;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}
}
